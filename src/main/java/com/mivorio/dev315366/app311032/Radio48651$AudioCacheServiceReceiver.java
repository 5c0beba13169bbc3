package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. It makes no change to the activity state.
 */
final class Radio48651$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48651 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio48651.isCachingEnabled();
    }
}
