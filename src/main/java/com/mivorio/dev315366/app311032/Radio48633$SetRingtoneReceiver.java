/*
 * A BroadcastReceiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions and unregisters in onStop. It keeps the Radio48633 passed to its
 * constructor, and its onReceive only reads and compares the action, changing no screen state.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48633$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio48633 radio;
	
	public Radio48633$SetRingtoneReceiver(Radio48633 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
		}
	}
}
