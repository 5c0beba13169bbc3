/*
 * Connects a Radio48644 to its AudioCacheService. On connect it stores the service, sets
 * cacheReady and requests this screen's cache file. On disconnect it clears cacheReady and
 * releases the cache.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection48644 implements ServiceConnection {
    final Radio48644 radio;

    CacheConnection48644(Radio48644 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheReady = true;
        this.radio.cacheService.requestCache("Radio48644_cache.dat");

        this.radio.loadTask = new InfoTask();
        // The InfoTask reads every field through radio, so radio is assigned before execute.
        this.radio.loadTask.radio = this.radio;
        this.radio.loadTask.execute();

        Radio48644.getPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheReady = false;
        Radio48644.releaseCache(this.radio);
        Radio48644.getPlaylistKey();
    }

}
