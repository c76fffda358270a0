package com.peltavio.fireworks.foguete;

/**
 * States of the audio player. The names travel in STATE_CHANGED broadcasts.
 */
public enum PlayerState {
	Preparing,
	Stopped,
	Playing,
	Paused
}
