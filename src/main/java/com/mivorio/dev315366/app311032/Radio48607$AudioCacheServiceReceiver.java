/*
 * Broadcast receiver type that keeps a reference to a Radio48607 screen in its radioActivity
 * field.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48607$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48607 radioActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
