package com.peltavio.fireworks.foguete;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks in the background that a cached file holds data to play, then tells its listener.
 */
final class PlayCacheTask extends AsyncTask<String, Void, Boolean> {
	private final PlaybackListener listener;

	PlayCacheTask(final PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		return new File(paths[0]).length() > 0;
	}

	@Override
	protected void onPostExecute(final Boolean playable) {
		listener.onChecked(playable);
	}
}
