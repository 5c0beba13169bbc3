package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, points it at this activity's own cache file and starts the pass that
 * brings the playlist's cache entries in line with the files and the player.
 */
final class Radio48653AudioCacheConnection
	implements ServiceConnection
{
	final Radio48653 radio;
	
	Radio48653AudioCacheConnection(Radio48653 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		// serviceReady is set only after the reference is stored, so code that checks the flag
		// finds the service.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder)arg2).getService();
		radio.serviceReady = true;
		// Each activity uses a separate file name, so their caches do not mix.
		radio.audioCacheService.requestCache("Radio48653_cache.dat");

		// The sync task reads audioCacheService, so it starts only once the service is bound.
		radio.loadTask = new Radio48653CacheSyncTask();
		radio.loadTask.radio = radio;
		radio.loadTask.execute();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.serviceReady = false;
		// Cancelling makes the sync stop at its next per-item check, and its result then leaves
		// the list untouched.
		if (radio.loadTask != null) radio.loadTask.cancel(true);
	}
}
