/*
 * Service connection for the audio cache: on connect it stores the service on the activity, marks
 * it bound, requests the cache file and starts a PlaylistTask tied to the activity; on disconnect
 * it clears the bound flag and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection48626 implements ServiceConnection {
    final Radio48626 radio;

    RadioCacheConnection48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestCache("Radio48626_cache.dat");
        this.radio.loadTask = new PlaylistTask();
        this.radio.loadTask.radio = this.radio;
        this.radio.loadTask.execute();
    }

    @Override public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        // loadTask may still be null if no connect happened; cancel(true) lets the running
        // background work be interrupted.
        if (this.radio.loadTask != null) this.radio.loadTask.cancel(true);
    }
}
