package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the audio cache service binding, loads the cache file once connected and starts the pass
 * that brings the playlist's cache entries in line with the files and the player.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final Radio48652 radio;

    PlaylistServiceConnection(Radio48652 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        radio.audioCacheService = (AudioCacheService) sb.getService();
        // True while bound; cleared on disconnect.
        radio.pendingFlag = true;
        // The cache is read from this activity's own data file name.
        radio.audioCacheService.requestCache("Radio48652_cache.dat");

        // A new sync task on every connect. The radio is set before execute so the task can reach
        // the activity.
        radio.trackInfoTask = new Radio48652CacheSyncTask();
        radio.trackInfoTask.radio = radio;
        radio.trackInfoTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.pendingFlag = false;
        // Null when no task was started; cancel(true) may interrupt one already running.
        if (radio.trackInfoTask != null) radio.trackInfoTask.cancel(true);
    }
}
