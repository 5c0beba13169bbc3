/*
 * Receiver for the ringtone service's success and error broadcasts. It keeps a Radio48635
 * reference, but both actions run no code, so the screen does not change when ringtone setting
 * finishes or fails.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48635$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio48635 activity;

   public Radio48635$SetRingtoneReceiver(Radio48635 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
         // No action needed.
      } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
         // No action needed.
      }
   }
}
