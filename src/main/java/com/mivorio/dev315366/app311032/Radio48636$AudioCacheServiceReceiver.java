package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48636$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Cache broadcasts cause no update on this screen.
     */
    Radio48636 radio;
    
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts trigger no update on this screen.
    }
}
