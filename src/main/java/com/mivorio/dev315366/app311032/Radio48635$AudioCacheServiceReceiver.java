/*
 * Broadcast receiver holding a Radio48635 reference whose onReceive leaves every intent it gets
 * unhandled.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48635$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio48635 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
