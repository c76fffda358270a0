package com.peltavio.fireworks.foguete;

/**
 * The callback of a cache that was loaded from a file: it broadcasts status changes through the
 * loader receiver's service.
 */
final class LoadCallback extends SaveCallback {
	LoadCallback(final AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
