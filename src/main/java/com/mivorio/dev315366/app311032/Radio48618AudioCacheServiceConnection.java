package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and requests the cache file under this activity's name.
 */
final class Radio48618AudioCacheServiceConnection implements ServiceConnection {
    final Radio48618 radio;

    Radio48618AudioCacheServiceConnection(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or this cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceStarted = true;
        radio.audioCacheService.requestCache("Radio48618_cache.dat");
        // The playlist sync needs the cache service, so it starts only after the service has
        // connected.
        radio.playlistLoadTask = new Radio48618PlaylistLoadTask();
        radio.playlistLoadTask.radio = radio;
        radio.playlistLoadTask.execute();
    }

    @Override public final void onServiceDisconnected(final ComponentName className) {
        radio.serviceStarted = false;
        // A load still running is cancelled, because it reads the cache service throughout.
        if (radio.playlistLoadTask != null) radio.playlistLoadTask.cancel(true);
    }
}
