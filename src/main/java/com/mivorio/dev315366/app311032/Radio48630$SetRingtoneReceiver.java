/*
 * Receives the ringtone service's success and error broadcasts while the activity is started; both
 * are accepted and ignored, so the screen shows no result of a ringtone request.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48630$SetRingtoneReceiver extends BroadcastReceiver { // Ringtone Feature
	final Radio48630 activity;
	
	public Radio48630$SetRingtoneReceiver(Radio48630 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No action is needed.
		} else if("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
			// No action is needed.
		}
	}
}
