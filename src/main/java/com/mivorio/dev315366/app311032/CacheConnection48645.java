/*
 * Connects a Radio48645 to its AudioCacheService. On connect it stores the service, sets
 * serviceReady and requests this screen's cache file. On disconnect it clears serviceReady and
 * releases the cache.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection48645 implements ServiceConnection {
    final Radio48645 radio;

    CacheConnection48645(Radio48645 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Any binder that is not a ServiceBinder makes this cast throw ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.serviceReady = true;
        this.radio.audioCacheService.requestCache("Radio48645_cache.dat");

        this.radio.loadTask = new Radio48645InfoTask();
        // The task dereferences radio in both of its phases, so radio is set before execute starts
        // it.
        this.radio.loadTask.radio = this.radio;
        this.radio.loadTask.execute();

        Radio48645.getPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceReady = false;
        Radio48645.releaseCache(this.radio);
        Radio48645.getPlaylistKey();
    }

}
