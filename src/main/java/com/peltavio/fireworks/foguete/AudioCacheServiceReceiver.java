package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service events; the events are ignored.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity that receives this event.
	 */
	Audio45834 activity;

	/**
	 * Cache service events are received and ignored, so nothing in the activity changes.
	 */
	@Override
	public void onReceive(
			final Context context, 
			final Intent intent) {
	}

}
