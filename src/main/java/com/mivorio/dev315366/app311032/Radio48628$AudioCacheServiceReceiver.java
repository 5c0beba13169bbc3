/*
 * Broadcast receiver whose onReceive only calls the static Radio48628.cacheEnabled() check and
 * discards its result.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48628$AudioCacheServiceReceiver extends BroadcastReceiver {
Radio48628 radio;

@Override
public void onReceive(Context context, Intent intent) {
	Radio48628.cacheEnabled();
}
}
