/*
 * Broadcast receiver whose onReceive only calls Radio48632.supportsDownloads(), which returns
 * false, and ignores the result.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48632$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio48632 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio48632 iActivity = activity;
		Radio48632.supportsDownloads();
	}
}
