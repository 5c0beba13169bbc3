/*
 * On connect, stores the audio cache service, sets cacheBound, requests the Radio48617 cache file
 * and starts a new Radio48617CacheRefreshTask bound to the screen. On disconnect, clears the flag
 * and cancels that task if one exists.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48617CacheServiceConnection
  implements ServiceConnection
{
  final Radio48617 radio;

  Radio48617CacheServiceConnection(Radio48617 paramRadio48617)
  {
    this.radio = paramRadio48617;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.cacheBound = true;
    this.radio.audioCacheService.requestCache("Radio48617_cache.dat");
    this.radio.backgroundTask = new Radio48617CacheRefreshTask();
    this.radio.backgroundTask.radio = this.radio;
    this.radio.backgroundTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheBound = false;
    // cancel(true) allows the task's worker thread to be interrupted.
    if (this.radio.backgroundTask != null) this.radio.backgroundTask.cancel(true);
  }
}
