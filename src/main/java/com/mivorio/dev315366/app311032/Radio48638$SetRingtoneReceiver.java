/*
 * Receives the ringtone service's success and error broadcasts for Radio48638 and tells the two
 * actions apart, but does nothing for either. onStart registers it and onStop unregisters it.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48638$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48638 activity;

    public Radio48638$SetRingtoneReceiver(Radio48638 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
