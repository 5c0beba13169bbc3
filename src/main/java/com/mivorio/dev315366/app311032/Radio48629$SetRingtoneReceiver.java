/*
 * Receives the ringtone service's success and error broadcasts for the activity; both actions are
 * matched and neither changes anything on screen.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A broadcast receiver for Intents sent by SetRingtoneService. */
public class Radio48629$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48629 activity;

    public Radio48629$SetRingtoneReceiver(Radio48629 activity_)
    {
        activity = activity_;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        final String action = intent.getAction();

        // These two action strings match the filter registered in the activity's onStart.
        if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to show
        }
        else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing to show
        }
    }
}
