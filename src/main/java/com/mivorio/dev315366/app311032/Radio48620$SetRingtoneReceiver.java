/*
 * Broadcast receiver that the radio activity registers in onStart for the ringtone service's "set"
 * and error actions. It keeps the activity passed to its constructor, and on each broadcast it
 * reads the intent's action.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48620$SetRingtoneReceiver extends BroadcastReceiver {
  	final Radio48620 activity;
  
    
  	public Radio48620$SetRingtoneReceiver(Radio48620 audioActivity) {
	   super();
	   this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        if(!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
        }
    }
}
