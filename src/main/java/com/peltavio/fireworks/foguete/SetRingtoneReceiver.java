/*
 * Matches the two result actions sent by SetRingtoneService, for the activity that registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.peltavio.fireworks.foguete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of the ringtone setter service.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio45834 activity;

	public SetRingtoneReceiver(
			final Audio45834 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context context, 
			final Intent intent) {
		final String intentAction = intent.getAction();
		if ("com.peltavio.fireworks.foguete.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
		} else if ("com.peltavio.fireworks.foguete.SetRingtoneService.ERROR".equals(intentAction)) {
		}
	}
}
