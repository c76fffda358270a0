/*
 * Updates the title, seek bar, play and pause buttons and auto-hide timer of Audio45834 from
 * AudioService broadcasts; the activity registers this receiver in onStart. Each broadcast is
 * ignored unless the service holds the activity's playlist. State changes also redraw the list so
 * the playing row is shown correctly.
 */
package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles audio service events.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio45834 activity;
	
	public AudioServiceReceiver(
			final Audio45834 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context context, 
			final Intent intent) {
		final String intentAction = intent.getAction();
		if (this.activity.isPlayingPlaylist()) {
			if ("com.peltavio.fireworks.foguete.broadcast.STATE_CHANGED".equals(intentAction)) {
				// The state extra is the name of a PlayerState constant and must match it exactly
				// for valueOf.
				final String stateStr = intent.getStringExtra("com.peltavio.fireworks.foguete.extra.STATE");
				final PlayerState stateEnum = 
						PlayerState.valueOf(stateStr);
				switch (stateEnum) {
					case Preparing:
						// Preparing shows the pause button, cancels auto-hide and resets the seek
						// bar to zero for the new track.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopAutoHide();
						
						// Prepare the seekbar for session.
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopAutoHide();
						
						// Clear the status text unless it shows that there
						// is no track.
						if (activity.statusText != null && 
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopAutoHide();
						break;
					// Paused starts auto-hide; Preparing, Stopped and Playing stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startAutoHide();
						break;
					default:
						break;
				}
				final BaseAdapter adapter =
						(BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					// Clicked song may have changed.
					adapter.notifyDataSetChanged();
				}
			} else if ("com.peltavio.fireworks.foguete.broadcast.POSITION_CHANGED".equals(intentAction)) {
				// Position updates move the bar and the time label only when the bar has been
				// found.
				if (activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra(
							"com.peltavio.fireworks.foguete.extra.SEEK_POSITION", 
							0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(
							TimeFormatter.format(seekPosition));
				}
			} else if ("com.peltavio.fireworks.foguete.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				// Show the new title.
				final String playerText = intent.getStringExtra(
						"com.peltavio.fireworks.foguete.extra.NOW_PLAYING_TEXT");
				final String finalText;
				// Empty text shows the no-track string. Example: a non-empty text that arrives
				// while the service is stopped, and while the status is not the no-track text,
				// gives an empty title.
				if ((playerText == null) || (playerText.length() == 0)) {
					finalText = activity.getString(R.string.no_track);
				} else {
					
					// A stopped player clears the text unless it shows that
					// there is no track.
					if (!((activity.audioService != null) &&  
							(activity.audioService.getState() == PlayerState.Stopped) &&
							(activity.statusText != null) && 
							!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					    finalText = playerText;
					} else {
						finalText = "";				
					}
				}
				activity.setTrackTitle(finalText);
			} else if ("com.peltavio.fireworks.foguete.broadcast.TRACK_CHANGED".equals(intentAction)) {
			} else if ("com.peltavio.fireworks.foguete.broadcast.ERROR".equals(intentAction)) {
				
				// Display the message.
				final String message =
						intent.getStringExtra("com.peltavio.fireworks.foguete.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);					
				}
			}
		}
	}

}
