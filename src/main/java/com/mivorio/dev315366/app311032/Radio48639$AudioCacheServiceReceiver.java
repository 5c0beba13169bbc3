/*
 * Broadcast receiver type tied to the radio activity through its package-visible activity field,
 * which code outside this class sets.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48639$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Radio48639 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
