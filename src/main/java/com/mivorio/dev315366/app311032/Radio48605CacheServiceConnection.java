package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads the cache file named after this screen and starts the pass that
 * brings the playlist's cache entries in line with the files and the player.
 */
final class Radio48605CacheServiceConnection implements ServiceConnection {

    Radio48605CacheServiceConnection(final Radio48605 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.cacheServiceBound = true;
        // The cache file name is fixed, so each screen keeps its own cache.
        this.radio.audioCacheService.requestCache("Radio48605" + "_cache.dat");

        // The sync task starts only after the cache is requested. It is kept in trackInfoTask so a
        // disconnect can cancel it.
        this.radio.trackInfoTask = new CacheSyncTask4();
        this.radio.trackInfoTask.radio = this.radio;
        this.radio.trackInfoTask.execute();
    }

    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.cacheServiceBound = false;
        if (this.radio.trackInfoTask != null) this.radio.trackInfoTask.cancel(true);
    }

    final Radio48605 radio;
}
