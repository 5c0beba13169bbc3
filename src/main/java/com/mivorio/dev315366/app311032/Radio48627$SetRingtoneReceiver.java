/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity
 * registers it for in onStart after setItemAs starts that service; it keeps the activity given to
 * its constructor and reads each broadcast's action.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the results of setting a ringtone or notification sound
 */
public class Radio48627$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48627 activity;

	public Radio48627$SetRingtoneReceiver(Radio48627 activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
		}
	}
}
