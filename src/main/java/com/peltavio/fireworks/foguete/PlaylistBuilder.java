/*
 * Collects the settings for a Playlist through chained setters and creates it in build(), which
 * applies the playlist and repeat modes and fills the playlist from four resource arrays only for
 * automatic loading. The setters only store values, so they may be called in any order before
 * build().
 */
package com.peltavio.fireworks.foguete;

import android.content.Context;

/**
 * Builds a playlist for an asset folder with the given modes. With LoadMode.AUTOMATIC the
 * playlist is filled from the shipped track arrays.
 */
final class PlaylistBuilder {
	private Context context;
	private String assetPath;
	private LoadMode loadMode;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String className;

	PlaylistBuilder(final Context context) {
		this.context = context;
	}

	PlaylistBuilder setContext(final Context context) {
		this.context = context;
		return this;
	}

	PlaylistBuilder setAssetPath(final String assetPath) {
		this.assetPath = assetPath;
		return this;
	}

	PlaylistBuilder setLoadMode(final LoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	PlaylistBuilder setPlaylistMode(final PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setClassName(final String className) {
		this.className = className;
		return this;
	}

	Playlist build() {
		final Playlist playlist = new Playlist(assetPath, className);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		// Any other load mode leaves the playlist as constructed and unfilled, including a null
		// one when setLoadMode was never called.
		if (loadMode == LoadMode.AUTOMATIC) {
			playlist.fill(context.getResources(), R.array.Audio45834_track_files,
					R.array.Audio45834_track_titles, R.array.Audio45834_track_descriptions,
					R.array.Audio45834_track_types);
		}
		return playlist;
	}
}
