/*
 * A BroadcastReceiver that keeps a Radio48633 reference in a package field; its onReceive copies
 * that reference into a local and changes nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48633$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio48633 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio48633 radio = this.radio;
	}
}
