package com.peltavio.fireworks.foguete;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the audio cache map from the app file named by FILENAME and broadcasts LOADED with the map
 * in AUDIO_CACHE (a new, empty map when there is no such file yet), or ERROR when it cannot be read.
 */
public class AudioCacheLoader extends IntentService {
	private static final String BROADCAST = "com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.";
	private static final String EXTRA = "com.peltavio.fireworks.foguete.extra.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(final Intent intent) {
		final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		final Intent broadcast = new Intent(BROADCAST + "LOADED").putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap());
		if (getFileStreamPath(fileName).exists()) {
			try {
				final ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
				try {
					broadcast.putExtra(EXTRA + "AUDIO_CACHE",
							new AudioCacheMap((HashMap<String, CacheItem>)in.readObject()));
				} finally {
					in.close();
				}
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				broadcast.setAction(BROADCAST + "ERROR");
			}
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
