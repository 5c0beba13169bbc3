/*
 * Connects Radio48628 to the audio cache service. On connect it stores the service, marks it
 * bound, requests the activity's cache file and starts a new CacheUpdateTask. On disconnect it
 * clears both fields.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection
{
	final Radio48628 radio;

	CacheServiceConnection12(Radio48628 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		radio.cacheService.requestCache("Radio48628_cache.dat");
		// The task reads the activity's fields, so radio must be set before execute is called.
		radio.infoTask = new CacheUpdateTask();
		radio.infoTask.radio = radio;
		radio.infoTask.execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
		// The reference is cleared so later code does not use a service that is no longer bound.
		radio.cacheService = null;
	}
}
