/*
 * Listens for SetRingtoneService results on behalf of the activity; onReceive reads the action and
 * compares it with the ringtone-set and error actions, but changes no state and shows nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48634$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48634 activity;
	
	public Radio48634$SetRingtoneReceiver(Radio48634 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
    	if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
    	}
	}  
}
