package com.peltavio.fireworks.foguete;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the audio cache map in the AUDIO_CACHE extra to the app file named by FILENAME and
 * broadcasts SAVED, CANCELLED when there is no map to save, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	private static final String BROADCAST = "com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.";
	private static final String EXTRA = "com.peltavio.fireworks.foguete.extra.";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
		String result = "CANCELLED";
		if (cache != null) {
			try {
				final ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE));
				try {
					out.writeObject(cache.entries);
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				result = "ERROR";
			}
		}
		final Intent broadcast = new Intent(BROADCAST + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
