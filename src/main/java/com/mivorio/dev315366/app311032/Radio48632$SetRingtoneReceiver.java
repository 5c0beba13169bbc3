/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio48632, which
 * registers it in onStart and unregisters it in onStop; onReceive matches both actions and acts on
 * neither.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48632$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48632 activity;

	public Radio48632$SetRingtoneReceiver(Radio48632 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
