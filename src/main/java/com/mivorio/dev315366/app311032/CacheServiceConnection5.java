/*
 * Binds Radio48651 to the cache service. On connect it requests the cache file and starts a
 * CacheStateSyncTask; on disconnect it clears the ready flag and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Radio48651 radio;

    CacheServiceConnection5(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        radio.audioCacheService = (AudioCacheService) sb.getService();
        radio.cacheReady = true;
        radio.audioCacheService.requestCache("Radio48651_cache.dat");

        radio.cacheStateTask = new CacheStateSyncTask();
        // radio must be set before execute, since doInBackground reads it at once.
        radio.cacheStateTask.radio = radio;
        radio.cacheStateTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.cacheReady = false;
        if (radio.cacheStateTask != null) radio.cacheStateTask.cancel(true);
    }
}
