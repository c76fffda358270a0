/*
 * Applies the results of Audio45834_PlaylistManager to the activity: a loaded or expanded playlist
 * replaces the activity's playlist, receives the saved modes, is synced into the service and is
 * bound to the list. A playlist that could not be loaded triggers an expansion, and an expansion
 * error hides the refresh progress.
 */
package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio45834 activity;

	/**
	 * Constructor.
	 * @param activity The enclosing activity.
	 */
	public PlaylistManagerReceiver(final Audio45834 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context context, 
			final Intent intent) {
		final String intentAction = intent.getAction();
		if ("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// The service takes the new playlist if it has none or the same
			// one.
			final boolean newPlaylistStarted = 
					((activity.audioService != null) &&
					 ((activity.audioService.getPlaylist() == null) ||
					  activity.audioService.getPlaylist().matches(activity.playlist)));
			// newPlaylistStarted is computed before activity.playlist is replaced, so it compares
			// the service's playlist with the old one.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			// The result is read from the manager's static slot, not from the intent.
			final Playlist loadedPlaylist = Audio45834_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());
				activity.updateModeIndicators();
				// A loaded playlist is saved again and the seek bar is refreshed; auto-hide starts
				// when the service is paused on this playlist.
				activity.savePlaylist();
				if (newPlaylistStarted) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.updateSeekBar();
				if ((activity.audioService != null) &&
						activity.isPlayingPlaylist() &&
						(activity.audioService.getState() == 
						PlayerState.Paused)) {
					activity.startAutoHide();
				}
			}
		} else if ("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
			// Playlist was not saved and will now be created.
			activity.expandPlaylist();
		} else if ("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
			// The service takes the new playlist if it has none or the same
			// one.
			final boolean newPlaylistStarted = 
					((activity.audioService != null) &&
					 ((activity.audioService.getPlaylist() == null) ||
					  activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist loadedPlaylist = Audio45834_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());
				activity.updateModeIndicators();
				if (newPlaylistStarted) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The progress is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
		} else if ("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			final String statusStr = intent.getStringExtra(
					"com.peltavio.fireworks.foguete.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(
						statusStr);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
