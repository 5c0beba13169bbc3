/*
 * Connection callbacks for the cache service. On connect, it stores the service on radio, sets
 * serviceReady, requests the cache file Radio48635_cache.dat and starts a new
 * SyncPlaybackStateTask held in radio.expandTask. On disconnect, it clears serviceReady and
 * cancels that task if one exists.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection
{
	final Radio48635 radio;

	CacheServiceConnection14(Radio48635 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		this.radio.cacheService = (AudioCacheService) binder.getService();
		this.radio.serviceReady = true;
		
		this.radio.cacheService.requestCache("Radio48635_cache.dat");
		this.radio.expandTask = new SyncPlaybackStateTask();
		// The task reads the activity through this field, so it must be set before execute()
		// starts the background work.
		this.radio.expandTask.radio = this.radio;
		this.radio.expandTask.execute();

		Radio48635.getRepeatMode();
		
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		this.radio.serviceReady = false;
		if (this.radio.expandTask != null) this.radio.expandTask.cancel(true);
		Radio48635.getRepeatMode();
	}
}
