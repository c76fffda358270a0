/*
 * Builds a progress dialog that spins without a measured bar and cannot be cancelled with the back
 * key.
 */
package com.peltavio.fireworks.foguete;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Creates the app's shared dialogs.
 */
final class DialogFactory {
	private DialogFactory() {
	}

	static ProgressDialog createProgressDialog(final Context context) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
