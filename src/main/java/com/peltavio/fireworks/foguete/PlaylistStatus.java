package com.peltavio.fireworks.foguete;

/**
 * What the playlist manager is doing or last did. The names travel in the STATUS extra.
 */
public enum PlaylistStatus {
	NONE,
	LOADING,
	LOADED,
	NOT_LOADED,
	EXPANDING,
	EXPANDED,
	SAVING,
	SAVED,
	ERROR_LOADING,
	ERROR_EXPANDING,
	ERROR_SAVING
}
