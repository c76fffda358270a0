package com.peltavio.fireworks.foguete;

/**
 * Where an audio item is played from. The names are the values of the track types array.
 */
public enum AudioSource {
	ASSET,
	FILE,
	URL,
	LIVE_STREAM;

	/**
	 * @return whether the source is a live stream, which has no file to keep.
	 */
	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
