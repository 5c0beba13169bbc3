package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR. onReceive matches both with empty statements,
 * so neither changes the activity.
 */
public class Radio48645$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48645 activity;

    /**
     * A new receiver is built in each onStart where the field is null and dropped in onStop.
     */
    public Radio48645$SetRingtoneReceiver(Radio48645 radio)
    {
        super();
        activity = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action));
        else
        if("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action));
    }
}
