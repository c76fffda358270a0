package com.peltavio.fireworks.foguete;

/**
 * Parses what a stream server tells about its stream. Its status page (/7.html) holds one
 * comma-separated line: current listeners, status, peak, max, unique listeners, bitrate and song
 * title, which may itself hold commas.
 */
final class StreamInfoParser {
	private StreamInfoParser() {
	}

	/**
	 * @return the status on the page, or StreamStatus.empty() when the page holds none.
	 */
	static StreamStatus parseStatus(final String page) {
		final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return StreamStatus.empty();
		}
		try {
			return new StreamStatus(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return StreamStatus.empty();
		}
	}
}
