package com.peltavio.fireworks.foguete;

/**
 * What happens when a track ends: stop after the last track, repeat the track, or wrap around.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
