package com.peltavio.fireworks.foguete;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that AdFallbackManager drives. A network shows no ad unless a subclass overrides
 * these members; the lifecycle hooks do nothing by default.
 */
public abstract class AdNetwork {
	FallbackHandler listener;
	boolean fallbackActive;

	protected boolean isReady() {
		return false;
	}

	protected int getContainerId() {
		return 0;
	}

	public boolean initialize(final Activity activity) {
		return false;
	}

	protected int getLayoutId() {
		return 0;
	}

	protected boolean attach(final View view) {
		return false;
	}

	public View createAdView(final LayoutInflater inflater) {
		return null;
	}

	public boolean show(final Activity activity, final ViewGroup parent, final AdDisplayCallback callback) {
		return false;
	}

	public void onPause(final Activity activity) {
	}

	public void onResume(final Activity activity) {
	}

	public void onDestroy(final Activity activity) {
	}
}
