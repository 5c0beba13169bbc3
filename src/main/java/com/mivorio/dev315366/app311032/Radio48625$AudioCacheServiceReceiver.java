package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for notifications from the audio cache service.
 */
public class Radio48625$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Holds the activity, but onReceive does nothing with the broadcasts it gets.
	 */
	Radio48625 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
