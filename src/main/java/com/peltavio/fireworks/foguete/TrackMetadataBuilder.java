/*
 * Each setter stores one tag and returns the builder for chaining. build() passes the stored
 * values to a new TrackMetadata, with null for any tag never set. Setting a tag twice keeps the
 * last value, and each build() call returns a fresh object.
 */
package com.peltavio.fireworks.foguete;

/**
 * Collects tags one by one and builds the TrackMetadata.
 */
final class TrackMetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackMetadataBuilder title(final String title) {
		this.title = title;
		return this;
	}

	TrackMetadataBuilder artist(final String artist) {
		this.artist = artist;
		return this;
	}

	TrackMetadataBuilder album(final String album) {
		this.album = album;
		return this;
	}

	TrackMetadataBuilder year(final String year) {
		this.year = year;
		return this;
	}

	TrackMetadataBuilder duration(final String duration) {
		this.duration = duration;
		return this;
	}

	TrackMetadataBuilder genre(final String genre) {
		this.genre = genre;
		return this;
	}

	TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
