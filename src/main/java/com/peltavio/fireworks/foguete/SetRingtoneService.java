package com.peltavio.fireworks.foguete;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: its file is copied to
 * the shared folder for that sound type and set with RingtoneManager. Broadcasts RINGTONE_SET, or
 * ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
	private static final String PREFIX = "com.peltavio.fireworks.foguete.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		final Intent result = new Intent(PREFIX + "RINGTONE_SET");
		try {
			final InputStream in = item.isAsset() ?
					getAssets().open(folder + "/" + item.getUri()) : new FileInputStream(item.getUri());
			final File dir = Environment.getExternalStoragePublicDirectory(
					(type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS :
						(type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS :
							Environment.DIRECTORY_RINGTONES);
			dir.mkdirs();
			final File file = new File(dir, new File(item.getUri()).getName());
			final OutputStream out = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
		} catch (IOException | RuntimeException e) {
			result.setAction(PREFIX + "ERROR");
			result.putExtra(PREFIX + "ERROR_MESSAGE", e.toString());
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(PREFIX + "RINGTONE_TYPE", type);
		sendBroadcast(result);
	}
}
