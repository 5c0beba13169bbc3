/*
 * Broadcast receiver that holds a reference to the activity; onReceive only copies that reference
 * into a local and takes no other action.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48634$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio48634 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio48634 activity2 = activity;
	}
}
