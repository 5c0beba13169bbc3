package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of setting a ringtone
 */
public class Radio48619$SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * The main radio list activity
         */
        final Radio48619 radio;
        
        /**
         * @param radio The Radio48619 to assign
         */
        public Radio48619$SetRingtoneReceiver(Radio48619 radio) {
            super();
            this.radio = radio;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both results are matched but have no effect; success and failure look the same to
            // the user.
            String action = intent.getAction();
            // No action is taken for either broadcast
            if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
