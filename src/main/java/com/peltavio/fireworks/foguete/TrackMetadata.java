/*
 * Holds six tag strings, readable through package-visible fields or three getters, and offers one
 * shared instance for "no tags".
 */
package com.peltavio.fireworks.foguete;

/**
 * Tags read from an audio file. A tag that the file lacks is null.
 */
final class TrackMetadata {
	/**
	 * This instance uses empty strings, unlike the null tags that a TrackMetadataBuilder leaves
	 * unset.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackMetadata(
			final String title,
			final String artist,
			final String album,
			final String year,
			final String duration,
			final String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	static TrackMetadata empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
