package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, points it at this activity's own cache file and starts the pass that
 * brings the playlist's cache entries in line with the files and the player.
 */
final class SecondaryServiceConnection
	implements ServiceConnection
{
	final Radio48654 radio;
	
	SecondaryServiceConnection(Radio48654 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		// The binder must be a ServiceBinder holding an AudioCacheService, or this throws
		// ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder)arg2).getService();
		radio.pendingStart = true;
		// Each activity uses a separate file name, so their caches do not mix.
		radio.audioCacheService.requestCache("Radio48654_cache.dat");

		// The sync starts after requestCache, so it runs against this activity's cache file.
		radio.trackInfoWorker = new Radio48654CacheSyncTask();
		radio.trackInfoWorker.radio = radio;
		radio.trackInfoWorker.execute();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.pendingStart = false;
		// Cancelling with true may interrupt the sync, and a cancelled sync leaves the list as it
		// is.
		if (radio.trackInfoWorker != null) radio.trackInfoWorker.cancel(true);
	}
}
