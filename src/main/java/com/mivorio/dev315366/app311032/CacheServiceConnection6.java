package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads the cache file named after this screen and starts the pass that
 * brings the playlist's cache entries in line with the files and the player.
 */
final class CacheServiceConnection6 implements ServiceConnection {

    CacheServiceConnection6(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.audioBound = true;
        // The cache file name is fixed, so each screen keeps its own cache.
        this.radio.audioCacheService.requestCache("Radio48606" + "_cache.dat");

        this.radio.trackInfoTask = new CacheSyncTask5();
        this.radio.trackInfoTask.radio = this.radio;
        this.radio.trackInfoTask.execute();

        Radio48606.getCurrentIndex();
    }

    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.audioBound = false;

        // On disconnect the cached state is cleared so no stale service data is used.
        Radio48606.clearCacheState(this.radio);

        Radio48606.getCurrentIndex();
    }

    final Radio48606 radio;
}
