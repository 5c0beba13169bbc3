package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service
 */
public class Radio48623$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio48623 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No broadcasts from the cache service are handled
    }
}
