/*
 * Broadcast receiver tied to the cache service that holds a package-visible activity field and
 * ignores every broadcast it receives.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48648$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio48648 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
