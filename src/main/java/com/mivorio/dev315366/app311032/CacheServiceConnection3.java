/*
 * Connects the audio cache service to a Radio48642 activity. On connect it stores the service,
 * marks the player connected, requests the activity's cache file and starts a CacheSyncTask2 to
 * bring item states in line. On disconnect it clears the flag and passes clean-up to
 * Radio48642.handleCacheDisconnect.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.playerConnected = true;
        radio.audioCacheService.requestCache("Radio48642_cache.dat");
        Radio48642.getPlaybackMode();

        radio.loadTask = new CacheSyncTask2();
        // The task's radio field must be set before execute, because doInBackground reads it
        // straight away.
        radio.loadTask.radio = radio;
        radio.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.playerConnected = false;
        Radio48642.handleCacheDisconnect(radio);
        Radio48642.getPlaybackMode();
    }

    final Radio48642 radio;

    CacheServiceConnection3(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
