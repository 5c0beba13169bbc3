package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that ignores cache broadcasts; it is never registered by this activity.
 */
public class Radio48630$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio48630 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not handled by this screen.
	}
}
