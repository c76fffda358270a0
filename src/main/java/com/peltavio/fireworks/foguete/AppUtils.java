package com.peltavio.fireworks.foguete;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Helpers shared by the app's activities.
 */
final class AppUtils {
	private AppUtils() {
	}

	private static ActivityInfo[] getActivities(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		} catch (PackageManager.NameNotFoundException e) {
			return new ActivityInfo[0];
		}
	}

	/**
	 * @return the index of the activity among the app's activities, whose labels are their titles,
	 * or -1.
	 */
	static int getTitleIndex(final Activity activity) {
		final ActivityInfo[] activities = getActivities(activity);
		for (int i = 0; (activities != null) && (i < activities.length); ++i) {
			if (activities[i].name.equals(activity.getClass().getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the title of the app's activity at the index, or the app's title.
	 */
	static String getTitle(final Context context, final int index) {
		final ActivityInfo[] activities = getActivities(context);
		final PackageManager pm = context.getPackageManager();
		return ((activities != null) && (index >= 0) && (index < activities.length)) ?
				activities[index].loadLabel(pm).toString() :
					context.getApplicationInfo().loadLabel(pm).toString();
	}

	static void setActionBarBackground(final ActionBar actionBar, final Drawable background) {
		if (background != null) {
			actionBar.setBackgroundDrawable(background);
		}
	}

	/**
	 * Handles the app's shared options items: Home closes the activity.
	 *
	 * @return whether the item was handled.
	 */
	static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
