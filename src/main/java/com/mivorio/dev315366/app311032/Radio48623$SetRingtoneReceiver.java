package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for intents from the ringtone service
 */
public class Radio48623$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio48623 activity;

    public Radio48623$SetRingtoneReceiver(Radio48623 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant-first equals tolerates a null action. Only the two actions registered in
        // Radio48623.onStart arrive here, and both leave the activity unchanged.
        if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to update
        } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to update
        }
    }
}
