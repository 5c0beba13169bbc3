/*
 * Receives the RINGTONE_SET and ERROR broadcasts of the SetRingtoneService that setAsSound in
 * Radio48653 starts. The activity registers it in onStart and unregisters it in onStop, and the
 * two outcomes are told apart by the intent's action.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48653$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48653 activity;
	
	public Radio48653$SetRingtoneReceiver(Radio48653 activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		
		} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
			
		}
		
	}
}
