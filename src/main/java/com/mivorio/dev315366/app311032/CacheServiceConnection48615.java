/*
 * Starts cache syncing once the cache service binds. It stores the service, turns caching on,
 * requests a cache file by name and launches a fresh CacheSyncTask48615. On disconnect it turns
 * caching off and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection48615 implements ServiceConnection {

    final Radio48615 radio;

    CacheServiceConnection48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
                                         IBinder ibinder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        radio.cacheEnabled = true;
        radio.cacheService.requestCache("Radio48615_cache.dat");
        radio.playlistLoadTask = new CacheSyncTask48615();
        // radio is set before execute because doInBackground reads it with no null check.
        radio.playlistLoadTask.radio = radio;
        radio.playlistLoadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The flag is cleared before playlistLoadTask is cancelled, so code that runs afterwards
        // sees caching as off.
        radio.cacheEnabled = false;
        if (radio.playlistLoadTask != null) radio.playlistLoadTask.cancel(true);
    }
}
