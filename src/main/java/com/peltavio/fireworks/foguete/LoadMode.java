package com.peltavio.fireworks.foguete;

/**
 * How a built playlist gets its tracks. AUTOMATIC fills it from the shipped track arrays.
 */
public enum LoadMode {
	AUTOMATIC
}
