/*
 * Binds Radio48627 to the audio cache service. On connect it stores the service, marks caching
 * enabled, requests the cache file, and starts a CacheRefreshTask3 to reconcile the playlist. On
 * disconnect it marks caching disabled and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
	
	final Radio48627 radio;
	
	CacheServiceConnection11(Radio48627 radio) {
		super();
		
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName comp, IBinder binder) {
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.radio.audioCacheEnabled = true;
		
		//set our queue file
		this.radio.audioCacheService.requestCache("Radio48627_cache.dat");
		
		// The task reads radio fields directly, so radio must be set before execute.
		this.radio.loadTask = new CacheRefreshTask3();
		this.radio.loadTask.radio = this.radio;
		this.radio.loadTask.execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName comp) {
		this.radio.audioCacheEnabled = false;
		
		if (this.radio.loadTask != null) this.radio.loadTask.cancel(true);
	}
}
