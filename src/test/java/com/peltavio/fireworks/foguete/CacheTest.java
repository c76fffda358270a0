/*
 * Robolectric tests for the audio cache service and its file downloader. An AndroidHost creates
 * the services and runs their started intents against a local HTTP server. The server logs each
 * path and Accept header, serves .html as a tiny page and other paths as a fixed audio body, and
 * returns 404 for /missing. It drops /cut after ten bytes and holds /slow until the latch opens.
 * Checks cover files on disk, cache status and the broadcasts the shadow application collected.
 */
package com.peltavio.fireworks.foguete;

import static com.peltavio.fireworks.foguete.AudioCacheService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private static final String X = "com.peltavio.fireworks.foguete.extra.";
	private static final String AC = "com.peltavio.fireworks.foguete.AudioCache.broadcast.";
	/**
	 * setUp refills it from a Random seeded with 7, so every test sees the same 20000 bytes.
	 */
	private static final byte[] BODY = new byte[20000];
	/**
	 * Server handler threads add to it while the test thread reads it, and a copy-on-write list
	 * allows both without locking.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Keeps /slow responses stalled after their first ten bytes until the test or tearDown counts
	 * it down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private AndroidHost host;
	private Application app;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(BODY);
		host = new AndroidHost();
		app = host.app;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			final String path = ex.getRequestURI().getPath();
			requests.add(path + " " + ex.getRequestHeaders().getFirst("Accept"));
			final boolean html = path.endsWith(".html");
			ex.getResponseHeaders().add("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
			if (path.startsWith("/missing")) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			final byte[] body = html ? "<html></html>".getBytes() : BODY;
			ex.sendResponseHeaders(200, body.length);
			final OutputStream out = ex.getResponseBody();
			// Ten bytes are sent and flushed before any /cut or /slow handling, so the client is
			// already receiving when the connection is cut or stalled.
			out.write(body, 0, 10);
			out.flush();
			if (path.startsWith("/cut")) {
				throw new IOException("connection cut");
			}
			try {
				if (path.startsWith("/slow")) {
					release.await(30, TimeUnit.SECONDS);
				}
				out.write(body, 10, body.length - 10);
				out.close();
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Opening the latch frees any handler still held on a /slow path before the server stops.
		release.countDown();
		server.stop(0);
	}

	private String url(final String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private Intent action(final String action, final String uri) {
		return new Intent(action, null, app, AudioCacheService.class).putExtra(X + "FROM_URI", uri);
	}

	private Intent fetch(final String uri, final String to) {
		return new Intent(app, FileDownloader.class).putExtra(X + "FROM_URI", uri).putExtra(X + "TO_PATH", to);
	}

	private List<Intent> sent(final String action) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
				.collect(Collectors.toList());
	}

	/**
	 * Polls every 10 ms and fails with "timed out" after 30 seconds, for work that runs on real
	 * threads outside the main looper.
	 */
	private static void await(final BooleanSupplier done) throws InterruptedException {
		for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.nanoTime() < end);
		}
	}

	@Test
	public void downloadActionCachesTheFileOnce() throws Exception {
		final AudioCacheService cache = host.service(AudioCacheService.class);
		final String uri = url("/track/boom.mp3");
		// AUTOPLAY is set only on this first request, and the DOWNLOADED broadcast must carry it
		// back.
		host.deliver(action(ACTION_DOWNLOAD, uri).putExtra(X + "AUTOPLAY", true));
		host.settle();
		final File file = new File(cache.getFilePath(uri));
		assertEquals(new File(cache.getCacheFolder()), file.getParentFile());
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertEquals(List.of("/track/boom.mp3 audio/*"), requests);
		assertTrue(cache.isCached(uri));
		final Intent done = sent(AC + "DOWNLOADED").get(0);
		assertEquals(uri, done.getStringExtra(X + "FROM_URI"));
		assertEquals(file.getAbsolutePath(), done.getStringExtra(X + "TO_PATH"));
		assertTrue(done.getBooleanExtra(X + "AUTOPLAY", false));

		// The repeated download must be answered from the cache without a second HTTP request.
		host.deliver(action(ACTION_DOWNLOAD, uri));
		host.settle();
		assertEquals(file.getPath(), sent(AC + "ALREADY_IN_CACHE").get(0).getStringExtra(X + "TO_PATH"));
		assertEquals(1, requests.size());
		// Status changes for this URI across both requests show no second QUEUED or DOWNLOADING.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED", "READY"), sent(AC + "STATUS_CHANGE").stream()
				.filter(i -> uri.equals(i.getStringExtra(X + "FILE"))).map(i -> i.getStringExtra(X + "STATUS"))
				.collect(Collectors.toList()));

		assertTrue(cache.playCached(uri));
		host.settle();
		final Intent play = sent(AC + "DOWNLOADED").get(1);
		assertEquals(file.getPath(), play.getStringExtra(X + "TO_PATH"));
		assertTrue(play.getBooleanExtra(X + "AUTOPLAY", false));
		// Once the file is deleted outside the cache, playCached must notice and drop the entry.
		assertTrue(file.delete());
		cache.playCached(uri);
		assertFalse(cache.isCached(uri));
	}

	@Test
	public void refusedOrCutAnswerLeavesNoFile() throws Exception {
		final AudioCacheService cache = host.service(AudioCacheService.class);
		// The .html answer is refused for its content type, and /cut fails partway through. Both
		// must end in ERROR with no file left.
		for (String path : List.of("/page.html", "/cut.mp3")) {
			final String uri = url(path);
			assertTrue(cache.download(uri, false, false));
			host.settle();
			assertEquals(CacheStatus.ERROR, cache.getStatus(uri));
			assertFalse(cache.isCached(uri));
			assertFalse(new File(cache.getFilePath(uri)).exists());
			final List<Intent> errors = sent(AC + "ERROR");
			assertEquals(uri, errors.get(errors.size() - 1).getStringExtra(X + "FILE"));
		}
		// Only the first error's message is checked, the one for the refused content type.
		assertEquals("Unacceptable content-type.", sent(AC + "ERROR").get(0).getStringExtra(X + "ERROR_MESSAGE"));
		assertEquals(2, sent(AC + "ERROR").size());
		assertTrue(sent(AC + "DOWNLOADED").isEmpty());
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception {
		final AudioCacheService cache = host.service(AudioCacheService.class);
		final FileDownloader downloader = host.service(FileDownloader.class);
		final String uri = url("/slow.mp3");
		// host.deliver would idle the downloader's looper and so wait out the stalled body.
		// Starting the services directly lets the download run on the worker thread while the test
		// goes on.
		cache.onStartCommand(action(ACTION_DOWNLOAD, uri), 0, 1);
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		final File file = new File(cache.getFilePath(uri));
		// Bytes in the file show the download is under way before the cancel is sent.
		await(() -> file.length() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheStatus.DOWNLOADING, cache.getStatus(uri));

		final String next = url("/next.mp3");
		// A second download is queued behind the stalled one to show that cancelling one URI
		// leaves the other intact.
		cache.onStartCommand(action(ACTION_DOWNLOAD, next), 0, 2);
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// cancelDownload starts the downloader with ACTION_CANCEL, and the test hands that intent
		// over itself.
		cache.cancelDownload(uri);
		final Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
		downloader.onStartCommand(cancel, 0, 3);
		// Releasing the server lets the stalled response end, so the worker can move on to the
		// queued download.
		release.countDown();
		final Looper worker = ReflectionHelpers.getField(downloader, "mServiceLooper");
		await(() -> shadowOf(worker).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		// The cancelled download counts as neither an error nor a completion.
		assertTrue(sent(AC + "ERROR").isEmpty());
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(next));
		assertArrayEquals(BODY, Files.readAllBytes(new File(cache.getFilePath(next)).toPath()));
		assertEquals(List.of(next), sent(AC + "DOWNLOADED").stream().map(i -> i.getStringExtra(X + "FROM_URI"))
				.collect(Collectors.toList()));
	}

	@Test
	public void downloadOfAFirstRunIsCachedOnTheNextStart() throws Exception {
		final String uri = url("/kept.mp3");
		final ActivityController<Audio45834> first = Robolectric.buildActivity(Audio45834.class).setup();
		host.settle();
		assertFalse(app.getFileStreamPath("Audio45834_cache.dat").exists());
		assertTrue(first.get().audioCacheService.download(uri, false, false));
		host.settle();
		// Destroying the activity and the cache service ends the first run, and the file they
		// leave must carry the entry to the next start.
		first.pause().stop().destroy();
		host.service(AudioCacheService.class).onDestroy();
		host.settle();

		// A new host brings fresh service instances and resets the playlist manager's static
		// fields, so only the saved file links the two runs.
		host = new AndroidHost();
		final AudioCacheService cache = Robolectric.buildActivity(Audio45834.class).setup().get().audioCacheService;
		host.settle();
		assertSame(host.service(AudioCacheService.class), cache);
		assertTrue(cache.isCached(uri));
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(uri));

		// A file that is not a serialized cache must produce exactly one ERROR and leave the
		// loaded entries untouched.
		try (OutputStream out = app.openFileOutput("bad.dat", 0)) {
			out.write("not a cache".getBytes());
		}
		host.deliver(new Intent(ACTION_LOAD_CACHE, null, app, AudioCacheService.class).putExtra(X + "FILENAME", "bad.dat"));
		host.settle();
		assertEquals(1, sent(AC + "ERROR").size());
		assertTrue(cache.isCached(uri));
	}

	@Test
	public void activityLoadsItsCacheAndDeleteClearsTheEntry() throws Exception {
		final String uri = url("/saved.mp3");
		final File file = new File(host.service(AudioCacheService.class).getCacheFolder(), "saved.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), BODY);
		// The cache file is written by hand as a serialized map from URI to CacheItem, which the
		// activity must read when it starts.
		final CacheItem item = new CacheItem();
		item.filePath = file.getPath();
		item.downloaded = true;
		item.status = CacheStatus.DOWNLOADED;
		try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("Audio45834_cache.dat", 0))) {
			// Copying into a HashMap makes the stored object a HashMap rather than the immutable
			// type Map.of returns.
			out.writeObject(new HashMap<>(Map.of(uri, item)));
		}
		final Audio45834 activity = Robolectric.buildActivity(Audio45834.class).setup().get();
		host.settle();
		assertSame(host.service(AudioCacheService.class), activity.audioCacheService);
		assertTrue(activity.isCached(uri));
		assertEquals(CacheStatus.DOWNLOADED, activity.audioCacheService.getStatus(uri));

		// Deleting must remove the file and the entry as seen by both the activity and the
		// service, then report both URI and path in DELETED.
		host.deliver(action(ACTION_DELETE, uri));
		host.settle();
		assertFalse(file.exists());
		assertFalse(activity.isCached(uri));
		assertFalse(activity.audioCacheService.isCached(uri));
		assertEquals(CacheStatus.NONE, activity.audioCacheService.getStatus(uri));
		final Intent deleted = sent(AC + "DELETED").get(0);
		assertEquals(uri, deleted.getStringExtra(X + "FROM_URI"));
		assertEquals(file.getPath(), deleted.getStringExtra(X + "TO_PATH"));
	}

	@Test
	public void fileDownloaderOnItsOwn() throws Exception {
		final File dir = new File(app.getFilesDir(), "dl");
		dir.mkdirs();
		// TO_PATH names a folder here, so the file takes its name from the URL.
		host.deliver(fetch(url("/tune.ogg"), dir.getPath()).putExtra(X + "ACCEPT_HEADER", "audio/*"));
		final File tune = new File(dir, "tune.ogg");
		assertArrayEquals(BODY, Files.readAllBytes(tune.toPath()));
		assertEquals(List.of("/tune.ogg audio/*"), requests);
		assertEquals(tune.getAbsolutePath(), sent(FileDownloader.BROADCAST_ACTION_DOWNLOADED).get(0)
				.getStringExtra(X + "TO_PATH"));
		final List<Intent> progress = sent(FileDownloader.BROADCAST_ACTION_PROGRESS);
		// The last progress broadcast reports the whole 20000-byte body as both done and total.
		assertEquals(BODY.length, progress.get(progress.size() - 1).getLongExtra(X + "PROGRESS_BYTES", 0));
		assertEquals(BODY.length, progress.get(progress.size() - 1).getLongExtra(X + "TOTAL_BYTES", 0));

		final File kept = new File(dir, "kept.mp3");
		Files.write(kept.toPath(), "old".getBytes());
		// With OVERWRITE false and the file present, no request is made and the old content stays,
		// yet DOWNLOADED is still broadcast.
		host.deliver(fetch(url("/kept.mp3"), kept.getPath()).putExtra(X + "OVERWRITE", false));
		assertEquals("old", Files.readString(kept.toPath()));
		assertEquals(1, requests.size());
		assertEquals(2, sent(FileDownloader.BROADCAST_ACTION_DOWNLOADED).size());

		// A 404 produces an ERROR whose message names the status code, creates no file and adds no
		// DOWNLOADED.
		host.deliver(fetch(url("/missing.mp3"), dir.getPath()));
		assertTrue(sent(FileDownloader.BROADCAST_ACTION_ERROR).get(0).getStringExtra(X + "ERROR_MESSAGE").contains("404"));
		assertFalse(new File(dir, "missing.mp3").exists());
		assertEquals(2, sent(FileDownloader.BROADCAST_ACTION_DOWNLOADED).size());
	}
}
