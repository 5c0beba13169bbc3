package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48609$AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio48609 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are received but ignored; the radio field is never assigned.
			Radio48609 myRadio = radio;
		}
	}
