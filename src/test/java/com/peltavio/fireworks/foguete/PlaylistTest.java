/*
 * Robolectric tests of how Audio45834's playlist is loaded, saved, refreshed and kept across
 * restarts and rotation. setUp registers a receiver for the playlist manager's four broadcast
 * actions and records each broadcast in events. A test can then assert the exact sequence a start
 * or refresh produced. The saved playlist is Audio45834_playlist.json in the app's file storage.
 * shipped holds the resource track titles that every built playlist is compared against. Tests act
 * on the activity, call host.settle() and then read the rows, views, file and events.
 */
package com.peltavio.fireworks.foguete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * The receiver strips this prefix, so events hold short names such as "PLAYLIST_LOADED".
	 */
	private static final String BROADCAST = "com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.";
	private AndroidHost host;
	/**
	 * Filled by the receiver in arrival order; tests clear it before the step they check.
	 */
	private final List<String> events = new ArrayList<>();
	private File saved;
	private List<String> shipped;

	@Before
	public void setUp() throws Exception {
		host = new AndroidHost();
		saved = host.app.getFileStreamPath("Audio45834_playlist.json");
		shipped = Arrays.asList(host.app.getResources().getStringArray(R.array.Audio45834_track_titles));
		final IntentFilter filter = new IntentFilter();
		for (String a : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
			filter.addAction(BROADCAST + a);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final String status = intent.getStringExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.STATUS");
				// Error statuses are kept after the suffix; for example, action ERROR with status
				// ERROR_LOADING is recorded as "ERROR ERROR_LOADING". Any other status is dropped.
				events.add(intent.getAction().substring(BROADCAST.length()) + (status.startsWith("ERROR") ? " " + status : ""));
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Returns the controller rather than the activity, so tests can later pause, stop, destroy or
	 * recreate it.
	 */
	private ActivityController<Audio45834> start() throws Exception {
		final ActivityController<Audio45834> controller = Robolectric.buildActivity(Audio45834.class).setup();
		host.settle();
		return controller;
	}

	/**
	 * Each row is built fresh from the adapter with no view to reuse, so off-screen rows count
	 * too. A missing adapter yields an empty list.
	 */
	private static List<String> rows(final Audio45834 activity) {
		final List<String> titles = new ArrayList<>();
		final ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; (adapter != null) && (i < adapter.getCount()); ++i) {
			final View row = adapter.getView(i, null, activity.getListView());
			titles.add(((TextView)row.findViewById(R.id.playlist_item_title)).getText().toString());
		}
		return titles;
	}

	private static String text(final Audio45834 activity, final int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private static int icon(final Audio45834 activity, final int id) {
		return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Fires the refresh item as if chosen from the options panel. No settle follows, so each
	 * caller decides when the queued work runs.
	 */
	private void refresh(final Audio45834 activity) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0);
	}

	/**
	 * Reads the activity's refreshMenuItem field; the tests take a non-null action view to mean
	 * the spinner is showing.
	 */
	private static View spinner(final Audio45834 activity) {
		return ((MenuItem)ReflectionHelpers.getField(activity, "refreshMenuItem")).getActionView();
	}

	@Test
	public void firstStartShowsShippedTracksAndControlsAndSavesPlaylist() throws Exception {
		// Both modes are written to shared preferences before the first start, and the indicators
		// must show them. With no saved file, the manager reports PLAYLIST_NOT_LOADED, then
		// PLAYLIST_EXPANDED. It then writes out one item per shipped title.
		host.app.getSharedPreferences("com.peltavio.fireworks.foguete.AudioActivity", Context.MODE_PRIVATE).edit()
				.putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
		final Audio45834 activity = start().get();
		assertEquals(shipped, rows(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
		assertFalse(activity.findViewById(R.id.seekbar).isEnabled());
		assertEquals("0:00", text(activity, R.id.time_current));
		assertEquals("0:00", text(activity, R.id.time_total));
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(activity, R.id.indicator_repeat));
		assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), events);
		final JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertEquals(shipped.size(), json.getJSONArray("items").length());
		assertEquals(shipped.get(0), json.getJSONArray("items").getJSONObject(0).getString("title"));
	}

	@Test
	public void restartLoadsSavedPlaylistUnlessTooOld() throws Exception {
		// The first run writes the file, and the second start reads it, reporting only
		// PLAYLIST_LOADED. Backdating the file by 25 hours makes the third start reject it,
		// rebuild from shipped data and rewrite it, so its modification time falls within the last
		// hour.
		start().pause().stop().destroy();
		host.settle();
		events.clear();
		final ActivityController<Audio45834> second = start();
		assertEquals(List.of("PLAYLIST_LOADED"), events);
		assertEquals(shipped, rows(second.get()));
		second.pause().stop().destroy();
		host.settle();
		events.clear();
		assertTrue(saved.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
		final Audio45834 third = start().get();
		assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), events);
		assertEquals(shipped, rows(third));
		assertTrue(System.currentTimeMillis() - saved.lastModified() < 3600 * 1000L);
	}

	@Test
	public void unreadableSavedPlaylistIsIgnoredUntilRefresh() throws Exception {
		// A file that is not JSON gives a single ERROR event with status ERROR_LOADING, the same
		// status the manager's static getStatus returns, and an empty list. A refresh then
		// rebuilds from shipped data and overwrites the file.
		try (FileOutputStream out = new FileOutputStream(saved)) {
			out.write("{not json".getBytes("UTF-8"));
		}
		final Audio45834 activity = start().get();
		assertEquals(List.of("ERROR ERROR_LOADING"), events);
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio45834_PlaylistManager.getStatus(activity));
		assertEquals(List.of(), rows(activity));
		refresh(activity);
		host.settle();
		assertEquals(shipped, rows(activity));
		assertEquals(shipped.size(), new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"))
				.getJSONArray("items").length());
	}

	/**
	 * h400dp makes the screen short enough for the list to scroll, so row 1 can sit 10 pixels
	 * above the top.
	 */
	@Test
	@Config(qualifiers = "h400dp")
	public void refreshShowsSpinnerUntilExpandedAndKeepsListPosition() throws Exception {
		final Audio45834 activity = start().get();
		final ListView list = activity.getListView();
		list.setSelectionFromTop(1, -10);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(spinner(activity));
		events.clear();
		refresh(activity);
		assertNotNull(spinner(activity));
		// The spinner survives delivery of the refresh's service intent and goes only once the
		// main looper handles PLAYLIST_EXPANDED. The list then still has row 1 at offset -10.
		host.deliver(shadowOf(host.app).getNextStartedService());
		assertNotNull(spinner(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("PLAYLIST_EXPANDED"), events);
		assertNull(spinner(activity));
		assertEquals(shipped, rows(activity));
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals(-10, list.getChildAt(0).getTop());
	}

	@Test
	@Config(qualifiers = "h400dp")
	public void listPositionSavedOnPauseComesBackOnNextStart() throws Exception {
		// This offset is saved on pause, and the next start's list returns to row 1 at -10.
		final ActivityController<Audio45834> first = start();
		first.get().getListView().setSelectionFromTop(1, -10);
		shadowOf(Looper.getMainLooper()).idle();
		first.pause().stop().destroy();
		host.settle();
		final ListView list = start().get().getListView();
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals(-10, list.getChildAt(0).getTop());
	}

	@Test
	public void builderBranchGivesPlayablePlaylistFromShippedData() throws Exception {
		// The activity is only built, not set up, and serves as context. A builder given the
		// shipped asset path and these modes must yield one item per shipped title, in order. Each
		// item must open as a non-empty asset under the playlist folder.
		final Audio45834 activity = Robolectric.buildActivity(Audio45834.class).get();
		final Playlist playlist = new PlaylistBuilder(activity)
				.setAssetPath("Audio45834/playlist_382344_416246_45834")
				.setContext(activity)
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setClassName(Audio45834.class.getName())
				.build();
		assertEquals(shipped.size(), playlist.size());
		for (int i = 0; i < playlist.size(); ++i) {
			assertEquals(shipped.get(i), playlist.getItem(i).getTitle());
			try (AssetFileDescriptor fd = activity.getAssets().openFd(playlist.getFolder() + "/" + playlist.getItem(i).getUri())) {
				assertTrue(fd.getLength() > 0);
			}
		}
	}

	@Test
	public void rotationKeepsStatusTextRowsAndRefreshSpinner() throws Exception {
		final ActivityController<Audio45834> controller = start();
		final ListView list = controller.get().getListView();
		// performItemClick with a real row view plays row 0. Its status text must name the track
		// and come through recreate unchanged, as must the rows.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.settle();
		final String status = text(controller.get(), R.id.track_title);
		assertTrue(status, status.contains(shipped.get(0)));
		controller.recreate();
		host.settle();
		assertEquals(status, text(controller.get(), R.id.track_title));
		assertEquals(shipped, rows(controller.get()));
		// A rotation while a refresh is queued on the manager keeps the spinner until PLAYLIST_EXPANDED.
		final Audio45834_PlaylistManager manager = host.service(Audio45834_PlaylistManager.class);
		// A task posted to the manager's worker looper waits on the latch, so the refresh that
		// onStartCommand queues behind it cannot run. The activity is recreated while it waits,
		// and the new one must still show the spinner. The spinner goes only after the latch
		// opens, the worker drains and the host settles.
		final Looper worker = ReflectionHelpers.getField(manager, "mServiceLooper");
		final CountDownLatch gate = new CountDownLatch(1);
		new Handler(worker).post(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		refresh(controller.get());
		manager.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 99);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(spinner(controller.get()));
		gate.countDown();
		shadowOf(worker).idle();
		host.settle();
		assertNull(spinner(controller.get()));
		assertEquals(shipped, rows(controller.get()));
	}
}
