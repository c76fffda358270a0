package com.peltavio.fireworks.foguete;

/**
 * Receives the status that a stream server reported.
 */
interface StreamStatusListener {
	void onStreamStatus(StreamStatus status);
}
