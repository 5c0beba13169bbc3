/*
 * On connect, stores the cache service, marks it bound, asks it for this activity's cache file and
 * starts a CacheSyncTask10 pass; on disconnect, clears the flag and cancels that pass.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15
	implements ServiceConnection
{
	final Radio48636 radio;
	
	CacheServiceConnection15(Radio48636 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		AudioCacheService sample = (AudioCacheService) ((ServiceBinder)arg2).getService();
		radio.audioCacheService = sample;
		radio.cacheBound = true;
		radio.audioCacheService.requestCache("Radio48636_cache.dat");
		radio.infoLoadTask = new CacheSyncTask10();
		// The task gets its activity before execute() starts it, since its work reads the
		// activity's fields.
		radio.infoLoadTask.radio = radio;
		radio.infoLoadTask.execute();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.cacheBound = false;
		if (radio.infoLoadTask != null) radio.infoLoadTask.cancel(true);
	}
}
