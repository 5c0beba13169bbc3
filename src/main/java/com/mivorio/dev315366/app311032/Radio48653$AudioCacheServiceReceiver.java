/*
 * Broadcast receiver type that keeps a package-visible reference to a Radio48653 activity; its
 * onReceive override reads neither the context nor the intent.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48653$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio48653 activity;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
