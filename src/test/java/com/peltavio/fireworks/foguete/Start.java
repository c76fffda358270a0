/*
 * The activity is launched and settled, then its decor view is measured and laid out by hand, so
 * the tree has a size before anything is read or drawn. The printed lines and the PNG both come
 * from that same laid-out tree.
 */
package com.peltavio.fireworks.foguete;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: Audio45834 is launched as Android launches it, its services
 * run, and what the screen shows is printed and drawn to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		final AndroidHost host = new AndroidHost();
		final Audio45834 activity = Robolectric.buildActivity(Audio45834.class).setup().get();
		host.settle();
		final View root = activity.getWindow().getDecorView();
		// EXACTLY specs fix the window at 480 by 800 pixels, and layout places it at the origin,
		// matching the bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
		final ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); ++i) {
			// Adapter items are cast to AudioItem, and rows are numbered from 1.
			System.out.println("Row " + (i + 1) + ": " + ((AudioItem)list.getAdapter().getItem(i)).getTitle());
		}
		System.out.println("Status: " + ((TextView)activity.findViewById(R.id.track_title)).getText());
		for (int id : new int[] {R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next}) {
			// Labels come from resource entry names, so R.id.play prints as "play button: shown"
			// when visible.
			System.out.println(activity.getResources().getResourceEntryName(id) + " button: " +
					(activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		final SeekBar seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		System.out.println("Seek bar: " + (seekBar.isEnabled() ? "enabled" : "disabled") + ", " +
				((TextView)activity.findViewById(R.id.time_current)).getText() + " / " +
				((TextView)activity.findViewById(R.id.time_total)).getText());
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist. PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
