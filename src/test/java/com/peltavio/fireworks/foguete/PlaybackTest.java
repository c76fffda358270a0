/*
 * Robolectric tests that drive Audio45834 through its list rows, transport buttons, options menu,
 * repeat and shuffle boxes and seek bar. Each result is checked twice: on AudioService's state,
 * current item and position, and on what the views show. Each test gets a freshly launched
 * activity and the service the host holds. Every helper that acts ends with host.settle(), so
 * assertions run after the work the action set off. Playback time passes only when the main
 * looper's clock is moved, which is what makes tracks finish and displays tick.
 */
package com.peltavio.fireworks.foguete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private AndroidHost host;
	/**
	 * The shuffle test replaces this with a second launch, so the helpers always act on the newest
	 * activity.
	 */
	private Audio45834 a;
	private AudioService s;

	@Before
	public void open() throws Exception {
		host = new AndroidHost();
		a = launch();
		s = host.service(AudioService.class);
	}

	/**
	 * setup() runs the activity through create, start and resume, and host.settle() follows before
	 * the activity is handed back.
	 */
	private Audio45834 launch() throws Exception {
		final Audio45834 activity = Robolectric.buildActivity(Audio45834.class).setup().get();
		host.settle();
		return activity;
	}

	private void click(final int id) throws Exception {
		a.findViewById(id).performClick();
		host.settle();
	}

	/**
	 * The tap goes through the list shadow's performItemClick, so the activity's item-click
	 * listener gets the row position as it would from a user tap.
	 */
	private void tap(final int row) throws Exception {
		shadowOf(a.getListView()).performItemClick(row);
		host.settle();
	}

	/**
	 * Only the main looper's clock moves, by ms milliseconds of playback; for example,
	 * advance(1000) from the start of a track turns "0:00" into "0:01".
	 */
	private void advance(final long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	private String text(final int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	private boolean shown(final int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so indicator states
	 * compare as R.drawable ids.
	 */
	private int icon(final Audio45834 activity, final int id) {
		return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The highlighted row is the one child whose ColorDrawable background is not transparent, and
	 * the inner assertion fails if two are. Child index i becomes an adapter position by adding
	 * the first visible position; for example, child 0 with the list scrolled to row 2 gives 2. A
	 * result of -1 means no row is highlighted.
	 */
	private int highlightedRow() {
		final ListView list = a.getListView();
		int row = -1;
		for (int i = 0; i < list.getChildCount(); ++i) {
			if (((ColorDrawable)list.getChildAt(i).getBackground()).getColor() != Color.TRANSPARENT) {
				assertEquals(-1, row);
				row = list.getFirstVisiblePosition() + i;
			}
		}
		return row;
	}

	/**
	 * Playing is confirmed on both sides: the service's state and current title, and the pause
	 * button shown in place of play.
	 */
	private void assertPlaying(final String title) {
		assertEquals(PlayerState.Playing, s.getState());
		assertEquals(title, s.getCurrentItem().getTitle());
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
	}

	@Test
	public void rowTapPlaysTrack() throws Exception {
		// Row 1 is "Crackling Burst". The title view must equal the service's now-playing text,
		// the enabled seek bar's max must equal the track length, and "0:03" is that length as
		// minutes and seconds.
		tap(1);
		assertPlaying("Crackling Burst");
		assertEquals(s.getNowPlayingText(), text(R.id.track_title));
		assertEquals("Crackling Burst", text(R.id.track_title));
		final SeekBar bar = (SeekBar)a.findViewById(R.id.seekbar);
		assertTrue(bar.isEnabled());
		assertEquals(AndroidHost.TRACK_MS, bar.getMax());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals("0:03", text(R.id.time_total));
		assertEquals(1, highlightedRow());
	}

	@Test
	public void transportButtonsDriveService() throws Exception {
		tap(0);
		// While paused, the current time blinks: hidden after 500 ms, shown after another 500 and
		// hidden again. The service position stays where pause left it.
		advance(1000);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, s.getState());
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
		final int pausedAt = s.getPosition();
		advance(500);
		assertTrue(!shown(R.id.time_current));
		advance(500);
		assertTrue(shown(R.id.time_current));
		advance(500);
		assertTrue(!shown(R.id.time_current));
		assertEquals(pausedAt, s.getPosition());
		// Play resumes the same track from no earlier than the paused position.
		click(R.id.play);
		assertPlaying("Rocket Launch");
		assertTrue(shown(R.id.time_current) && s.getPosition() >= pausedAt);
		advance(500);
		assertTrue(shown(R.id.time_current));
		// While playing, next and prev switch tracks without stopping, and the highlight follows.
		click(R.id.next);
		assertPlaying("Crackling Burst");
		assertEquals(1, highlightedRow());
		click(R.id.prev);
		assertPlaying("Rocket Launch");
		advance(1000);
		// Stop shows play again, returns seek bar progress to 0 and resets the time to "0:00".
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, s.getState());
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
		assertEquals(0, ((SeekBar)a.findViewById(R.id.seekbar)).getProgress());
		assertEquals("0:00", text(R.id.time_current));
		click(R.id.play);
		assertPlaying("Rocket Launch");
		// Stop chosen from the options menu must have the same effect as the button.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.stop, 0);
		host.settle();
		assertEquals(PlayerState.Stopped, s.getState());
	}

	@Test
	public void prevNextOnlyMoveCursorWhenStopped() throws Exception {
		// Before anything plays, no row is highlighted. While stopped, next and prev only move the
		// highlight: next from nothing lands on 0, then 1, and prev twice from 1 goes to 0 and
		// wraps to 3, the last of four rows. Play then starts the highlighted row 3, "Grand
		// Finale".
		assertEquals(-1, highlightedRow());
		click(R.id.next);
		assertEquals(0, highlightedRow());
		click(R.id.next);
		assertEquals(1, highlightedRow());
		click(R.id.prev);
		click(R.id.prev);
		assertEquals(3, highlightedRow());
		assertEquals(PlayerState.Stopped, s.getState());
		assertTrue(shown(R.id.play));
		click(R.id.play);
		assertPlaying("Grand Finale");
	}

	@Test
	public void completionFollowsRepeatMode() throws Exception {
		// With repeat off, "Grand Finale" follows row 2, and playback stops after the last row.
		// One click sets repeat-one, so row 1 restarts under a second in. A second click sets
		// repeat-all, so the end of row 3 wraps to row 0.
		tap(2);
		advance(AndroidHost.TRACK_MS + 100);
		assertPlaying("Grand Finale");
		advance(AndroidHost.TRACK_MS);
		assertEquals(PlayerState.Stopped, s.getState());
		assertTrue(shown(R.id.play));
		click(R.id.indicator_repeat_box);
		tap(1);
		advance(AndroidHost.TRACK_MS + 100);
		assertPlaying("Crackling Burst");
		assertTrue(s.getPosition() < 1000);
		click(R.id.indicator_repeat_box);
		tap(3);
		advance(AndroidHost.TRACK_MS + 100);
		assertPlaying("Rocket Launch");
		assertEquals(0, highlightedRow());
	}

	@Test
	public void shuffleTogglesVisitsEveryTrackAndSurvivesRestart() throws Exception {
		// Shuffle goes on, and two repeat clicks take repeat from off through one to all, so
		// playback never stops. Three completions after tapping row 0 collect four titles, which
		// proves each of the four tracks played once in the round.
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		tap(0);
		final Set<String> round = new HashSet<>();
		round.add(s.getCurrentItem().getTitle());
		for (int i = 0; i < 3; ++i) {
			advance(AndroidHost.TRACK_MS + 100);
			round.add(s.getCurrentItem().getTitle());
		}
		assertEquals(4, round.size());
		// After the round, the test expects next to play "Rocket Launch".
		click(R.id.next);
		assertPlaying("Rocket Launch");
		// The relaunched activity still shows shuffle on and repeat all, so both modes outlive the
		// first activity.
		a = launch();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
	}

	@Test
	public void repeatBoxCycles() throws Exception {
		// Starting from repeat off, three clicks cycle through one, all and off, each with its own
		// toast and icon, ending where it began.
		final String[] toasts = {"Repeating current song", "Repeating all songs", "Repeat is off"};
		final int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off};
		for (int i = 0; i < 3; ++i) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(icons[i], icon(a, R.id.indicator_repeat));
		}
	}

	@Test
	public void seekBarSeeksAndFollowsPlayback() throws Exception {
		// Bar progress stays within 50 ms of the service position, and the time text shows whole
		// seconds.
		tap(0);
		final SeekBar bar = (SeekBar)a.findViewById(R.id.seekbar);
		advance(1000);
		assertTrue(Math.abs(s.getPosition() - bar.getProgress()) < 50);
		assertEquals("0:01", text(R.id.time_current));
		advance(1000);
		assertTrue(Math.abs(s.getPosition() - bar.getProgress()) < 50);
		assertEquals("0:02", text(R.id.time_current));
		// A user change to 500 seeks the service there, and 500 ms still reads "0:00".
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		host.settle();
		assertEquals(500, s.getPosition());
		assertEquals(500, bar.getProgress());
		assertEquals("0:00", text(R.id.time_current));
		// Two nexts move playback from row 0 to row 2. The bar's listener is then swapped for a
		// counter, so one second of playback must change its progress exactly once.
		click(R.id.next);
		click(R.id.next);
		final int[] moves = {0};
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(final SeekBar b, final int progress, final boolean user) {
				++moves[0];
			}

			public void onStartTrackingTouch(final SeekBar b) {
			}

			public void onStopTrackingTouch(final SeekBar b) {
			}
		});
		advance(1000);
		assertEquals(1, moves[0]);
	}

	@Test
	public void playerErrorStopsAndShowsMessage() throws Exception {
		// Every player created after this reports a track of TRACK_MS and raises error (1, 2) 500
		// ms in. Advancing 600 ms passes that point, so the service stops and the title shows both
		// codes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			final ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(AndroidHost.TRACK_MS, 0);
			info.scheduleErrorAtOffset(500, 1, 2);
			return info;
		});
		tap(0);
		advance(600);
		assertEquals(PlayerState.Stopped, s.getState());
		assertTrue(shown(R.id.play));
		assertEquals("Unable to play the track (error 1, 2)", text(R.id.track_title));
	}
}
