/*
 * Maps each URI to a CacheItem. Setters create a missing entry, while getters fall back to
 * CacheItem.empty() and never grow the map. Only status changes reach the callback. The map is
 * parceled as its serialized HashMap, and the saver and loader services write and read that same
 * HashMap as a file. generatePath depends only on the URI, so any instance finds the same cached
 * file.
 */
package com.peltavio.fireworks.foguete;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * The audio cache's entries by URI. It travels as a Parcelable and is saved as its serialized
 * entry map. Files go to the app's folder on external storage.
 */
final class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * The map is package-visible so that AudioCacheSaver can serialize it. The constructor wraps
	 * the given map instead of copying it.
	 */
	final HashMap<String, CacheItem> entries;
	private CacheCallback callback;

	AudioCacheMap() {
		this(new HashMap<String, CacheItem>());
	}

	AudioCacheMap(final HashMap<String, CacheItem> entries) {
		this.entries = entries;
	}

	/**
	 * @return the entry of the URI, added when missing.
	 */
	private CacheItem entry(final String uri) {
		// Every setter goes through here, so setting any field for an unknown URI first adds an
		// entry with CacheItem defaults.
		CacheItem item = entries.get(uri);
		if (item == null) {
			item = new CacheItem();
			entries.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(final String uri) {
		return hasItem(uri) ? entries.get(uri) : CacheItem.empty();
	}

	@Override
	public String getCacheFolder() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.peltavio.fireworks.foguete/cache/audio").getPath();
	}

	@Override
	public void setCallback(final CacheCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setProgress(final String uri, final int progress) {
		entry(uri).progress = progress;
	}

	@Override
	public void setEntry(final String uri, final int progress, final CacheStatus status) {
		// Progress is stored before the status, so the callback fired by setStatus already sees
		// the new progress.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public void setStatus(final String uri, final CacheStatus status) {
		entry(uri).status = status;
		// Progress, file path and downloaded changes fire no callback, only status changes do.
		if (callback != null) {
			callback.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setFilePath(final String uri, final String filePath) {
		entry(uri).filePath = filePath;
	}

	@Override
	public void setDownloaded(final String uri, final boolean downloaded) {
		entry(uri).downloaded = downloaded;
	}

	@Override
	public boolean hasItem(final String uri) {
		return entries.containsKey(uri);
	}

	@Override
	public boolean isCached(final String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public CacheStatus getStatus(final String uri) {
		return getItem(uri).status;
	}

	@Override
	public String getFilePath(final String uri) {
		return getItem(uri).filePath;
	}

	@Override
	public String getMimeType(final String file) {
		final String type = URLConnection.guessContentTypeFromName(file);
		// An unrecognised extension gives "" rather than null.
		return (type == null) ? "" : type;
	}

	@Override
	public String generatePath(final String uri) {
		// The hex hash prefix keeps apart two URIs that guess the same file name. For example, a
		// hashCode of 255 gives the prefix "ff_".
		return new File(getCacheFolder(), Integer.toHexString(uri.hashCode()) + "_" +
				URLUtil.guessFileName(uri, null, null)).getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Only the entries are parceled. The callback is not, so a map rebuilt from a parcel has
		// none until setCallback is called.
		dest.writeSerializable(entries);
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in) {
			return new AudioCacheMap((HashMap<String, CacheItem>)in.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};
}
