/*
 * Connects the audio cache service to Radio48643. On connect it stores the service, sets
 * hasAudioCache, requests the activity's cache file and starts a Radio48643CacheSyncTask. On
 * disconnect it clears the flag and cancels any running load task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48643CacheServiceConnection
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.hasAudioCache = true;
        radio.audioCacheService.requestCache("Radio48643_cache.dat");

        radio.loadTask = new Radio48643CacheSyncTask();
        radio.loadTask.radio = radio;
        radio.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.hasAudioCache = false;
        // cancel(true) may interrupt the task's worker thread; a task that has already finished is
        // unaffected.
        if (radio.loadTask != null) radio.loadTask.cancel(true);
    }

    final Radio48643 radio;

    Radio48643CacheServiceConnection(Radio48643 radio48643)
    {
        radio = radio48643;
    }
}
