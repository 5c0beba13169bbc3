package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and marks this screen ready when it connects.
 */
final class Radio48632CacheConnection implements ServiceConnection {

	final Radio48632 radio;

	Radio48632CacheConnection(Radio48632 radio) {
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

		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		
		radio.isServiceReady = true;
		// The cache file name is per screen and must not collide with the other radio screen's.
		radio.audioCacheService.requestCache("Radio48632_cache.dat");
		radio.refreshTask = new SyncCacheStateTask();
		radio.refreshTask.radio = radio;
		radio.refreshTask.execute();
		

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

		// Readiness is dropped before adjusting controls, so they reflect the lost cache service.
		radio.isServiceReady = false;
		if (radio.refreshTask != null) radio.refreshTask.cancel(true);

	}

}
;
