/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while Radio48628 is started;
 * onReceive compares the action with these names and changes no state or UI.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48628$SetRingtoneReceiver extends BroadcastReceiver {
final Radio48628 radio;

public Radio48628$SetRingtoneReceiver(Radio48628 radio) {
this.radio = radio;
}

@Override
public void onReceive(Context context, Intent intent) {
String action = intent.getAction();
if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
}
}
}
