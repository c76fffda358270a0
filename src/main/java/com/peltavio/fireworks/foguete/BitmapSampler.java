package com.peltavio.fireworks.foguete;

import android.graphics.BitmapFactory;

/**
 * Chooses how much to shrink a bitmap while decoding it.
 */
final class BitmapSampler {
	private BitmapSampler() {
	}

	/**
	 * @return the smallest power of two that, dividing the bounds in options, brings both within
	 * maxWidth and maxHeight.
	 */
	static int calculateInSampleSize(
			final BitmapFactory.Options options,
			final int maxWidth,
			final int maxHeight) {
		int inSampleSize = 1;
		while ((options.outWidth / inSampleSize > maxWidth) ||
				(options.outHeight / inSampleSize > maxHeight)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
