/*
 * Receives ringtone service broadcasts for the radio activity; the success and error actions are
 * both matched, but neither branch changes anything.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48614$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * The activity this receiver was created for in onStart.
	 */
	final Radio48614 radio;
	
	public Radio48614$SetRingtoneReceiver(Radio48614 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
