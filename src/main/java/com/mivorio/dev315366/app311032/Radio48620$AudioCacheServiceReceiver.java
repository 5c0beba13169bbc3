/*
 * Broadcast receiver that holds a reference to the radio activity through a package-visible field
 * assigned directly by callers.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48620$AudioCacheServiceReceiver extends BroadcastReceiver {
  	Radio48620 activity;

	@Override
    public void onReceive(Context context, Intent intent) {
    	Radio48620 audioActivity = this.activity;
    }
}
