/*
 * Broadcast receiver for the ringtone service, registered by the activity in onStart; it tells
 * RINGTONE_SET from ERROR by action, but neither branch changes any state.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48624$SetRingtoneReceiver extends BroadcastReceiver {
     final Radio48624 activity;

     public Radio48624$SetRingtoneReceiver(final Radio48624 activity) {
          this.activity = activity;
     }

     @Override
     public void onReceive(final Context context, final Intent intent) {
          String action = intent.getAction();

          if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
          } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
          }
     }
}
