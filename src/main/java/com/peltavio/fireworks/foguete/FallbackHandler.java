package com.peltavio.fireworks.foguete;

import android.view.View;

/**
 * Picks the next ad network when one fails to show an ad.
 */
interface FallbackHandler {
	void resetFallbackIndex();

	void showNextFallbackNetwork(View adView);
}
