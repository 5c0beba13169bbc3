/*
 * Receives the cache service binding for the Radio48630 screen. On connect it stores the service,
 * marks it bound, requests the named cache file and starts a cache sync task. On disconnect it
 * clears the bound flag and cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnectionV2 implements ServiceConnection {
  final Radio48630 radio;

  RadioCacheServiceConnectionV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    ServiceBinder binder = (ServiceBinder) service;
    this.radio.audioCacheService = ((AudioCacheService) binder.getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.requestCache("Radio48630_cache.dat");
    this.radio.playlistLoadTask = new RadioCacheSyncTaskV2();
    // The task's radio must be set before execute, because doInBackground reads it without a null
    // check.
    this.radio.playlistLoadTask.radio = this.radio;
    this.radio.playlistLoadTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.cacheServiceBound = false;
    if (this.radio.playlistLoadTask != null) this.radio.playlistLoadTask.cancel(true);
  }
}
