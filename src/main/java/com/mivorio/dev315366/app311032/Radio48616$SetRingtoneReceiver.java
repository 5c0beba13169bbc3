/*
 * Checks a broadcast's action against the RINGTONE_SET and ERROR actions of SetRingtoneService;
 * neither branch has statements, so the activity it holds is left untouched.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48616$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio48616 activity;

	public Radio48616$SetRingtoneReceiver(final Radio48616 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
