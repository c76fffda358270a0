package com.peltavio.fireworks.foguete;

/**
 * The kind of player; its ordinal travels in the PLAYER_TYPE extra.
 */
public enum PlayerType {
	STREAM
}
