package com.peltavio.fireworks.foguete;

/**
 * The audio cache: one entry per downloaded URI with its file path, progress and status.
 */
interface AudioCacheStore {
	CacheItem getItem(String uri);

	String getCacheFolder();

	void setCallback(CacheCallback callback);

	void setProgress(String uri, int progress);

	void setEntry(String uri, int progress, CacheStatus status);

	void setStatus(String uri, CacheStatus status);

	void setFilePath(String uri, String filePath);

	void setDownloaded(String uri, boolean downloaded);

	boolean hasItem(String uri);

	boolean isCached(String uri);

	CacheStatus getStatus(String uri);

	String getFilePath(String uri);

	String getMimeType(String file);

	/**
	 * @return the path in the cache folder that a download of the URI is saved to.
	 */
	String generatePath(String uri);
}
