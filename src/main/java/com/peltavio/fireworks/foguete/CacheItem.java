package com.peltavio.fireworks.foguete;

import java.io.Serializable;

/**
 * One entry of the audio cache.
 */
final class CacheItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final CacheItem EMPTY = new CacheItem();

	String filePath = "";
	int progress;
	CacheStatus status = CacheStatus.NONE;
	boolean downloaded;

	/**
	 * @return the shared entry that stands for a URI the cache does not hold.
	 */
	static CacheItem empty() {
		return EMPTY;
	}
}
