package com.peltavio.fireworks.foguete;

import android.view.View;

/**
 * View helpers.
 */
final class Views {
	private Views() {
	}

	/**
	 * @return the view with the id inside the given view, or null.
	 */
	static View findById(final View view, final int id) {
		return view.findViewById(id);
	}
}
