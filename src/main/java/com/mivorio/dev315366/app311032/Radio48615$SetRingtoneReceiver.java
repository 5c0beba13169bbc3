/*
 * Receives the ringtone service's result broadcasts for the radio activity, which registers it in
 * onStart; both the RINGTONE_SET and ERROR branches are empty, so neither broadcast has any
 * effect.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48615$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48615 radio;

	public Radio48615$SetRingtoneReceiver(Radio48615 radio) {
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
