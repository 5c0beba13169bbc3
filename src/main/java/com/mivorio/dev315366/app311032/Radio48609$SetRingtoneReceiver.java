package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart; both outcomes are received but nothing is shown here.
 */
public class Radio48609$SetRingtoneReceiver extends BroadcastReceiver {
		final Radio48609 radio;
		
		public Radio48609$SetRingtoneReceiver(Radio48609 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcast = intent.getAction();

			// Both actions in the registered filter are matched here. Neither branch changes the
			// screen.
			if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(broadcast)) {
				// Nothing to do once the ringtone is set
			} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(broadcast)) {
				// Errors are not reported here
			}
		}
	}
