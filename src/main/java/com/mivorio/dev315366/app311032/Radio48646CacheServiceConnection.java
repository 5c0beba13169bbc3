package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads this activity's own cache file and starts the pass that brings
 * the playlist's cache entries in line with the player.
 */
final class Radio48646CacheServiceConnection implements ServiceConnection {

	final Radio48646 radio;

	Radio48646CacheServiceConnection(final Radio48646 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// The bound flag is set as soon as the connection arrives and is cleared in
		// onServiceDisconnected.
		radio.cacheServiceBound = true;
		// The file name is tied to this activity, so each activity keeps a separate cache.
		radio.audioCacheService.requestCache("Radio48646_cache.dat");

		// Each connection starts a new sync task. The field holds it so that a disconnect can
		// cancel it.
		radio.playlistLoadTask = new Radio48646CacheSyncTask();
		radio.playlistLoadTask.radio = radio;
		radio.playlistLoadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.cacheServiceBound = false;
		// The task is null if no connection has arrived yet. cancel(true) may interrupt a running
		// pass.
		if (radio.playlistLoadTask != null) radio.playlistLoadTask.cancel(true);
	}
}
