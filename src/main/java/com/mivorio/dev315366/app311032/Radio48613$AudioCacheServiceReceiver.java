/*
 * Broadcast receiver that holds a Radio48613 in its radio field; on each broadcast it only queries
 * the activity's static caching flag, which is the constant false.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48613$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48613 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio48613 activity = this.radio;
        Radio48613.isCachingEnabled();
    }
}
