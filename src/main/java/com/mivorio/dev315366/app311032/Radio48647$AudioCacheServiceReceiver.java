/*
 * Broadcast receiver whose onReceive calls the static Radio48647.usesAudioCache() and does nothing
 * with its result.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48647$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48647 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio48647.usesAudioCache();
    }
}
