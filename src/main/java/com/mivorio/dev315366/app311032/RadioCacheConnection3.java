package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, asks it to load this screen's cache file and starts the pass that
 * brings the playlist's cache entries in line with the files and the player.
 */
final class RadioCacheConnection3
    implements ServiceConnection
{

    RadioCacheConnection3(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The file name is this screen's own, so each screen's cache state is stored apart.
        radio.audioCacheService.requestCache("Radio48609_cache.dat");
        radio.fileTask = new RadioCacheSyncTaskAlt();
        radio.fileTask.radio = radio;
        radio.fileTask.execute();
        Radio48609.getPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        // State tied to the cache service is cleared on disconnect so it is not used while
        // unbound.
        Radio48609.clearServiceState(radio);
        Radio48609.getPlaylistKey();
    }

    final Radio48609 radio;
}
