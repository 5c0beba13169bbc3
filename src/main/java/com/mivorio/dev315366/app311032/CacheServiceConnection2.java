/*
 * Connects a Radio48641 screen to the cache service: on connect it stores the service, requests
 * the named cache and starts a sync task; on disconnect it clears the flag and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio48641 radio;

	CacheServiceConnection2(Radio48641 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceConnected = true;
		radio.audioCacheService.requestCache("Radio48641_cache.dat");

		// A new task is made on each connection because an AsyncTask runs only once. Its radio
		// field is set before execute().
		radio.loadTask = new Radio48641CacheSyncTask();
		radio.loadTask.radio = radio;
		radio.loadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceConnected = false;
		if (radio.loadTask != null) radio.loadTask.cancel(true);
	}
}
