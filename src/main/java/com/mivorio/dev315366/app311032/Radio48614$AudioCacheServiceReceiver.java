/*
 * Broadcast receiver that keeps a reference to the radio activity; its onReceive does nothing for
 * any broadcast.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48614$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio48614 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
