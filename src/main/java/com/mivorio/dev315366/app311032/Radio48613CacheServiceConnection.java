package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, asks it for this screen's cache file and starts the cache sync pass.
 */
final class Radio48613CacheServiceConnection implements ServiceConnection {
    final Radio48613 radio;

    Radio48613CacheServiceConnection(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.playerReady = true;
        // The cache file is requested before the load task starts, so the task runs against this
        // screen's cache.
        radio.audioCacheService.requestCache("Radio48613_cache.dat");
        // Each connection starts a new task, and a disconnect cancels whichever task is stored.
        radio.loadTask = new Radio48613LoadTask();
        radio.loadTask.radio = radio;
        radio.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.playerReady = false;
        if (radio.loadTask != null) radio.loadTask.cancel(true);
    }
}
