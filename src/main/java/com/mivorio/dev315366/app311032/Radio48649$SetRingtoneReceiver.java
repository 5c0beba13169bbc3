/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of Radio48649;
 * onReceive compares the action with both names but changes no state and shows nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48649$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48649 activity;

    /**
     * The activity registers this receiver in onStart and unregisters it in onStop.
     */
    public Radio48649$SetRingtoneReceiver(Radio48649 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
