package com.peltavio.fireworks.foguete;

/**
 * A running metadata load that can be cancelled; its listener then hears nothing.
 */
interface MetadataRequest {
	boolean cancel(boolean mayInterruptIfRunning);
}
