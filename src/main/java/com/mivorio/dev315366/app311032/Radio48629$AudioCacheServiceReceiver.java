package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A broadcast receiver for Intents sent by AudioCacheService. */
public class Radio48629$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio48629 activity;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts from AudioCacheService are received but not acted on.
        Radio48629 activity = this.activity;
    }
}
