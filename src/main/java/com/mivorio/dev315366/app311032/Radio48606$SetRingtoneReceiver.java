package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone service results; neither success nor error changes anything here.
 */
public class Radio48606$SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone is set
        } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here
        }
    }

    /**
     * Holds the activity that registered this receiver in onStart. A new instance is made for each
     * registration, after onStop has unregistered the old one.
     */
    public Radio48606$SetRingtoneReceiver(Radio48606 activity) {
        this.activity = activity;
    }

    final Radio48606 activity;
}
