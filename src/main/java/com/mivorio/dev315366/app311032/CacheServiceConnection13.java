/*
 * Records the bound cache service on connect, asks it for this activity's cache file, and starts a
 * new SyncCacheStateTaskV3 against the activity. On disconnect it clears the ready flag and
 * cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final Radio48633 radio;

    CacheServiceConnection13(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The casts throw unless the binder is a ServiceBinder whose service is an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceActive = true;

        radio.audioCacheService.requestCache("Radio48633_cache.dat");
        radio.trackInfoLoader = new SyncCacheStateTaskV3();
        // The task has no constructor argument for the activity, so radio must be set before
        // execute starts it.
        radio.trackInfoLoader.radio = radio;
        radio.trackInfoLoader.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceActive = false;

        // On disconnect, serviceActive is cleared before trackInfoLoader is cancelled.
        if (radio.trackInfoLoader != null) radio.trackInfoLoader.cancel(true);
    }
}
