package com.peltavio.fireworks.foguete;

/**
 * Hands a checked cached file to playback: a playable file is broadcast as DOWNLOADED with
 * AUTOPLAY set, an empty one is marked as not downloaded.
 */
final class PlaybackListener {
	private final AudioCacheService service;
	private final String uri;
	private final String filePath;

	PlaybackListener(final AudioCacheService service, final String uri, final String filePath) {
		this.service = service;
		this.uri = uri;
		this.filePath = filePath;
	}

	void onChecked(final boolean playable) {
		if (playable) {
			service.broadcastDownloaded(uri, filePath, true);
		} else {
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheStatus.READY);
		}
	}
}
