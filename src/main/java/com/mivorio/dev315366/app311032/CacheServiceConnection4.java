package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads its saved cache file on connect.
 */
final class CacheServiceConnection4 implements ServiceConnection {
	final Radio48648 radio;

	CacheServiceConnection4(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.radio.playerReady = true;
		this.radio.audioCacheService.loadCache("Radio48648_cache.dat");
		Radio48648.getRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Marks the player as not ready before the cache binding is released.
		this.radio.playerReady = false;
		Radio48648.releaseCacheBinding(this.radio);
		Radio48648.getRepeatMode();
	}
}
