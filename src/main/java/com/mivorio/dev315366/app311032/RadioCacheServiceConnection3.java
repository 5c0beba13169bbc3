/*
 * On connect, stores the cache service, sets serviceBusy, asks it for this activity's cache file
 * and starts a CacheStatusTask; on disconnect, clears serviceBusy and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection3
	implements ServiceConnection
{
	final Radio48637 radio;
	
	RadioCacheServiceConnection3(Radio48637 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		AudioCacheService sample = (AudioCacheService) ((ServiceBinder)arg2).getService();
		radio.audioCacheService = sample;
		radio.serviceBusy = true;
		radio.audioCacheService.requestCache("Radio48637_cache.dat");
		radio.backgroundTask = new CacheStatusTask();
		// The task is given its activity before execute() starts it.
		radio.backgroundTask.radio = radio;
		radio.backgroundTask.execute();
		Radio48637.getRepeatMode();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.serviceBusy = false;
		if (radio.backgroundTask != null) radio.backgroundTask.cancel(true);
		Radio48637.getRepeatMode();
	}
}
