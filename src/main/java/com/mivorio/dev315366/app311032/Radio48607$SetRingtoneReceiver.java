/*
 * Receiver for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, registered by the
 * Radio48607 screen in onStart and unregistered in onStop; its onReceive only reads the intent's
 * action.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48607$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48607 radioActivity;

    public Radio48607$SetRingtoneReceiver(Radio48607 m) {
        radioActivity = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
