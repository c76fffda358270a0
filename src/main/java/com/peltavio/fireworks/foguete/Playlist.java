package com.peltavio.fireworks.foguete;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of audio items with a current track, a play order for shuffle, and the repeat,
 * playlist and player states. Track files of assets are opened as getFolder() + "/" + URI.
 */
public final class Playlist {
	private final String folder;
	private final String className;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * The play order in shuffle mode, as item indexes.
	 */
	private final List<Integer> order = new ArrayList<Integer>();
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(final String folder, final String className) {
		this.folder = folder;
		this.className = className;
	}

	/**
	 * @return whether the app ships track arrays that the playlist manager can expand.
	 */
	static boolean isExpandable(final Context context) {
		return context.getResources().getStringArray(R.array.Audio45834_track_files).length > 0;
	}

	/**
	 * Waits until no playlist is being filled on another thread, such as the playlist manager's.
	 */
	static synchronized void sync() {
	}

	/**
	 * Replaces the items with the tracks of the four arrays: file names, titles, descriptions and
	 * AudioSource names. In shuffle mode the new play order is shuffled.
	 */
	void fill(
			final Resources resources,
			final int filesId,
			final int titlesId,
			final int descriptionsId,
			final int typesId) {
		final String[] files = resources.getStringArray(filesId);
		final String[] titles = resources.getStringArray(titlesId);
		final String[] descriptions = resources.getStringArray(descriptionsId);
		final String[] types = resources.getStringArray(typesId);
		synchronized (Playlist.class) {
			items.clear();
			order.clear();
			currentIndex = -1;
			for (int i = 0; i < files.length; ++i) {
				add(new AudioItem(files[i], titles[i], descriptions[i],
						AudioSource.valueOf(types[i]), "", "", ""));
			}
			if (playlistMode == PlaylistMode.SHUFFLE) {
				shuffle();
			}
		}
	}

	void add(final AudioItem item) {
		order.add(items.size());
		items.add(item);
	}

	public String getFolder() {
		return folder;
	}

	String getClassName() {
		return className;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(final int index) {
		return (index >= 0) && (index < items.size());
	}

	public AudioItem getItem(final int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * @return the cache key of the item at the index, its URI.
	 */
	public String getEntry(final int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(final int index) {
		if (isValidIndex(index)) {
			currentIndex = index;
		}
	}

	public boolean isCurrentIndex(final int index) {
		return (index != -1) && (index == currentIndex);
	}

	/**
	 * @return whether the other playlist comes from the same folder for the same owner class.
	 */
	public boolean matches(final Playlist other) {
		return (other != null) && TextUtils.equals(folder, other.folder) &&
				TextUtils.equals(className, other.className);
	}

	/**
	 * @return whether the other playlist matches this one and holds the same items.
	 */
	public boolean isSameAs(final Playlist other) {
		if (!matches(other) || (other.size() != size())) {
			return false;
		}
		for (AudioItem item : items) {
			if (other.indexOfItem(item) == -1) {
				return false;
			}
		}
		return true;
	}

	public boolean isIdentical(final Object other) {
		return this == other;
	}

	public boolean hasSameOrder(final Playlist other) {
		return (other != null) && order.equals(other.order);
	}

	public int indexOfItem(final AudioItem item) {
		for (int i = 0; i < items.size(); ++i) {
			if (AudioItem.isSameItem(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(final String uri) {
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gives the play order used in shuffle mode a new random order.
	 */
	public void shuffle() {
		Collections.shuffle(order);
	}

	/**
	 * Moves to the next track in play order. A manual step always wraps around; an automatic one
	 * repeats the track in ONE_TRACK mode and wraps only in ALL_TRACKS mode.
	 *
	 * @return false when an automatic step has passed the last track, or there is none.
	 */
	public boolean next(final AdvanceMode mode) {
		if (items.isEmpty()) {
			return false;
		}
		if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) &&
				isValidIndex(currentIndex)) {
			return true;
		}
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode != RepeatMode.ALL_TRACKS)) {
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order, wrapping from the first to the last.
	 */
	public void previous() {
		if (!items.isEmpty()) {
			final int position = positionOf(currentIndex) - 1;
			currentIndex = indexAt(position < 0 ? items.size() - 1 : position);
		}
	}

	private int positionOf(final int index) {
		return (playlistMode == PlaylistMode.SHUFFLE) ? order.indexOf(index) : index;
	}

	private int indexAt(final int position) {
		return (playlistMode == PlaylistMode.SHUFFLE) ? order.get(position) : position;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * Switching into shuffle mode shuffles the play order.
	 */
	public void setPlaylistMode(final PlaylistMode playlistMode) {
		if ((playlistMode == PlaylistMode.SHUFFLE) && (this.playlistMode != PlaylistMode.SHUFFLE)) {
			shuffle();
		}
		this.playlistMode = playlistMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(final PlayerState playerState) {
		this.playerState = playerState;
	}
}
