package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the audio cache service binding, loads the cache file once connected and starts the pass
 * that brings the playlist's cache entries in line with the files and the player.
 */
final class Radio48650AudioCacheServiceConnection implements ServiceConnection {
    final Radio48650 radio;

    Radio48650AudioCacheServiceConnection(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) sb.getService();
        radio.cacheServiceBound = true;
        // The cache is read from this activity's own data file name.
        radio.audioCacheService.requestCache("Radio48650_cache.dat");

        // A new task is built on each connect because an AsyncTask runs only once. radio is set
        // before execute because doInBackground reads it.
        radio.cacheStateTask = new CacheStateRefreshTask();
        radio.cacheStateTask.radio = radio;
        radio.cacheStateTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.cacheServiceBound = false;
        // Cancel interrupts the task, and its loop also checks isCancelled between items.
        if (radio.cacheStateTask != null) radio.cacheStateTask.cancel(true);
    }
}
