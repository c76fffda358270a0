package com.peltavio.fireworks.foguete;

/**
 * Formats milliseconds as minutes and seconds, "m:ss".
 */
final class TimeFormatter {
	private TimeFormatter() {
	}

	static String format(final int millis) {
		final int seconds = Math.max(millis, 0) / 1000;
		return (seconds / 60) + ":" + ((seconds % 60) < 10 ? "0" : "") + (seconds % 60);
	}
}
