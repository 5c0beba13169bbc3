/*
 * Broadcast receiver that holds the activity in its radio field; onReceive reads that field and
 * changes nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48654$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio48654 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio48654 activity = radio;
	}
}
