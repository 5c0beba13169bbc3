/*
 * Handles broadcasts for the radio activity; onReceive only copies the radio field into a local
 * variable and changes nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48615$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio48615 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio48615 player = radio;
	}
}
