/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio48625 activity.
 * The activity registers it in onStart and unregisters it in onStop, and passes itself in through
 * the constructor.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the ringtone service.
 */
public class Radio48625$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48625 activity;

	public Radio48625$SetRingtoneReceiver(Radio48625 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    	"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
	    }
	}
}
