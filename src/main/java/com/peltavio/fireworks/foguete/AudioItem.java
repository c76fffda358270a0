package com.peltavio.fireworks.foguete;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name inside the playlist folder for an asset, a path
 * for a file, an address for a URL or live stream), title, description and optional tags.
 */
public final class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final AudioSource source;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(
			final String uri,
			final String title,
			final String description,
			final AudioSource source,
			final String artist,
			final String album,
			final String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.source = source;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	/**
	 * @return the track's description, shown under the description heading of the track info.
	 */
	public String getLocation() {
		return description;
	}

	public AudioSource getSource() {
		return source;
	}

	public boolean isAsset() {
		return source == AudioSource.ASSET;
	}

	/**
	 * @return whether the item is a remote file that the audio cache can download.
	 */
	public boolean isCacheable() {
		return source == AudioSource.URL;
	}

	/**
	 * @return whether the now playing text names the URI, as it does for a live stream.
	 */
	public boolean appendsUri() {
		return source.isLiveStream();
	}

	/**
	 * @return whether both items are null, or both have the same source, URI and title.
	 */
	public static boolean isSameItem(final AudioItem a, final AudioItem b) {
		if ((a == null) || (b == null)) {
			return a == b;
		}
		return (a.source == b.source) && a.uri.equals(b.uri) && a.title.equals(b.title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(source.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					AudioSource.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
