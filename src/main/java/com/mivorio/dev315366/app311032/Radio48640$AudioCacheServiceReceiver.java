package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but ignores every broadcast it receives.
 */
public class Radio48640$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio48640 activity;
	
	// ---------------------------------------------------------------------------
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
