package com.peltavio.fireworks.foguete;

/**
 * Receives the tags that a metadata task read.
 */
interface MetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
