package com.peltavio.fireworks.foguete;

/**
 * Status of one entry of the audio cache.
 */
public enum CacheStatus {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR
}
