/*
 * Receiver created with the Radio48652 activity that registers it for the ringtone service's
 * RINGTONE_SET and ERROR broadcasts; onReceive reads the action and compares it with those two
 * names without changing any state.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48652$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48652 activity;
    
    public Radio48652$SetRingtoneReceiver(final Radio48652 activity) {
        this.activity = activity;
    }
    
    @Override public void onReceive(final Context context, final Intent intent) {
        
        String action = intent.getAction();
        
        if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
