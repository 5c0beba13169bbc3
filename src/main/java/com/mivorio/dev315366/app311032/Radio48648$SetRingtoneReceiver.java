/*
 * Broadcast receiver for the ringtone service's results: it recognises the ringtone-set and error
 * actions but takes no action for either, and keeps the activity it was built with.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48648$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48648 activity;

    public Radio48648$SetRingtoneReceiver(Radio48648 activity)
    {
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
