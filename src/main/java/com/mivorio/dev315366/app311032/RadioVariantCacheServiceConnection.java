/*
 * Connection callbacks for the cache service used by the Radio48611 screen. On connect it stores
 * the service, sets cacheServiceBound, asks for the screen's cache file and starts a
 * RadioCacheSyncTask2 kept in trackInfoTask. On disconnect it clears the flag and cancels that
 * task if one exists.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, requests this screen's own cache file and starts the cache sync pass.
 */
final class RadioVariantCacheServiceConnection implements ServiceConnection {

    final Radio48611 radio;

    RadioVariantCacheServiceConnection(Radio48611 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestCache("Radio48611_cache.dat");
        // Each connection creates a new task, replacing any task reference held from an earlier
        // connection.
        this.radio.trackInfoTask = new RadioCacheSyncTask2();
        this.radio.trackInfoTask.activity = this.radio;
        this.radio.trackInfoTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceBound = false;
        // cancel(true) asks for the running pass to be interrupted; the null check covers a
        // disconnect that happens before any task was started.
        if (this.radio.trackInfoTask != null) this.radio.trackInfoTask.cancel(true);
    }
}
