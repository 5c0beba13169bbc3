package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds no listener logic; received broadcasts are ignored.
 */
public class Radio48606$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio48606 activity;

    /**
     * Cache changes are not reflected on this screen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache changes need no handling here
        Radio48606 activity = this.activity;
    }
}
