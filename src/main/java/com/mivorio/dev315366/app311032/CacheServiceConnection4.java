/*
 * Connects a Radio48648 to its AudioCacheService. On connect it stores the service, sets
 * playerReady, requests the activity's cache file and launches a CacheSyncTaskB; on disconnect it
 * clears the flag and the reference.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Radio48648 radio;

	CacheServiceConnection4(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.radio.playerReady = true;
		this.radio.audioCacheService.requestCache("Radio48648_cache.dat");

		this.radio.loadTask = new CacheSyncTaskB();
		// The task's radio field must be set before execute, because doInBackground reads it
		// straight away.
		this.radio.loadTask.radio = this.radio;
		this.radio.loadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.radio.playerReady = false;
		this.radio.audioCacheService = null;
	}
}
