package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, asks it for this screen's cache file and starts the cache sync.
 */
final class CacheServiceConnection8 implements ServiceConnection {
	final Radio48619 radio;

	CacheServiceConnection8(Radio48619 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
		this.radio.startRequested = true;
		this.radio.audioCacheService.requestCache("Radio48619_cache.dat");
		this.radio.pendingTask = new CacheRefreshTask2();
		this.radio.pendingTask.radio = this.radio;
		this.radio.pendingTask.execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		// The flag is cleared before pendingTask is cancelled on disconnect.
		this.radio.startRequested = false;
		if (this.radio.pendingTask != null) this.radio.pendingTask.cancel(true);
	}
}
