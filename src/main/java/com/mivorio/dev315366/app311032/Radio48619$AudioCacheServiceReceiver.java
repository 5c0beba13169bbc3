package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; no action is taken on them
 */
public class Radio48619$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The main activity
     */
    Radio48619 radio;
    
    /**
     * Does nothing with the broadcast; it is not registered in the code shown.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
