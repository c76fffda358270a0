package com.peltavio.fireworks.foguete;

/**
 * Whether tracks follow the list order or a shuffled order.
 */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
