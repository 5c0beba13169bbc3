/*
 * Links a Radio48649 to its AudioCacheService. Once connected it keeps the service, sets
 * cacheServiceConnected, asks for the activity's cache file and starts a Radio48649CacheSyncTask;
 * on disconnect both the flag and the service are reset.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
	final Radio48649 radio;

	CacheServiceConnectionB(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.radio.cacheServiceConnected = true;
		this.radio.audioCacheService.requestCache("Radio48649_cache.dat");

		this.radio.trackInfoTask = new Radio48649CacheSyncTask();
		// The task is handed this activity before it starts and stays reachable through
		// trackInfoTask.
		this.radio.trackInfoTask.radio = this.radio;
		this.radio.trackInfoTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.radio.cacheServiceConnected = false;
		this.radio.audioCacheService = null;
	}
}
