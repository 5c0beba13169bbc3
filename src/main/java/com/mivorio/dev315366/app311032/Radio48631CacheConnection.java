package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and marks the player ready once it is reachable.
 */
final class Radio48631CacheConnection implements ServiceConnection {

	final Radio48631 radio;

	Radio48631CacheConnection(Radio48631 radio) {
		this.radio = radio;
	}

	/**
	 * Called from the main thread when the service is connected.
	 * 
	 * @param binder
	 *            The service's binder
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {

		// Same binder cast rule as the playback connection: a non-ServiceBinder throws.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		
		radio.playerReady = true;
		// Each screen keeps its own cache file name, so this one must differ from the other radio
		// screen's.
		radio.cacheService.requestCache("Radio48631_cache.dat");
		radio.infoTask = new Radio48631CacheSyncTask();
		radio.infoTask.radio = radio;
		radio.infoTask.execute();
		
	}

	/**
	 * Called from the main thread when the service is disconnected. This will
	 * only be called when the service is unexpectedly disconnected, not when
	 * {@code unbindService()} is called.
	 * 
	 * @param className
	 *            The component name of the service that has been connected
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {

		// Playlist controls are disabled because cache state can no longer be read.
		radio.playerReady = false;
		if (radio.infoTask != null) radio.infoTask.cancel(true);
	}

}
;
