/*
 * Links the cache service's lifecycle to the Radio48612 screen. On connection it stores the
 * service and sets serviceRunning; on disconnection it clears the flag and cancels the sync task
 * it started.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, asks the cache service to load this screen's cache file and starts the cache sync
 * pass.
 */
final class RadioCacheServiceConnection implements ServiceConnection {
    RadioCacheServiceConnection(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceRunning = true;
        activity.cacheService.requestCache("Radio48612_cache.dat");
        // The task's activity field must be assigned before execute(), because doInBackground
        // reads the playlist and cache service through it.
        activity.refreshTask = new RadioServiceCacheSyncTask();
        activity.refreshTask.activity = activity;
        activity.refreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceRunning = false;
        // The null check covers a disconnect that arrives before any connection created a task;
        // the sync loop also checks isCancelled between items.
        if (activity.refreshTask != null) activity.refreshTask.cancel(true);
    }

    final Radio48612 activity;
}
