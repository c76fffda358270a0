package com.peltavio.fireworks.foguete;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads a live stream's status from its server's status page (/7.html) in the background and
 * passes it to the listener unless cancelled. A server that cannot be read gives
 * StreamStatus.empty().
 */
final class StreamMetadataTask extends AsyncTask<String, Void, StreamStatus> implements MetadataRequest {
	private final StreamStatusListener listener;

	StreamMetadataTask(final StreamStatusListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamStatus doInBackground(final String... uris) {
		try {
			final HttpURLConnection conn = HttpHelper.openConnection(
					new URL(new URL(uris[0]), "/7.html").toString(), "text/html", "Mozilla/5.0", 10000, 10000);
			try {
				final InputStream in = conn.getInputStream();
				final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return StreamInfoParser.parseStatus(scanner.hasNext() ? scanner.next() : "");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return StreamStatus.empty();
		}
	}

	@Override
	protected void onPostExecute(final StreamStatus status) {
		if (!isCancelled()) {
			listener.onStreamStatus(status);
		}
	}
}
