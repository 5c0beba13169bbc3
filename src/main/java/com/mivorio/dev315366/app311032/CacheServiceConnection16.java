/*
 * Connection callback that, once the cache service binds, stores it on the Radio48638 activity,
 * marks it bound, asks it for a cache by a fixed file name and starts a fresh CacheSyncTask11 tied
 * to the activity. On disconnect it clears the bound flag and cancels that task with interruption.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {
    final Radio48638 radio;

    CacheServiceConnection16(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.requestCache("Radio48638_cache.dat");
        // A new task is made on every connect because an AsyncTask instance can be executed only
        // once.
        this.radio.backgroundTask = new CacheSyncTask11();
        // The activity is set before execute so the task never runs without it.
        this.radio.backgroundTask.radio = this.radio;
        this.radio.backgroundTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.radio.cacheBound = false;
        if (this.radio.backgroundTask != null) this.radio.backgroundTask.cancel(true);
    }
}
