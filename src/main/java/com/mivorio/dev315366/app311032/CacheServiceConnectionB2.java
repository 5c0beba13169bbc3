/*
 * Connects Radio48629 to the audio cache service. On connect it stores the service, sets bound,
 * requests the Radio48629 cache file and starts a RadioCacheSyncTask4. On disconnect it undoes
 * both fields.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2 implements ServiceConnection
{
	final Radio48629 radio;

	CacheServiceConnectionB2(Radio48629 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.bound = true;
		radio.audioCacheService.requestCache("Radio48629_cache.dat");
		// A new task is made on each connect, and radio is set before execute so the task can
		// reach the activity.
		radio.loadTask = new RadioCacheSyncTask4();
		radio.loadTask.radio = radio;
		radio.loadTask.execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.bound = false;
		// Nulling the service keeps later callers from using a connection that has dropped.
		radio.audioCacheService = null;
	}
}
