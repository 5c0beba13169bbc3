package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it for this screen's cache file.
 */
final class Radio48640CacheServiceConnection implements ServiceConnection {
	final Radio48640 radio;

	Radio48640CacheServiceConnection(Radio48640 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes a ServiceBinder; another binder type throws here.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceConnected = true;
		// The file name is tied to this screen, so each screen keeps its own cache.
		radio.audioCacheService.requestCache("Radio48640_cache.dat");

		// Each connection starts a fresh task, and the field keeps the latest so a disconnect can
		// cancel it.
		radio.loadTask = new CacheSyncTask();
		radio.loadTask.radio = radio;
		radio.loadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceConnected = false;
		// loadTask is null if no connection ever started a task.
		if (radio.loadTask != null) radio.loadTask.cancel(true);
	}
}
