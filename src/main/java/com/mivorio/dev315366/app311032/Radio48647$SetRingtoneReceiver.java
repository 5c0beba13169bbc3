/*
 * Receives SetRingtoneService broadcasts for the activity. onReceive compares the action with the
 * RINGTONE_SET and ERROR strings and changes no activity or view state either way.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48647$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48647 activity;

    public Radio48647$SetRingtoneReceiver(Radio48647 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
