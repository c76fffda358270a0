/*
 * Stand-in for the analytics tracker: the analytics service cannot be had here, so starting the
 * tracker records and sends nothing.
 */
package com.peltavio.fireworks.foguete;

import android.app.Activity;

final class Audio45834AnalyticsTracker {
	private Audio45834AnalyticsTracker() {
	}

	static void start(final Activity activity) {
	}
}
