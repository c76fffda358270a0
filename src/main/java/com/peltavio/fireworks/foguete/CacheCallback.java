package com.peltavio.fireworks.foguete;

/**
 * What the audio cache tells its owner when an entry's status changes.
 */
interface CacheCallback {
	void onStatusChanged(String uri, CacheStatus status);
}
