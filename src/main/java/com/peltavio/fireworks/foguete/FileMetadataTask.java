package com.peltavio.fireworks.foguete;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Reads the tags of a file by its path, through a MetadataLoader on the opened file. A file that
 * cannot be opened gives empty metadata.
 */
final class FileMetadataTask implements MetadataRequest {
	private final MetadataListener listener;
	private final MetadataLoader loader;

	FileMetadataTask(final MetadataListener listener) {
		this.listener = listener;
		this.loader = new MetadataLoader(listener);
	}

	void execute(final String path) {
		final File file = new File(path);
		try {
			loader.execute(new AssetFileDescriptor(
					ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
					0, file.length()));
		} catch (FileNotFoundException e) {
			listener.onMetadataLoaded(TrackMetadata.empty());
		}
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		return loader.cancel(mayInterruptIfRunning);
	}
}
