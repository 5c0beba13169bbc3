/*
 * Listens, for the radio activity, to SetRingtoneService's RINGTONE_SET and ERROR result
 * broadcasts; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48639$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Owning activity, passed in when onStart creates this receiver.
	 */
	final Radio48639 activity;

	public Radio48639$SetRingtoneReceiver(Radio48639 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String actionString = intent.getAction();
		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(actionString)) {
		} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(actionString)) {
		}
	}
}
