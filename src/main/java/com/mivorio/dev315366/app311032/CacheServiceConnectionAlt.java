package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio48620, requests its own cache file and starts the cache sync.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
	final Radio48620 radio;

	CacheServiceConnectionAlt(Radio48620 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
		this.radio.serviceReady = true;
		this.radio.cacheService.requestCache("Radio48620_cache.dat");
		this.radio.loadTask = new CacheStateRefreshTask2();
		this.radio.loadTask.radio = this.radio;
		this.radio.loadTask.execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		// The ready flag is cleared before loadTask is cancelled on disconnect.
		this.radio.serviceReady = false;
		if (this.radio.loadTask != null) this.radio.loadTask.cancel(true);
	}
}
