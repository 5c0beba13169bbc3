/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR results while the activity is started;
 * onReceive reads the action, but neither result changes any state or view.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48636$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48636 radio;
    
    public Radio48636$SetRingtoneReceiver(final Radio48636 radio) {
        this.radio = radio;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {}
        }
    }
}
