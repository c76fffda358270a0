package com.peltavio.fireworks.foguete;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's player settings.
 */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/**
	 * @return the player type stored under "player_type" in the default preferences, STREAM when
	 * none is.
	 */
	static PlayerType getPlayerType(final Context context) {
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("player_type", PlayerType.STREAM.name()));
	}
}
