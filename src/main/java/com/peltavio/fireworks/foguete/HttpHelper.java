package com.peltavio.fireworks.foguete;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for downloads and status pages.
 */
final class HttpHelper {
	private HttpHelper() {
	}

	/**
	 * Opens a connection with the given Accept and User-Agent headers (each left out when null)
	 * and timeouts in milliseconds.
	 */
	static HttpURLConnection openConnection(
			final String url,
			final String acceptHeader,
			final String userAgent,
			final int connectTimeout,
			final int readTimeout) throws IOException {
		final HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		if (acceptHeader != null) {
			conn.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		return conn;
	}

	/**
	 * @return whether the answer's MIME type, without parameters, is one of the given types.
	 */
	static boolean isUnacceptableContentType(
			final HttpURLConnection conn,
			final Collection<String> mimeTypes) {
		final String contentType = conn.getContentType();
		return (contentType != null) &&
				mimeTypes.contains(contentType.split(";")[0].trim().toLowerCase(Locale.US));
	}

	/**
	 * Writes the answer's body to the file, broadcasting the progress after each block. A
	 * cancelled task stops the transfer; a cancelled, failed or short transfer leaves no file.
	 *
	 * @throws IOException on an HTTP error status or a failed or short transfer.
	 */
	static void saveToFile(
			final HttpURLConnection conn,
			final File destination,
			final DownloadTask task) throws IOException {
		final int code = conn.getResponseCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		final long total = conn.getContentLength();
		final InputStream in = conn.getInputStream();
		final OutputStream out = new FileOutputStream(destination);
		long done = 0;
		boolean complete = false;
		try {
			final byte[] buffer = new byte[8192];
			for (int n; !task.cancelled && ((n = in.read(buffer)) != -1);) {
				out.write(buffer, 0, n);
				done += n;
				task.fileDownloader.broadcastProgress(task.sourceUri, done, total);
			}
			complete = !task.cancelled && (total < 0 || done == total);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
			if (!complete) {
				destination.delete();
			}
		}
		if (!task.cancelled && !complete) {
			throw new IOException("Transfer ended after " + done + " of " + total + " bytes");
		}
	}
}
