package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads the saved cache file on connect.
 */
final class CacheServiceConnectionB implements ServiceConnection {
	final Radio48649 radio;

	CacheServiceConnectionB(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.radio.audioCacheBound = true;
		this.radio.audioCacheService.loadCache("Radio48649_cache.dat");
		Radio48649.getRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Clears the bound flag before the binding is released.
		this.radio.audioCacheBound = false;
		Radio48649.releaseCacheBinding(this.radio);
		Radio48649.getRepeatMode();
	}
}
