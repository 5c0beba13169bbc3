package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for audio cache broadcasts; it currently ignores them.
 */
public class Radio48627$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio48627 activity;

	/**
	 * The method body is empty, so all broadcasts are ignored.
	 */
	public void onReceive(Context context, Intent intent) {
	}
}
