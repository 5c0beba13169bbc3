package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads the cache file named for this activity.
 */
final class CacheServiceConnection2
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.hasAudioCache = true;
        // Loading needs the service reference assigned just above.
        radio.audioCacheService.loadCache("Radio48643_cache.dat");
        Radio48643.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.hasAudioCache = false;
        // Lets the activity react once the cache service is gone.
        Radio48643.handleCacheDisconnect(radio);
        Radio48643.getPlaybackMode();
    }

    final Radio48643 radio;

    CacheServiceConnection2(Radio48643 radio48643)
    {
        radio = radio48643;
    }
}
