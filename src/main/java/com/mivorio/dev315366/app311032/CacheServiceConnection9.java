/*
 * On connect it stores the cache service, sets cacheBound, requests the screen's cache file and
 * then starts a CacheStateRefreshTaskAlt. On disconnect both the flag and the reference are
 * cleared.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads this screen's cache file and starts the cache sync once connected.
 */
final class CacheServiceConnection9 implements ServiceConnection {
    final Radio48621 radio;

    CacheServiceConnection9(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.requestCache("Radio48621_cache.dat");
        radio.cacheRefreshTask = new CacheStateRefreshTaskAlt();
        // Set before execute because doInBackground dereferences radio immediately.
        radio.cacheRefreshTask.radio = radio;
        radio.cacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // With the reference null, a later refresh task skips all work and returns false, since it
        // checks audioCacheService first.
        radio.audioCacheService = null;
    }
}
