/*
 * Binds the cache service to a Radio48624 screen. On connect, it stores the service, raises
 * cacheBound, requests the named cache file and starts a fresh CacheRefreshTaskV2; on disconnect,
 * it clears both.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {
	private final Radio48624 radio;

	CacheServiceConnectionV2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void onServiceConnected(ComponentName that, IBinder binder) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheBound = true;
		
		radio.audioCacheService.requestCache("Radio48624_cache.dat");
		// Any earlier task reference is replaced here, and radio is assigned before execute
		// because doInBackground reads it at once.
		radio.pendingTask = new CacheRefreshTaskV2();
		radio.pendingTask.radio = radio;
		radio.pendingTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
