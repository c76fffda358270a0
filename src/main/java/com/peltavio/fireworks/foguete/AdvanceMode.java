package com.peltavio.fireworks.foguete;

/**
 * Tells a step that the user asked for from one that follows the end of a track.
 */
public enum AdvanceMode {
	MANUAL,
	AUTOMATIC
}
