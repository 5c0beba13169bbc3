/*
 * Receives SetRingtoneService results for the activity and tells RINGTONE_SET from ERROR by the
 * intent action. Neither branch changes the activity or shows anything.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48654$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48654 radio;

	public Radio48654$SetRingtoneReceiver(Radio48654 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
