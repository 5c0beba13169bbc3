/*
 * Broadcast receiver that holds a Radio48649 reference; onReceive copies that reference into a
 * local and takes no other action.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48649$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48649 activity;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Radio48649 activity = this.activity;
    }
}
