/*
 * Listens for the ringtone service's success and error broadcasts on behalf of a Radio48613
 * activity, which registers it in onStart; both actions are matched but neither changes any state.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48613$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48613 radio;

    public Radio48613$SetRingtoneReceiver(final Radio48613 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
