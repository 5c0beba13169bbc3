package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and requests the cache file under this activity's name.
 */
final class AudioCacheServiceConnection48614 implements ServiceConnection {

    final Radio48614 radio;

    AudioCacheServiceConnection48614(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
                                         IBinder ibinder) {
        // The binder must be the service's ServiceBinder, or the cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        radio.cacheServiceBound = true;
        // The file is named after this activity, so each station keeps its own cache.
        radio.audioCacheService.requestCache("Radio48614_cache.dat");
        radio.playlistTask = new CacheSyncTask48614();
        // The task's radio is set before execute, since the task uses it as it runs.
        radio.playlistTask.radio = radio;
        radio.playlistTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.cacheServiceBound = false;
        // cancel(true) may interrupt the task's thread.
        if (radio.playlistTask != null) radio.playlistTask.cancel(true);
    }
}
