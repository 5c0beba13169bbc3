/*
 * Broadcast receiver tied to a Radio48652 activity field; onReceive reads that field into a local
 * and leaves the intent unhandled.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48652$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio48652 activity;
    
    @SuppressWarnings("unused") @Override public void onReceive(final Context context, final Intent intent) {
        final Radio48652 activity1 = activity;
    }
}
