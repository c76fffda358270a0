/*
 * Holds one parsed status line from a stream server as immutable values with getters, and derives
 * or checks nothing. empty() always returns the single EMPTY instance, so callers can tell "no
 * status" apart by identity.
 */
package com.peltavio.fireworks.foguete;

/**
 * The status line of a stream server: listeners, online status, bitrate and current song.
 */
final class StreamStatus {
	/**
	 * Created once when the class loads, with all counts zero and an empty song. Only identity
	 * distinguishes it from a real reading of zero.
	 */
	private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int onlineStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String currentSong;

	StreamStatus(
			final int currentListeners,
			final int onlineStatus,
			final int peakListeners,
			final int maxListeners,
			final int uniqueListeners,
			final int bitrate,
			final String currentSong) {
		this.currentListeners = currentListeners;
		this.onlineStatus = onlineStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.currentSong = currentSong;
	}

	/**
	 * @return the one instance that stands for no status.
	 */
	static StreamStatus empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getOnlineStatus() {
		return onlineStatus;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getCurrentSong() {
		return currentSong;
	}
}
