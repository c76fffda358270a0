package com.peltavio.fireworks.foguete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Gives the drawables of a named theme.
 */
final class ThemeApplier {
	/**
	 * @return the action bar background of the theme: a plain dark one for "classic", else null
	 * to keep the platform's.
	 */
	Drawable getActionBarBackground(final Context context, final String themeName) {
		return "classic".equals(themeName) ? new ColorDrawable(Color.rgb(0x22, 0x22, 0x22)) : null;
	}
}
