/*
 * An IntentService that downloads one URI per request on its worker thread to a file or directory
 * path, reporting each stage by broadcasts (downloading, progress, downloaded, cancelled, error)
 * that carry the source URI. onHandleIntent reads the request extras and calls downloadFile, which
 * resolves the destination, holds a Wi-Fi lock, opens the connection through HttpHelper and saves
 * through a DownloadTask. Cancel requests are handled in onStartCommand on the main thread, which
 * sets the shared cancelled flag and the current task's flag. onHandleIntent checks that flag
 * after downloadFile returns to choose between the cancelled and downloaded broadcasts.
 */
package com.peltavio.fireworks.foguete;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	public static final String BROADCAST_ACTION_CANCELLED = "com.peltavio.fireworks.foguete.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ACTION_DOWNLOADING = "com.peltavio.fireworks.foguete.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_ACTION_DOWNLOADED = "com.peltavio.fireworks.foguete.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_ACTION_ERROR = "com.peltavio.fireworks.foguete.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_ACTION_PROGRESS = "com.peltavio.fireworks.foguete.FileDownloader.broadcast.PROGRESS";
	public static final String ACTION_CANCEL = "com.peltavio.fireworks.foguete.FileDownloader.action.CANCEL";
	public static final String EXTRA_FROM_URI = "com.peltavio.fireworks.foguete.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.peltavio.fireworks.foguete.extra.TO_PATH";
	public static final String EXTRA_ERROR_MESSAGE = "com.peltavio.fireworks.foguete.extra.ERROR_MESSAGE";
	public static final String EXTRA_ACCEPT_HEADER = "com.peltavio.fireworks.foguete.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.peltavio.fireworks.foguete.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_AUTOPLAY = "com.peltavio.fireworks.foguete.extra.AUTOPLAY";
	public static final String EXTRA_PROGRESS_BYTES = "com.peltavio.fireworks.foguete.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.peltavio.fireworks.foguete.extra.TOTAL_BYTES";
	public static final String EXTRA_OVERWRITE = "com.peltavio.fireworks.foguete.extra.OVERWRITE";

	/**
	 * URI of the request now being handled; volatile because the worker thread writes it and
	 * onStartCommand reads it on the main thread to match cancel requests.
	 */
	private volatile String sourceUri;
    /**
     * Reset at the start of each request, and set by onStartCommand or onDestroy.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by a new task for every download that gets past the existing-file check, so a
     * cancel reaches only the latest one.
     */
    DownloadTask downloadTask;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Every broadcast here carries EXTRA_FROM_URI so receivers can tell which request it concerns.
	 */
	private void broadcastCancelled(String sourceUri) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_CANCELLED);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String sourceUri, String message) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
		intent.putExtra(FileDownloader.EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	/**
	 * Package-level and final rather than private, so it can be called from outside this class.
	 */
	final void broadcastProgress(String sourceUri, long progressBytes, long progressTotal) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
		intent.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, progressTotal);
		sendBroadcast(intent);
	}
	
	/**
	 * Returns the destination on success or when an existing file is kept, and null on null
	 * arguments or an IOException, after broadcasting the error. An IllegalArgumentException from
	 * the filename guess is not caught here.
	 */
	private File downloadFile(String downloadFromUri, String destinationPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		if (downloadFromUri == null || destinationPath == null) {
			return null;
		}

		File destination = new File(destinationPath);
		// For an existing directory the file name comes from the URI, so a URI ending in /show.mp4
		// saves to that directory as show.mp4.
		if (destination.isDirectory()) {
			String name = URLUtil.guessFileName(downloadFromUri, null, null);
			if (name != null) {
				destination = new File(destination, name);
			} else {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
		}

		// don't download if file exists and we don't want to overwrite it
		if (!overwrite && destination.exists()) {
			// Returns before any downloading broadcast, yet onHandleIntent still reports this file
			// as downloaded.
			return destination;
		}
		
		boolean success = false;
		HttpURLConnection conn = null;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Not reference counted, so the single release in finally frees it. If acquire fails, the
		// error is printed and the download goes ahead without the lock.
		WifiManager.WifiLock lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		try {
			if (lock != null) {
				lock.setReferenceCounted(false);
				try {
					lock.acquire();	
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
	    		}				
			}

			// Announced before connecting, with the resolved absolute path rather than the
			// requested one.
			Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION_DOWNLOADING);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(FileDownloader.EXTRA_FROM_URI, downloadFromUri);
			intent.putExtra(FileDownloader.EXTRA_TO_PATH, destination.getAbsolutePath());
			sendBroadcast(intent);

			downloadTask = new DownloadTask(this, downloadFromUri);

			if (downloadFromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}

			conn = HttpHelper.openConnection(downloadFromUri, acceptHeader, null, 30000, 60000);
			if (conn != null) {
				if (unacceptableMimeTypes != null && HttpHelper.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
					// Raised as an IOException subtype so it takes the same catch path: error
					// broadcast and a null result.
					throw new FileNotFoundException("Unacceptable content-type.");
				}

				HttpHelper.saveToFile(conn, destination, downloadTask);
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(downloadFromUri, e.getMessage());
		} finally {
			// Released whether the download succeeded or threw.
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}

		if (success) {
			return destination;
		} else {
			return null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Marks any running download as cancelled when the service is torn down.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// onStartCommand has already acted on a cancel request.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
		// Cleared per request so a cancel aimed at an earlier download does not affect this one.
		cancelled = false;
		String destinationPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrites by default when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (sourceUri != null && destinationPath != null) {
        	File f = downloadFile(sourceUri, destinationPath, acceptHeader, unacceptableMimeTypes, overwrite);
        	// Checked before the result, so a cancelled run reports cancellation even if a file
        	// was returned.
        	if (cancelled) {
        		broadcastCancelled(sourceUri);
        	} else if (f != null) {
        		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        		String path = f.getAbsolutePath();

        		Intent i = new Intent();
        		i.setAction(BROADCAST_ACTION_DOWNLOADED);
        		i.addCategory(Intent.CATEGORY_DEFAULT);
        		i.putExtra(FileDownloader.EXTRA_FROM_URI, sourceUri);
        		i.putExtra(FileDownloader.EXTRA_TO_PATH, path);
        		i.putExtra(FileDownloader.EXTRA_AUTOPLAY, autoplay);
        		sendBroadcast(i);
        	}
        } else {
        	// Reached when the URI or path extra is missing; the reported URI may be null.
        	broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				// A null URI cancels whatever is running, a non-empty one must match the current
				// request, and an empty string cancels nothing.
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri))) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					broadcastCancelled(sourceUri);
				}
			}
		}
		// The cancel intent is still queued to the worker, where onHandleIntent discards it.
		return super.onStartCommand(intent, flags, startId);
	}
}
