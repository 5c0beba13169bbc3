package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results. Neither the success nor the error action changes
 * activity state.
 */
final class Radio48651$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48651 activity;

    public Radio48651$SetRingtoneReceiver(Radio48651 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither RINGTONE_SET nor ERROR leads to any action here. Both results are received
        // without changing the activity.
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
