/*
 * Robolectric tests for the activity's track-info dialog, share actions and options menu. Each
 * test sets up tags, a playlist file, preferences or a local HTTP server, then calls start(). It
 * then drives the UI through helpers that open a row's context menu, pick an options item or close
 * the dialog. Each helper calls host.settle() before it returns, so the assertions read the
 * settled dialog, toast or intent. AsyncTask work can be held with an overridden executor, which
 * lets a test rotate or cancel while the info is still loading.
 */
package com.peltavio.fireworks.foguete;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private static final String FOLDER = "Audio45834/playlist_382344_416246_45834";
	/**
	 * Positions of items in the row context-menu dialog, passed to clickOnItem.
	 */
	private static final int TRACK_INFO = 0, SHARE = 1;
	/**
	 * Stream stats lines are joined with the platform separator, so expected strings use it too.
	 */
	private static final String NL = System.lineSeparator();
	private AndroidHost host;
	private Audio45834 activity;
	private ActivityController<Audio45834> controller;

	private void start() throws Exception {
		host = new AndroidHost();
		// setup() drives the activity through create, start, resume and visible, so the list and
		// menu exist on return.
		controller = Robolectric.buildActivity(Audio45834.class).setup();
		activity = controller.get();
		host.settle();
	}

	/** Saves a playlist file of items given as uri, title, source triples. */
	private static void savePlaylist(final String... f) throws Exception {
		final StringBuilder items = new StringBuilder();
		for (int i = 0; i < f.length; i += 3) {
			// A comma goes before every item but the first, so two triples give "{...},{...}".
			items.append(i == 0 ? "" : ",").append("{\"uri\":\"" + f[i] + "\",\"title\":\"" + f[i + 1]
					+ "\",\"description\":\"Desc\",\"source\":\"" + f[i + 2] + "\",\"artist\":\"\",\"album\":\"\",\"year\":\"\"}");
		}
		// Tests call this before start(), because the rows are checked straight after the activity
		// is created.
		Files.writeString(RuntimeEnvironment.getApplication().getFileStreamPath("Audio45834_playlist.json").toPath(),
				"{\"folder\":\"" + FOLDER + "\",\"className\":\"" + Audio45834.class.getName()
				+ "\",\"currentIndex\":-1,\"items\":[" + items + "]}");
	}

	private void contextItem(final int row, final int index) throws Exception {
		final ListView list = activity.getListView();
		// The list has no child views until it is measured and laid out, so getChildAt(row) would
		// return null without these two calls.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(index);
		host.settle();
	}

	/** @return the fields of the shown dialog 2: title, artist, album, year, stream stats, description; null when hidden. */
	private List<String> shownInfo() {
		// getShownDialogs keeps every dialog ever shown, including closed ones and repeats, so
		// only distinct dialogs still showing are counted, and exactly one must remain.
		final List<Dialog> showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().toList();
		assertEquals(1, showing.size());
		final Dialog dialog = showing.get(0);
		final List<String> shown = new ArrayList<>();
		for (int id : new int[] {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text,
				R.id.shoutcast_text, R.id.description_text}) {
			final TextView view = dialog.findViewById(id);
			// A hidden field yields null, so an untagged track gives nulls for artist, album and
			// year.
			shown.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : null);
		}
		return shown;
	}

	private void closeInfo() throws Exception {
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The dialog must be gone and the activity's flag cleared before another dialog is opened.
		assertFalse(activity.showingTrackInfo);
	}

	private String sharedText() {
		// getNextStartedActivity consumes the intent, so consecutive calls read successive shares.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	private void option(final int id) throws Exception {
		// Selects the options item by id without opening the menu panel.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		host.settle();
	}

	private static void tagFirstTrack() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// The key pairs a fixed prefix with the asset's start offset, so the three tags match only
		// a source at that offset.
		final DataSource source = DataSource.toDataSource("asset@" + app.getAssets().openFd(FOLDER + "/track1.wav").getStartOffset());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pyro Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Night Sky");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
	}

	@Test
	public void trackInfoShowsTagsOfShippedTrackAndOkClosesIt() throws Exception {
		tagFirstTrack();
		start();
		contextItem(0, TRACK_INFO);
		assertEquals(Arrays.asList("Rocket Launch", "Pyro Band", "Night Sky", "2012", null,
				"A rocket rising into the sky."), shownInfo());
		closeInfo();
	}

	@Test
	public void rotationKeepsOpenTrackInfoAndItsScroll() throws Exception {
		tagFirstTrack();
		start();
		contextItem(0, TRACK_INFO);
		final List<String> info = shownInfo();
		// The scroll of 7 must survive recreate() along with the fields.
		ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).scrollTo(0, 7);
		activity = controller.recreate().get();
		host.settle();
		assertEquals(info, shownInfo());
		assertEquals(7, ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getScrollY());
	}

	@Test
	public void rotationWhileLoadingShippedTrackInfoShowsItsTags() throws Exception {
		tagFirstTrack();
		start();
		final List<Runnable> held = new ArrayList<>();
		// Loading work is queued instead of run, so the rotation below happens mid-load.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		contextItem(0, TRACK_INFO);
		activity = controller.recreate().get();
		// The direct executor is restored first, so any task the held work starts also runs at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		held.forEach(Runnable::run);
		host.settle();
		assertEquals(Arrays.asList("Rocket Launch", "Pyro Band", "Night Sky", "2012", null,
				"A rocket rising into the sky."), shownInfo());
	}

	@Test
	public void cancellingProgressCancelsLoad() throws Exception {
		start();
		final List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Row 1 has no tags, and its load is held, so the progress dialog stays up.
		contextItem(1, TRACK_INFO);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		host.settle();
		// The held load finishes after the cancel, and no dialog may appear from its result.
		held.forEach(Runnable::run);
		host.settle();
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void fileTagsAndMissingSourcesFallBackToTitleOnly() throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bang.wav");
		Files.write(file.toPath(), new byte[64]);
		// Tagged under offset 0, this artist reaches the file opened from its start, so only
		// "Bang" shows "Pyro". The missing asset and the missing file show just title and
		// description.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@0"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pyro");
		savePlaylist("missing.wav", "Lost Rocket", "ASSET", file.getPath(), "Bang", "FILE", "/no/such.wav", "Lost File", "FILE");
		start();
		contextItem(0, TRACK_INFO);
		assertEquals(Arrays.asList("Lost Rocket", null, null, null, null, "Desc"), shownInfo());
		closeInfo();
		contextItem(1, TRACK_INFO);
		assertEquals(Arrays.asList("Bang", "Pyro", null, null, null, "Desc"), shownInfo());
		closeInfo();
		contextItem(2, TRACK_INFO);
		assertEquals(Arrays.asList("Lost File", null, null, null, null, "Desc"), shownInfo());
	}

	@Test
	public void liveStreamShowsServerStats() throws Exception {
		// A one-element array lets the handler read the page after the test changes it. The
		// expected stats trace the fields: current 5, the online flag 1, peak 10, max 100, unique
		// 7, bitrate 128, then the song title.
		final String[] page = {"5,1,10,100,7,128,Big Bang, live"};
		// Port 0 binds a free port, which is read back when the stream URI is built.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			final byte[] body = ("<html><body>" + page[0] + "</body></html>").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			savePlaylist("http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "Fire Radio", "LIVE_STREAM");
			start();
			contextItem(0, TRACK_INFO);
			final String stats = NL + "Listeners: 5 current, 7 unique" + NL + "Peak listeners: 10" + NL
					+ "Max listeners: 100" + NL + "Bitrate: 128 kbps";
			// A non-empty song title is appended to the track title after a blank line.
			assertEquals(Arrays.asList("Fire Radio" + NL + NL + "Big Bang, live", null, null, null,
					"Stream is online" + stats, "Desc"), shownInfo());
			closeInfo();
			// The online flag 0 gives "offline", and an empty song title leaves the title alone.
			page[0] = "5,0,10,100,7,128,";
			contextItem(0, TRACK_INFO);
			assertEquals(Arrays.asList("Fire Radio", null, null, null, "Stream is offline" + stats, "Desc"),
					shownInfo());
			closeInfo();
		} finally {
			server.stop(0);
		}
		// With the server stopped the stats fetch fails, and the stats field is hidden.
		contextItem(0, TRACK_INFO);
		assertEquals(Arrays.asList("Fire Radio", null, null, null, null, "Desc"), shownInfo());
	}

	@Test
	public void shareFromContextMenuAndOptionsMenu() throws Exception {
		start();
		contextItem(2, SHARE);
		assertEquals("Listening to Whistling Fountain", sharedText());
		// With no track chosen, the options share gives the text checked below.
		option(R.id.share);
		assertEquals("Listening to Fireworks Sounds", sharedText());
		// Clicking row 1 makes its track the one the options share names.
		activity.getListView().performItemClick(null, 1, 1);
		host.settle();
		option(R.id.share);
		assertEquals("Listening to Crackling Burst", sharedText());
	}

	@Test
	public void optionsMenuGotoAndModeSubmenus() throws Exception {
		// Preferences are stored before start() so the menu's checked items start from them.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.peltavio.fireworks.foguete.AudioActivity",
				Context.MODE_PRIVATE).edit().putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
		start();
		option(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		// The menu is read through the private fields, since the test has no public way to reach
		// it.
		final Menu menu = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mSherlock"), "mMenu");
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		option(R.id.shuffle_mode_off);
		option(R.id.repeat_mode_single);
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		// Each indicator click flips its mode, turning shuffle and repeat-all back on.
		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		activity.findViewById(R.id.indicator_repeat_box).performClick();
		host.settle();
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
	}
}
