package com.peltavio.fireworks.foguete;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * AudioCache is a class that saves downloaded Uris to a cache
 * 
 */
public class AudioCacheService extends Service implements AudioCacheStore {

	CacheCallback callback;

	// Cache: initialized as AudioCacheMap
	AudioCacheStore cache = new AudioCacheMap();

	private final Handler handler = new Handler();
	private AudioCacheSaverReceiver saverReceiver;

	/**
	 * Name of the file the saver is writing, or empty when no save is in flight. The saver
	 * receiver ignores broadcasts for any other name.
	 */
	String savingFile;

	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Name of the file the loader is reading, or empty when idle. The loader receiver ignores
	 * broadcasts for any other name.
	 */
	String loadingFile;

	private FileDownloaderReceiver downloaderReceiver;
	boolean saving;

	boolean loading;

	// Loaded file 
	String loadedFile = "";

	// Queued File 
	String queuedFile = "";

	/**
	 * This method saves a cache when requested 
	 * If the file is already being saved, then do nothing.
	 * @param fileName File name to save to
	 */
	private void startSave(final String fileName) {
		// A second request for the file already being saved is dropped. A different name starts
		// another save and replaces savingFile, so only the latest save's outcome broadcast is
		// acted on.
		if (fileName != null && fileName.length() > 0 && cache != null
				&& !fileName.equals(savingFile)) {
			// Execute the intent service in order to save the file
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cache must really be an AudioCacheMap here, or the cast throws.
			intent.putExtra("com.peltavio.fireworks.foguete.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.peltavio.fireworks.foguete.extra.FILENAME", fileName);
			saving = true;
			// savingFile is set before the service starts, so the outcome broadcast can always be
			// matched against it.
			savingFile = fileName;
			startService(intent);
		}
	}



	@Override
	public final CacheItem getItem(String URI){
		// After onDestroy the cache is null. These delegates then do nothing or return a neutral
		// value: an empty item, an empty string, false or NONE.
		if (cache != null){
			return cache.getItem(URI);
		}
		return CacheItem.empty();
	}

	@Override
	public final String getCacheFolder(){
		if (cache != null){
			return cache.getCacheFolder();
		}
		return "";
	}

	@Override
	public final void setCallback(CacheCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void setProgress(String filename, int progress){
		if (cache != null){
			cache.setProgress(filename, progress);
		}
	}

	@Override
	public final void setEntry(String filename, int progress, CacheStatus status){
		if (cache != null){
			cache.setEntry(filename, progress, status);
		}	
	}

	@Override
	public final void setStatus(String URI, CacheStatus status){
		if (cache != null){
			cache.setStatus(URI, status);
		}
	}

	@Override
	public final void setFilePath(String URI, String filePath){
		if (cache != null){
			cache.setFilePath(URI, filePath);
		}
	}

	/**
	 * Broadcasts the filepath and downloaded Uri back to the caller of the
	 * service
	 * @param uri URI to broadcast
	 * @param filepath Path to broadcast
	 */
	final void broadcastDownloaded(final String uri, final String filepath, boolean play) {
		final Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FROM_URI", uri);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.TO_PATH", filepath);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.AUTOPLAY", play);
		sendBroadcast(intent);
	}


	@Override
	public final void setDownloaded(String filename, boolean downloaded){
		if (cache != null){
			cache.setDownloaded(filename, downloaded);
		}
	}

	/**
	 * Starts the FileDownloader service for the URI. If the URI is already
	 * cached and its file exists, only broadcasts that it is in the cache.
	 * @param uri
	 * @param overwrite download again even if cached
	 * @param play
	 * @return true if the file was already cached or the download was started
	 */
	public final boolean download(String uri, boolean overwrite, boolean play) {
		boolean started = false;
		// The method returns false when the cache is null, the URI is null or empty, or the
		// network is unavailable.
		if (cache != null && uri != null && uri.length() > 0) {
			//if cached and not overwritten, reuse the cached file
			if (!overwrite && cache.isCached(uri)) {
				String cachePath = cache.getFilePath(uri);
				// A cached entry whose file is gone falls through and is downloaded again.
				if(new File(cachePath).exists()) {
					// set status as ready
					cache.setStatus(uri, CacheStatus.READY);
					//broadcast the cached one
					final Intent intent = new Intent();
					intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.peltavio.fireworks.foguete.extra.FROM_URI", uri);
					intent.putExtra("com.peltavio.fireworks.foguete.extra.TO_PATH", cachePath);
					intent.putExtra("com.peltavio.fireworks.foguete.extra.AUTOPLAY", play);
					sendBroadcast(intent);
					// Returns true without starting a download; listeners get ALREADY_IN_CACHE
					// rather than DOWNLOADED.
					return true;
				}
			}
			// Start the filedownloader service
			if (NetworkUtils.isAvailable()) {
				//update the status to queued while it downloads:
				cache.setStatus(uri, CacheStatus.QUEUED);
				//create folder
				(new File(cache.getCacheFolder())).mkdirs();
				//Get filepath
				String filepath = cache.generatePath(uri);
				// The generated path is stored first, and TO_PATH below is read back from the
				// cache, so the downloader writes where the entry points.
				cache.setFilePath(uri, filepath);
				//create service intent
				final Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.peltavio.fireworks.foguete.extra.FROM_URI", uri);
				intent.putExtra("com.peltavio.fireworks.foguete.extra.TO_PATH", cache.getFilePath(uri));
				intent.putExtra("com.peltavio.fireworks.foguete.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.peltavio.fireworks.foguete.extra.AUTOPLAY", play);
				intent.putExtra("com.peltavio.fireworks.foguete.extra.OVERWRITE", false);
				ArrayList<String> unacceptable = new ArrayList<String>();
				unacceptable.add("text/html");
				intent.putStringArrayListExtra("com.peltavio.fireworks.foguete.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
				// true means the download service was asked to start, not that the download
				// succeeded.
				started = true;
				startService(intent);
			} //end NetworkUtils
		}
		return started;
	}

	/**
	 * Broadcast for updating UI with error message
	 */
	final void broadcastError(){
		final Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The generic error carries an empty FILE and no ERROR_MESSAGE.
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastStatus(final String filePath, CacheStatus stat) {
		// Send a status broadcast indicating which file's status changed
		final Intent statusIntent = new Intent();
		statusIntent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.STATUS_CHANGE");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.peltavio.fireworks.foguete.extra.STATUS", stat.name());
		statusIntent.putExtra("com.peltavio.fireworks.foguete.extra.FILE", filePath);
		sendBroadcast(statusIntent);
	}

	/**
	 * Broadcasts the filepath and downloading Uri back to the caller of the
	 * service
	 * @param uri
	 * @param filepath
	 */
	final void broadcastDownloading(String uri, String filepath) {
		final Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FROM_URI", uri);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.TO_PATH", filepath);
		sendBroadcast(intent);		
	}

	final void broadcastDeleted(String uri, String filepath) {
		final Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FROM_URI", uri);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.TO_PATH", filepath);
		sendBroadcast(intent);
	}

	@Override
	public final boolean hasItem(String uri){
		if (cache != null){
			return cache.hasItem(uri);
		}
		return false;
	}


	@Override
	public final boolean isCached(String uri){
		if (cache != null){
			return cache.isCached(uri);
		}
		return false;
	}

	@Override 
	public final CacheStatus getStatus(String filePath){
		if (cache != null){
            return cache.getStatus(filePath);
        }
        return CacheStatus.NONE;
    }

	final void broadcastErrorMessage(String file, String errormsg){
		final Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.ERROR_MESSAGE", errormsg);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FILE", file);
		sendBroadcast(intent);
	}

	@Override
    public final String getFilePath(String URI) {
		if (cache != null){
			return cache.getFilePath(URI);
		}
		return "";
	}

	@Override
	public final String getMimeType(String file) {
		if (cache != null){
			return cache.getMimeType(file);
		}
		return "";
	}

	@Override
	public final String generatePath(String URI) {
		if (cache != null) {
			return cache.generatePath(URI);
		}
		return "";
	}

	/**
	 * A repeat request for the file already loading is ignored. Starting a load consumes a
	 * matching queued request.
	 */
	final void startLoad(final String newfile) {
		if (newfile != null && newfile.length() > 0 && cache != null
              && !newfile.equals(loadingFile)) {
			// Start a new task to load the cache file
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.peltavio.fireworks.foguete.extra.FILENAME", newfile);
			loading = true;
			loadingFile = newfile;
			startService(intent);
			if (newfile.equals(queuedFile)) {
				queuedFile = "";
			}
		}
	}

	/**
	 * If a different file is loaded, it is saved first and the new one is queued. The saver
	 * receiver starts the queued load once that save is SAVED, CANCELLED or in ERROR. If the same
	 * file is requested, only the queue is cleared. If nothing is loaded, the file is loaded
	 * directly.
	 */
	public final void requestLoad(final String newfile) {
		if (newfile != null && newfile.length() > 0) {
			if (loadedFile != null && loadedFile.length() != 0) {
				// There is a loaded file, so schedule load and save the other
				if (!newfile.equals(loadedFile)) {
					queuedFile = newfile;
					// If a save of loadedFile is already running, startSave does nothing, but the
					// queued file is still picked up when that save finishes.
					startSave(loadedFile);
				} else {
					// Just cancel any queued files
					queuedFile = "";
				}
			} else {
				// There's no loaded file, so just load the file
				startLoad(newfile);
			}
		}
	}

	public final void cancelDownload(String uri){
		if (cache != null && uri != null && uri.length() > 0) {
			CacheStatus stat = cache.getStatus(uri);
			// Only an item in DOWNLOADING sends a cancel. QUEUED and every other status leave the
			// request alone.
			if (stat != CacheStatus.QUEUED) {
				if (stat == CacheStatus.DOWNLOADING) {
					final Intent intent = new Intent(ACTION_CANCEL, null, this, FileDownloader.class);
					intent.putExtra("com.peltavio.fireworks.foguete.extra.FROM_URI", uri);
					startService(intent);
				}
			}
		}
	}

	/**
	 * @return the path of the URI's cached file, empty when the cache has no entry for it.
	 */
	public final String getCachedFilePath(String uri) {
		return getFilePath(uri);
	}

	/**
	 * Resets the URI's entry to NONE with the given progress and marks it as not downloaded.
	 */
	public final void clearEntry(String uri, int progress) {
		setDownloaded(uri, false);
		setEntry(uri, progress, CacheStatus.NONE);
	}

	/**
	 * Deletes the URI's cached file, clears its entry and broadcasts DELETED.
	 */
	public final void delete(String uri) {
		final String filepath = getFilePath(uri);
		new File(filepath).delete();
		clearEntry(uri, 0);
		broadcastDeleted(uri, filepath);
	}

	public final boolean playCached(String URI){
		// played reports only that the preconditions passed. It stays true when the stored path is
		// empty or the file is missing.
		boolean played = true;
		if (cache != null && URI != null && URI.length()>0
				&& NetworkUtils.isAvailable() && cache.isCached(URI)) {
			// need to be in device cache
			String filepath = cache.getFilePath(URI);
			if (filepath != null && filepath.length() > 0) {
				// Check if there is a file at all
				File downloadedFile = new File(filepath);
				if(downloadedFile.exists()){
					(new PlayCacheTask(new PlaybackListener(this, 
							URI, filepath))).execute(filepath);
				} else {
					//File does not exist, mark as not downloaded
					cache.setDownloaded(URI, false);
					cache.setStatus(URI, CacheStatus.READY);
				}
			}
		} else{
			played = false;
		}
		return played;
	}

	/**
	 * Broadcasts due to saving completed
	 * @param file 
	 */
	final void broadcastSaved(String file){
		Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FILENAME", file);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts due to loading completed
	 * @param file 
	 */
	final void broadcastLoaded(String file){
		Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FILENAME", file);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts due to saving or loading being cancelled
	 * @param file 
	 */
	final void broadcastCancelled(String file){
		Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FILENAME", file);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts an error
	 * @param file 
	 */
	final void broadcastFileError(String file){
		Intent intent = new Intent();
		intent.setAction("com.peltavio.fireworks.foguete.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.peltavio.fireworks.foguete.extra.FILE", file);
		sendBroadcast(intent);
	}


	@Override
    public IBinder onBind(Intent intent) {
        return new CacheBinder(this);
    }

    /**
	 * When created, this should register the broadcast receivers and set up
	 * the cache
	 */
	@Override
    public void onCreate() {
		// Set up the audio cache 
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			// The comparison is by reference, so only the EMPTY instance itself is replaced.
			cache = new AudioCacheMap();
		}
		cache.setCallback(new SaveCallback(this));
		// Each receiver is registered only while its field is null, so it is never registered
		// twice. onDestroy nulls the fields again.
		if (downloaderReceiver == null){
			// listen for broadcasts of the filedownloader service
			final IntentFilter audioFilter = new IntentFilter(
					"com.peltavio.fireworks.foguete.FileDownloader.broadcast.DOWNLOADED");
			audioFilter.addAction("com.peltavio.fireworks.foguete.FileDownloader.broadcast.DOWNLOADING");
			audioFilter.addAction("com.peltavio.fireworks.foguete.FileDownloader.broadcast.CANCELLED");
			audioFilter.addAction("com.peltavio.fireworks.foguete.FileDownloader.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			// Register the receiver
			if(downloaderReceiver != null){
				registerReceiver(downloaderReceiver, audioFilter);
			}
		}

		if (saverReceiver == null){
			// Register a receiver for the saving 
			final IntentFilter saveFilter = new IntentFilter(
					"com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.SAVED");
			saveFilter.addAction("com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.CANCELLED");
			saveFilter.addAction("com.peltavio.fireworks.foguete.AudioCacheSaver.broadcast.ERROR");
			saveFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			// Register the receiver
			if(saverReceiver != null){
				registerReceiver(saverReceiver, saveFilter);
				// The saving and loading state is reset only when the receiver is freshly
				// registered.
				saving = false;
				savingFile = "";
			}
		}

		if(loaderReceiver == null){
			// Register a receiver for loading
			final IntentFilter loadFilter = new IntentFilter("com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.LOADED");
			loadFilter.addAction("com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.CANCELLED");
			loadFilter.addAction("com.peltavio.fireworks.foguete.AudioCacheLoader.broadcast.ERROR");
			loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if(loaderReceiver != null){
				registerReceiver(loaderReceiver, loadFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}


	// Called when service is destroyed 
	@Override
	public void onDestroy() {
		// Unregister the receivers if not null
		if (downloaderReceiver != null){
			// The receivers are unregistered before cache is nulled below. This ensures no
			// downloader broadcast reaches the receiver, which uses service.cache without a null
			// check.
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null){
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// savingFile is cleared here, so the final save of loadedFile is not skipped by
			// startSave's duplicate check.
			savingFile = "";
		}
		if (loaderReceiver != null){
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Save data to cache
		startSave(loadedFile);
		// Clear the callbacks
		if(cache != null) {
			// This must stay after the final save: startSave does nothing once cache is null.
			cache.setCallback(null);
			cache = null;
		}
	}


	@Override
	public int onStartCommand(final Intent intent, final int flags, 
            final int startId)
    {
		// Only the action is used for dispatch.
		final String action = intent.getAction();
		// Handle intent based on action
		if(!action.equals(AudioCacheService.ACTION_START) ){
			if (action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
				// Save the cache to the given file
				String fileName = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
				if (fileName == null || fileName.length() == 0){
					// A missing or empty FILENAME falls back to this fixed name. The load branch
					// below uses the same name, so both sides read and write one file.
					fileName = "com.peltavio.fireworks.foguete_cache.dat"; // default values
				}
				startSave(fileName);
			} else if (action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
				// Load a new cache from the given file
				String fileName = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FILENAME");
				if (fileName == null || fileName.length() == 0){
					fileName = "com.peltavio.fireworks.foguete_cache.dat"; // default values
				}
				startLoad(fileName);
			}  else if (!action.equals(AudioCacheService.ACTION_SET_ITEM)){
				if(action.equals(AudioCacheService.ACTION_DOWNLOAD)){
					// download from URI
					String url = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FROM_URI");
					boolean overwrite = intent.getBooleanExtra("com.peltavio.fireworks.foguete.extra.OVERWRITE", false);
					boolean autoplay = intent.getBooleanExtra("com.peltavio.fireworks.foguete.extra.AUTOPLAY", false);
					download(url, overwrite, autoplay);
				} else if (action.equals(AudioCacheService.ACTION_DELETE)){
					String url = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.FROM_URI");
					delete(url);
				}
			}
		}
		
		// If the process is killed, the service is not restarted until a new start request
		// arrives.
		return START_NOT_STICKY;
	}

	/**
	  * Returns true so that onRebind is called when clients bind again
	  */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	public static final String ACTION_DOWNLOAD = "com.peltavio.fireworks.foguete.AudioCache.action.DOWNLOAD";
	public static final String ACTION_SET_ITEM = "com.peltavio.fireworks.foguete.AudioCache.action.SET_ITEM";
	public static final String ACTION_DELETE = "com.peltavio.fireworks.foguete.AudioCache.action.DELETE";
	/** Save the cache to the file named in the FILENAME extra. */
	public static final String ACTION_SAVE_CACHE = "com.peltavio.fireworks.foguete.AudioCache.action.SAVE_CACHE";
	/** Load the cache from the file named in the FILENAME extra. */
	public static final String ACTION_LOAD_CACHE = "com.peltavio.fireworks.foguete.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_START = "com.peltavio.fireworks.foguete.AudioCache.action.START";
	private static final String ACTION_CANCEL = "com.peltavio.fireworks.foguete.FileDownloader.action.CANCEL";

}
