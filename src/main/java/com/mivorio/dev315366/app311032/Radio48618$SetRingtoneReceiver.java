package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone service broadcasts (ringtone set and error).
 */
public class Radio48618$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver reports to.
     */
    final Radio48618 radio;

    public Radio48618$SetRingtoneReceiver(final Radio48618 activity) {
        radio = activity;
    }

    /**
     * Accepts the RINGTONE_SET and ERROR broadcasts, but takes no action on either.
     */
    @Override public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
