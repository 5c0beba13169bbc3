package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results; success and error broadcasts are both received and
 * currently do nothing.
 */
public class Radio48640$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio48640 activity;
	
	// ---------------------------------------------------------------------------
	
	public Radio48640$SetRingtoneReceiver(Radio48640 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Both result actions reach this receiver, but neither branch changes anything, so
		// ringtone results have no visible effect.
		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			
		}
		else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action))
		{
			
		}
	}
}
