/*
 * Loads a playlist from a JSON file in the app's private storage, fills the shared playlist from
 * resources, and writes it back as JSON, broadcasting each outcome with its status name. The
 * playlist, status and pending count are static so that callers and the worker thread share them.
 * Callers hand over a playlist with setPlaylist before asking for EXPAND or SAVE. onStartCommand
 * runs on the main thread and counts the request. onHandleIntent then runs it on the worker thread
 * and uncounts it.
 */
package com.peltavio.fireworks.foguete;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads, expands and saves the activity's playlist in the background. The playlist is handed over
 * with setPlaylist and taken with getPlaylist; results are broadcast.
 */
public class Audio45834_PlaylistManager extends IntentService {
	/**
	 * Actions are these prefixes plus LOAD, EXPAND or SAVE. Extra keys use a prefix without the
	 * Audio45834 part, so senders must build them from this exact string.
	 */
	private static final String ACTION = "com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.action.";
	private static final String BROADCAST = "com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.peltavio.fireworks.foguete.PlaylistManager.extra.";

	/**
	 * Volatile so that writes made on the worker thread are seen by main-thread callers such as
	 * getPlaylist and isBusy.
	 */
	private static volatile Playlist playlist;
	private static volatile PlaylistStatus status = PlaylistStatus.NONE;
	/**
	 * Requests started and not yet handled.
	 */
	private static volatile int pending;

	public Audio45834_PlaylistManager() {
		super("Audio45834_PlaylistManager");
	}

	static void setPlaylist(final Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	static PlaylistStatus getStatus(final Context context) {
		return status;
	}

	/**
	 * @return whether a request is waiting or being handled.
	 */
	static boolean isActive(final Context context) {
		// pending rises in onStartCommand and falls when onHandleIntent ends, so this covers both
		// queued and running requests.
		return pending > 0;
	}

	/**
	 * @return whether an expansion, which the refresh spinner stands for, is queued or under way.
	 */
	static boolean isInProgress(final Context context) {
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return whether a new playlist is being loaded or expanded, so that saving now would store
	 * a playlist about to be replaced.
	 */
	static boolean isBusy(final Context context) {
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Counts requests from the main thread and the worker thread without losing an update.
	 */
	private static synchronized void count(final int delta) {
		// The += on a volatile field is not atomic, and the main thread and the worker thread both
		// call this, so it is synchronized.
		pending += delta;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		count(1);
		// Setting EXPANDING here, before the queue reaches the intent, makes isInProgress true as
		// soon as the request is sent.
		if ((ACTION + "EXPAND").equals(intent.getAction())) {
			status = PlaylistStatus.EXPANDING;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		try {
			final String action = intent.getAction();
			final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
			if ((ACTION + "LOAD").equals(action)) {
				load(fileName, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
			} else if ((ACTION + "EXPAND").equals(action)) {
				expand(intent);
				// The save runs only when the expansion succeeded, so a failed fill leaves
				// ERROR_EXPANDING and the file untouched.
				if ((status == PlaylistStatus.EXPANDED) &&
						intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
					save(fileName);
				}
			} else if ((ACTION + "SAVE").equals(action)) {
				save(fileName);
			}
		} finally {
			// The count is released in finally, so isActive cannot stay true after a handler
			// throws.
			count(-1);
		}
	}

	/**
	 * Reads the saved playlist if it is younger than maxAgeMillisecs; 0 or less means any age.
	 */
	private void load(final String fileName, final long maxAgeMillisecs) {
		status = PlaylistStatus.LOADING;
		final File file = getFileStreamPath(fileName);
		// With a one-day limit of 86400000 ms, a file modified 25 hours ago differs by 90000000
		// ms, which exceeds the limit and gives NOT_LOADED.
		if (!file.exists() || ((maxAgeMillisecs > 0) &&
				(System.currentTimeMillis() - file.lastModified() > maxAgeMillisecs))) {
			finish(PlaylistStatus.NOT_LOADED, "PLAYLIST_NOT_LOADED");
			return;
		}
		try {
			// The playlist is replaced only after a full parse. IllegalArgumentException covers an
			// unknown source name in AudioSource.valueOf.
			playlist = fromJson(new JSONObject(read(new FileInputStream(file))));
			finish(PlaylistStatus.LOADED, "PLAYLIST_LOADED");
		} catch (IOException | JSONException | IllegalArgumentException e) {
			finish(PlaylistStatus.ERROR_LOADING, "ERROR");
		}
	}

	private void expand(final Intent intent) {
		status = PlaylistStatus.EXPANDING;
		// A null playlist makes fill throw, and that exception is caught below as ERROR_EXPANDING.
		final Playlist target = playlist;
		try {
			target.fill(getResources(),
					intent.getIntExtra(EXTRA + "FILES_RES_ID", 0),
					intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0),
					intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
					intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
			finish(PlaylistStatus.EXPANDED, "PLAYLIST_EXPANDED");
		} catch (RuntimeException e) {
			finish(PlaylistStatus.ERROR_EXPANDING, "ERROR");
		}
	}

	private void save(final String fileName) {
		status = PlaylistStatus.SAVING;
		if (playlist == null) {
			finish(PlaylistStatus.ERROR_SAVING, "ERROR");
			return;
		}
		try {
			final FileOutputStream out = new FileOutputStream(getFileStreamPath(fileName));
			try {
				out.write(toJson(playlist).toString().getBytes("UTF-8"));
			} finally {
				// The stream is closed even when the write fails. Errors from write or close both
				// end in ERROR_SAVING.
				out.close();
			}
			finish(PlaylistStatus.SAVED, "PLAYLIST_SAVED");
		} catch (IOException | JSONException e) {
			finish(PlaylistStatus.ERROR_SAVING, "ERROR");
		}
	}

	private void finish(final PlaylistStatus newStatus, final String broadcast) {
		// status is set before broadcasting, so a receiver that calls getStatus sees the new
		// value.
		status = newStatus;
		final Intent intent = new Intent(BROADCAST + broadcast);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "STATUS", newStatus.name());
		sendBroadcast(intent);
	}

	private static String read(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			// Bytes are collected in 8 KB chunks and decoded once at the end, so a multi-byte
			// UTF-8 character split across two chunks still decodes correctly.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static JSONObject toJson(final Playlist list) throws JSONException {
		final JSONArray items = new JSONArray();
		for (int i = 0; i < list.size(); ++i) {
			final AudioItem item = list.getItem(i);
			// The description key stores getLocation, and fromJson passes it back as the
			// description argument, so the field survives a round trip.
			items.put(new JSONObject()
					.put("uri", item.getUri())
					.put("title", item.getTitle())
					.put("description", item.getLocation())
					.put("source", item.getSource().name())
					.put("artist", item.getArtist())
					.put("album", item.getAlbum())
					.put("year", item.getYear()));
		}
		return new JSONObject()
				.put("folder", list.getFolder())
				.put("className", list.getClassName())
				.put("currentIndex", list.getCurrentIndex())
				.put("items", items);
	}

	private static Playlist fromJson(final JSONObject json) throws JSONException {
		// put with a null value drops the key, so a null folder or class name is restored as null
		// by this fallback.
		final Playlist list = new Playlist(json.optString("folder", null), json.optString("className", null));
		final JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); ++i) {
			final JSONObject item = items.getJSONObject(i);
			// uri and source are required, and getString throws when either is missing. The other
			// fields default to "", so a missing artist comes back as "".
			list.add(new AudioItem(item.getString("uri"), item.optString("title"),
					item.optString("description"), AudioSource.valueOf(item.getString("source")),
					item.optString("artist"), item.optString("album"), item.optString("year")));
		}
		// The index is set after all items are added, so it refers to the complete list. A missing
		// index gives -1.
		list.setCurrentIndex(json.optInt("currentIndex", -1));
		return list;
	}
}
