package com.peltavio.fireworks.foguete;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands a bound client the service itself.
 */
public final class CacheBinder extends Binder {
	private final Service service;

	CacheBinder(final Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
