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
	private final MetadataLoader loader;

	FileMetadataTask(final MetadataListener listener) {
		this.loader = new MetadataLoader(listener);
	}

	void execute(final String path) {
		final File file = new File(path);
		try {
			loader.execute(new AssetFileDescriptor(
					ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
					0, file.length()));
		} catch (FileNotFoundException e) {
			// The loader turns a null descriptor into empty metadata and delivers it later, as the
			// caller expects: a listener called at once would run before the progress dialog shows.
			loader.execute((AssetFileDescriptor)null);
		}
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		return loader.cancel(mayInterruptIfRunning);
	}
}
