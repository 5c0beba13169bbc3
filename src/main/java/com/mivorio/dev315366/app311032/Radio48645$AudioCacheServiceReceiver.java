package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService broadcasts. Its onReceive returns without acting on anything.
 */
public class Radio48645$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio48645 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling in this activity.
    }
}
