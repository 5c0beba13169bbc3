/*
 * Broadcast receiver holding the radio list activity; on receive it reads that reference and acts
 * on nothing else.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48624$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48624 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Radio48624 activity = this.activity;

    }
}
