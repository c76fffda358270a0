package com.peltavio.fireworks.foguete;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer and broadcasts its state, position, now playing
 * text, track changes and errors. Clients bind to it through a CacheBinder and send it the play,
 * pause, stop, previous and next actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ACTION = "com.peltavio.fireworks.foguete.audio.action.";
	private static final String BROADCAST = "com.peltavio.fireworks.foguete.broadcast.";
	private static final String EXTRA = "com.peltavio.fireworks.foguete.extra.";

	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerType playerType = PlayerType.STREAM;
	private boolean playFromCache;
	/**
	 * Set when a play request came before any playlist; reset() drops it.
	 */
	private boolean startPending;

	@Override
	public IBinder onBind(final Intent intent) {
		return new CacheBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action = intent.getAction();
		playerType = PlayerType.values()[intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal())];
		if (getPlayAction().equals(action)) {
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		} else if (getPauseAction().equals(action)) {
			pause();
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getPreviousAction().equals(action) && (playlist != null)) {
			playlist.previous();
			skip();
		} else if (getNextAction().equals(action) && (playlist != null) &&
				playlist.next(AdvanceMode.MANUAL)) {
			skip();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Plays the track at the index, or the current one when the index is not valid, or the first
	 * in play order when there is no current one. A paused track is resumed.
	 */
	private void play(final int index) {
		if (playlist == null) {
			startPending = true;
			return;
		}
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		} else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
			playlist.next(AdvanceMode.MANUAL);
		}
		final AudioItem item = playlist.getCurrentItem();
		if ((state == PlayerState.Paused) && AudioItem.isSameItem(item, currentItem)) {
			player.start();
			setState(PlayerState.Playing);
		} else {
			start(item);
		}
	}

	private void start(final AudioItem item) {
		release();
		currentItem = item;
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED")
				.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		if (item == null) {
			setState(PlayerState.Stopped);
			return;
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				final String folder = playlist.getFolder();
				final AssetFileDescriptor afd = getAssets().openFd(
						TextUtils.isEmpty(folder) ? item.getUri() : folder + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				final String cached = new AudioCacheMap().generatePath(item.getUri());
				player.setDataSource((playFromCache && item.isCacheable() && new File(cached).exists()) ?
						cached : item.getUri());
			}
			player.prepareAsync();
			setState(PlayerState.Preparing);
		} catch (IOException | RuntimeException e) {
			fail(e.toString());
		}
	}

	/**
	 * Plays the new current track; while stopped only the cursor moves, and the state is broadcast
	 * again so that clients redraw.
	 */
	private void skip() {
		if (state == PlayerState.Stopped) {
			setState(state);
		} else {
			start(playlist.getCurrentItem());
		}
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		release();
		setState(PlayerState.Stopped);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void fail(final String message) {
		release();
		setState(PlayerState.Stopped);
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
	}

	private void setState(final PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		broadcast(new Intent(BROADCAST + "STATE_CHANGED")
				.putExtra(EXTRA + "STATE", newState.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal()));
	}

	private void broadcast(final Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		mp.start();
		setState(PlayerState.Playing);
	}

	/**
	 * Advances automatically, as the playlist's repeat and shuffle modes say, or stops.
	 */
	@Override
	public void onCompletion(final MediaPlayer mp) {
		if ((playlist != null) && playlist.next(AdvanceMode.AUTOMATIC)) {
			start(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		fail(getString(R.string.error_playing_track, what, extra));
		return true;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Points the playlist's current index at the item being played.
	 */
	void updateQueue() {
		if ((playlist != null) && (currentItem != null)) {
			playlist.setCurrentIndex(playlist.indexOfItem(currentItem));
		}
	}

	void setCurrentIndex(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	boolean hasTrack() {
		return (currentItem != null) && (state != PlayerState.Stopped);
	}

	PlayerState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	private boolean isPrepared() {
		return (player != null) && ((state == PlayerState.Playing) || (state == PlayerState.Paused));
	}

	/**
	 * @return the position in milliseconds, or -1 when no track is prepared.
	 */
	int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	int getCurrentPosition() {
		return getPosition();
	}

	/**
	 * @return the duration in milliseconds, or -1 when no track is prepared.
	 */
	int getDuration() {
		return isPrepared() ? player.getDuration() : -1;
	}

	void seekTo(final int millis) {
		if (isPrepared()) {
			player.seekTo(millis);
			broadcast(new Intent(BROADCAST + "POSITION_CHANGED")
					.putExtra(EXTRA + "SEEK_POSITION", millis));
		}
	}

	void reset() {
		startPending = false;
	}

	/**
	 * @param playFromCache whether a cacheable track is played from its cached file when there is one.
	 */
	void setPlayFromCache(final boolean playFromCache) {
		this.playFromCache = playFromCache;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlaylistMode getPlaylistMode() {
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * @return the current track's title with its artist, album and year, or no_track.
	 */
	String getNowPlayingText() {
		if (currentItem == null) {
			return getString(R.string.no_track);
		}
		final StringBuilder tags = new StringBuilder();
		for (String tag : new String[] {currentItem.getArtist(), currentItem.getAlbum(), currentItem.getYear()}) {
			if (!TextUtils.isEmpty(tag)) {
				tags.append((tags.length() > 0) ? ", " : "").append(tag);
			}
		}
		return (tags.length() > 0) ? currentItem.getTitle() + " (" + tags + ")" : currentItem.getTitle();
	}

	/**
	 * @return whether a play request is waiting for a playlist.
	 */
	boolean shouldStartPlayback() {
		return startPending;
	}

	/**
	 * @return whether a track is playing, so that a newly loaded playlist carries playback on.
	 */
	boolean shouldResumePlayback() {
		return (state == PlayerState.Playing) || (state == PlayerState.Preparing);
	}

	String getPlayAction() {
		return ACTION + "PLAY";
	}

	String getPauseAction() {
		return ACTION + "PAUSE";
	}

	String getStopAction() {
		return ACTION + "STOP";
	}

	String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	String getNextAction() {
		return ACTION + "NEXT";
	}
}
