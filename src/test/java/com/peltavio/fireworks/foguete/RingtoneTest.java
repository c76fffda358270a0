/*
 * Robolectric tests of setting a playlist track as the default ringtone, notification or alarm
 * sound. Media is registered under MediaStore.AUTHORITY, so the rows the app writes land in its
 * list where tests can read them. start marks external storage mounted, registers Media and
 * launches Audio45834. setAsSound calls the activity's method of that name by reflection and
 * returns the last broadcast, whose action tells success from error. The last test checks
 * BitmapSampler's sample size on its own.
 */
package com.peltavio.fireworks.foguete;

import static android.media.RingtoneManager.TYPE_ALARM;
import static android.media.RingtoneManager.TYPE_NOTIFICATION;
import static android.media.RingtoneManager.TYPE_RINGTONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	private static final String PREFIX = "com.peltavio.fireworks.foguete.SetRingtoneService.";
	private AndroidHost host;
	private Audio45834 activity;

	/** Android's media provider: rows with a unique _data, typed and opened by their row. */
	public static class Media extends ContentProvider {
		/**
		 * The row with id n sits at index n-1; ids start at 1, and no shown code removes a row.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		ContentValues row(final Uri uri) {
			return rows.get((int)ContentUris.parseId(uri) - 1);
		}

		@Override public boolean onCreate() {
			return true;
		}

		/**
		 * Returns the index of the row whose _data equals path, or -1 if there is none.
		 */
		int find(final String path) {
			for (int i = 0; i < rows.size(); ++i) {
				if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(path)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Projection and selection are ignored, and the first selection argument is taken as the
		 * file path. The cursor has one _id column holding the matching row's id, or no row at
		 * all.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			final MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
			if (find(args[0]) >= 0) {
				cursor.addRow(new Object[] {find(args[0]) + 1});
			}
			return cursor;
		}

		/**
		 * A second insert with the same _data returns null and adds nothing. Otherwise the values
		 * are copied and the URI carries the 1-based id, so the first row ends in /1.
		 */
		@Override public Uri insert(final Uri uri, final ContentValues values) {
			if (find(values.getAsString(MediaStore.MediaColumns.DATA)) >= 0) {
				return null;
			}
			rows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * Merges the values into the row the URI names and always reports one row changed.
		 */
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			row(uri).putAll(values);
			return 1;
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override public String getType(final Uri uri) {
			return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		/**
		 * Opens the row's _data file read-only, whatever mode is requested.
		 */
		@Override public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/**
	 * Storage is marked mounted and the provider registered before the activity is launched.
	 */
	private Media start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		host = new AndroidHost();
		activity = Robolectric.buildActivity(Audio45834.class).setup().get();
		host.settle();
		return media;
	}

	/**
	 * After settle, the newest broadcast the app sent is taken as the outcome.
	 */
	private Intent setAsSound(final int position, final int type) throws Exception {
		ReflectionHelpers.callInstanceMethod(activity, "setAsSound",
				ClassParameter.from(int.class, position), ClassParameter.from(int.class, type));
		host.settle();
		final List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void setAsSoundMakesTheTrackTheDefaultOfEachType() throws Exception {
		// In each case, the broadcast must be RINGTONE_SET, and the type's default URI must have
		// an audio/ MIME type. It must open to the asset's bytes, carry the type's flag and point
		// to a file named after the item's URI under that type's standard directory.
		final Media media = start();
		final Playlist playlist = ReflectionHelpers.getField(activity, "playlist");
		final Map<Integer, String> flags = Map.of(TYPE_RINGTONE, AudioColumns.IS_RINGTONE,
				TYPE_NOTIFICATION, AudioColumns.IS_NOTIFICATION, TYPE_ALARM, AudioColumns.IS_ALARM);
		final Map<Integer, String> dirs = Map.of(TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES,
				TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, TYPE_ALARM, Environment.DIRECTORY_ALARMS);
		// The last one sets a track again whose file already has its row.
		for (int[] c : new int[][] {{0, TYPE_RINGTONE}, {1, TYPE_NOTIFICATION}, {2, TYPE_ALARM}, {3, TYPE_RINGTONE}, {0, TYPE_RINGTONE}}) {
			assertEquals(PREFIX + "RINGTONE_SET", setAsSound(c[0], c[1]).getAction());
			final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, c[1]);
			// On a device RingtoneManager ignores a URI without an audio type; Robolectric doesn't check.
			assertTrue(uri + "", String.valueOf(activity.getContentResolver().getType(uri)).startsWith("audio/"));
			final AudioItem item = playlist.getItem(c[0]);
			try (InputStream set = activity.getContentResolver().openInputStream(uri);
					InputStream asset = activity.getAssets().open(playlist.getFolder() + "/" + item.getUri())) {
				assertArrayEquals(asset.readAllBytes(), set.readAllBytes());
			}
			assertEquals(true, media.row(uri).getAsBoolean(flags.get(c[1])));
			assertTrue(media.row(uri).getAsString(MediaStore.MediaColumns.DATA).endsWith("/" + dirs.get(c[1]) + "/" + item.getUri()));
		}
		// Five calls make only four rows, because the last call sets track 0 as ringtone again and
		// finds its row already there.
		assertEquals(4, media.rows.size());
	}

	@Test
	public void missingFileBroadcastsErrorAndChangesNoDefault() throws Exception {
		final Media media = start();
		final Playlist playlist = ReflectionHelpers.getField(activity, "playlist");
		// An item whose file does not exist must give an ERROR broadcast naming the file, no
		// default for any of the three types and no media row.
		playlist.add(new AudioItem("/nowhere/gone.wav", "Gone", "", AudioSource.FILE, "", "", ""));
		final Intent error = setAsSound(playlist.size() - 1, TYPE_ALARM);
		assertEquals(PREFIX + "ERROR", error.getAction());
		assertTrue(error.getStringExtra(PREFIX + "ERROR_MESSAGE"), error.getStringExtra(PREFIX + "ERROR_MESSAGE").contains("gone.wav"));
		for (int type : new int[] {TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM}) {
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, type));
		}
		assertEquals(0, media.rows.size());
	}

	@Test
	public void sampleSizeIsTheSmallestPowerOfTwoWithinTheLimit() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Each case gives width, height and the expected sample size for a 1024x1024 limit. For
		// example, 4096x3000 gives 4: halving still leaves 2048 wide, while quartering gives 1024.
		// Images already within the limit get 1.
		for (int[] c : new int[][] {{4096, 3000, 4}, {3000, 2049, 4}, {1024, 1024, 1}, {800, 600, 1}}) {
			options.outWidth = c[0];
			options.outHeight = c[1];
			assertEquals(c[0] + "x" + c[1], c[2], BitmapSampler.calculateInSampleSize(options, 1024, 1024));
		}
	}
}
