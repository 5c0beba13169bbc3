/*
 * Broadcast receiver tied to a radio activity through a package-visible field that other code can
 * assign; onReceive reads that field into a local.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48618$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver reports to.
     */
    Radio48618 radio;

    @Override public void onReceive(final Context context, final Intent intent) {
        final Radio48618 activity = radio;
    }
}
