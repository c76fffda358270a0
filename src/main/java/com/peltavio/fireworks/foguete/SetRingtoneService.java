/*
 * Handles each request on the IntentService worker. It reads the track from the app's assets or
 * from a file path, then copies it into the public folder for the requested sound type. It records
 * that copy in MediaStore by updating a matching row or inserting one, and sets the resulting
 * content URI as the default of that type. Any IOException or RuntimeException turns the reply
 * into ERROR, and either reply carries the requested type.
 */
package com.peltavio.fireworks.foguete;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: its file is copied to
 * the shared folder for that sound type, entered in MediaStore (RingtoneManager ignores a URI without
 * an audio MIME type, as a file URI is) and its content URI set with RingtoneManager. Broadcasts
 * RINGTONE_SET, or ERROR with ERROR_MESSAGE.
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
		// A missing type means ringtone, and the same int chooses both the folder and the
		// MediaStore flags below.
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		final Intent result = new Intent(PREFIX + "RINGTONE_SET");
		try {
			// Asset tracks are opened relative to the given folder, so folder "sounds" and URI
			// "boom.mp3" open "sounds/boom.mp3". Other tracks are read with their URI used as a
			// file path.
			final InputStream in = item.isAsset() ?
					getAssets().open(folder + "/" + item.getUri()) : new FileInputStream(item.getUri());
			// Alarm and notification types get their own folders, and any other type goes to the
			// ringtones folder.
			final File dir = Environment.getExternalStoragePublicDirectory(
					(type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS :
						(type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS :
							Environment.DIRECTORY_RINGTONES);
			dir.mkdirs();
			// The copy keeps the source file's name, so a second run for the same track overwrites
			// the earlier copy.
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
			final String path = file.getAbsolutePath();
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The MIME type is looked up from the text after the last dot, so "/x/boom.mp3" gives
			// "mp3". A name with no dot passes the whole path to the lookup.
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					path.substring(path.lastIndexOf('.') + 1)));
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			// The file may have a row already (an earlier run, or the platform's own scan of it).
			final ContentResolver resolver = getContentResolver();
			final Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Uri uri = null;
			// Looking the row up by the copy's absolute path lets an existing entry be updated
			// rather than duplicated.
			final Cursor cursor = resolver.query(table, new String[] {MediaStore.MediaColumns._ID},
					MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					uri = ContentUris.withAppendedId(table, cursor.getLong(0));
					resolver.update(uri, values, null, null);
				}
				cursor.close();
			}
			if (uri == null) {
				uri = resolver.insert(table, values);
			}
			// A null from insert becomes an IOException so that it ends in the ERROR reply like
			// the other failures.
			if (uri == null) {
				throw new IOException("MediaStore did not take " + path);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (IOException | RuntimeException e) {
			result.setAction(PREFIX + "ERROR");
			result.putExtra(PREFIX + "ERROR_MESSAGE", e.toString());
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(PREFIX + "RINGTONE_TYPE", type);
		sendBroadcast(result);
	}
}
