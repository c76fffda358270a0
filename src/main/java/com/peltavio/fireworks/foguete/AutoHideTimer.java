package com.peltavio.fireworks.foguete;

import android.os.Handler;

/**
 * Runs a toggle task every delayMillis while running, so the toggled view blinks. startAutoHide
 * and stopAutoHide in Audio45834 post and remove the task.
 */
final class AutoHideTimer {
	final Handler handler = new Handler();
	final long delayMillis = 500L;
	final Runnable task;
	boolean running;

	AutoHideTimer(final Runnable toggle) {
		task = new Runnable() {
			@Override
			public void run() {
				toggle.run();
				handler.postDelayed(this, delayMillis);
			}
		};
	}
}
