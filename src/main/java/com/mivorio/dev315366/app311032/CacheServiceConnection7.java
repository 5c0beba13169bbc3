package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, asks it for this screen's cache file and starts the pass that brings
 * the playlist's cache entries in line with the files and the player.
 */
final class CacheServiceConnection7 implements ServiceConnection {

    final Radio48610 radio;

    CacheServiceConnection7(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // Set before requestCache so the flag is already true while that call runs.
        this.radio.servicePending = true;
        this.radio.audioCacheService.requestCache("Radio48610_cache.dat");
        this.radio.cacheSyncTask = new CacheSyncTask6();
        this.radio.cacheSyncTask.radio = this.radio;
        this.radio.cacheSyncTask.execute();
        Radio48610.currentPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Disconnect clears the flag and the screen's cache state.
        this.radio.servicePending = false;
        Radio48610.clearCacheState(this.radio);
        Radio48610.currentPlaybackMode();
    }
}
