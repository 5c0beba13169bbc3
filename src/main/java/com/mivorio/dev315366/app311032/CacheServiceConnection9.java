package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this screen's cache file once connected.
 */
final class CacheServiceConnection9 implements ServiceConnection {
    final Radio48621 radio;

    CacheServiceConnection9(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;
        radio.cacheService.requestCache("Radio48621_cache.dat");
        Radio48621.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Marks the cache service as unavailable and releases it.
        radio.serviceReady = false;
        Radio48621.releaseCacheService(radio);
        Radio48621.getRepeatMode();
    }
}
