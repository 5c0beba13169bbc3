/*
 * Records the bound cache service on connect, asks it for this activity's cache file, and starts a
 * new CacheSyncTask9 for the activity. On disconnect it clears audioServiceReady and cancels that
 * task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV32 implements ServiceConnection {
    final Radio48634 radio;

    CacheServiceConnectionV32(Radio48634 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The casts throw unless the binder is a ServiceBinder whose service is an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioServiceReady = true;

        radio.audioCacheService.requestCache("Radio48634_cache.dat");
        radio.cacheSyncTask = new CacheSyncTask9();
        // The task is built with no arguments, so radio is assigned before execute starts it.
        radio.cacheSyncTask.radio = radio;
        radio.cacheSyncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.audioServiceReady = false;

        // On disconnect, audioServiceReady is cleared before cacheSyncTask is cancelled.
        if (radio.cacheSyncTask != null) radio.cacheSyncTask.cancel(true);
    }
}
