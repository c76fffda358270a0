package com.peltavio.fireworks.foguete;

import android.app.Activity;

/**
 * The activity's lifecycle steps, handed on to the ad networks. Pause, resume and destroy are
 * the steps they act on; the others do nothing.
 */
final class LifecycleHooks {
	private LifecycleHooks() {
	}

	static void onCreate(final Activity activity) {
	}

	static void onStart(final Activity activity) {
	}

	static void onRestart() {
	}

	static void onResume(final Activity activity) {
		AdFallbackManager.dispatchResume(activity);
	}

	static void beforePause() {
	}

	static void onPause(final Activity activity) {
		AdFallbackManager.dispatchPause(activity);
	}

	static void onStop() {
	}

	static void onBackPressed(final Activity activity) {
	}

	static void onDestroy(final Activity activity) {
		AdFallbackManager.dispatchDestroy(activity);
	}
}
