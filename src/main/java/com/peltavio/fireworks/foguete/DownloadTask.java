package com.peltavio.fireworks.foguete;

/**
 * One download of FileDownloader; setting cancelled stops its transfer.
 */
final class DownloadTask {
	final FileDownloader fileDownloader;
	final String sourceUri;
	volatile boolean cancelled;

	DownloadTask(final FileDownloader fileDownloader, final String sourceUri) {
		this.fileDownloader = fileDownloader;
		this.sourceUri = sourceUri;
	}
}
