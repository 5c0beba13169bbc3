/*
 * Links a Radio48625 screen to the cache service. On connect, it stores the service, sets
 * cacheBound, requests its own cache file and starts a RadioCacheSyncTask3; on disconnect, it
 * drops the reference and clears the flag.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV3 implements ServiceConnection {
	private final Radio48625 radio;

	CacheServiceConnectionV3(Radio48625 r48625) {
		radio = r48625;
	}

	@Override
	public final void onServiceConnected(ComponentName that, IBinder binder) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheBound = true;
		
		radio.audioCacheService.requestCache("Radio48625_cache.dat");
		// The task gets its radio reference before execute(), so the reference is in place when
		// the task starts.
		radio.playlistLoadTask = new RadioCacheSyncTask3();
		radio.playlistLoadTask.radio = radio;
		radio.playlistLoadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
