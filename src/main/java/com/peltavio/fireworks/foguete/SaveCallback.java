package com.peltavio.fireworks.foguete;

/**
 * Broadcasts each status change of the service's cache.
 */
class SaveCallback implements CacheCallback {
	private final AudioCacheService service;

	SaveCallback(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(final String uri, final CacheStatus status) {
		service.broadcastStatus(uri, status);
	}
}
