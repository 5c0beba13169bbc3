/*
 * On connect, stores the audio cache service in Radio48616, sets cacheBound and requests the
 * Radio48616 cache file. It then starts a new RadioCacheRefreshTask, kept in playlistLoadTask, to
 * align cache records with the playlist. On disconnect it clears the flag and cancels that task
 * when one exists.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection2
  implements ServiceConnection
{
  final Radio48616 radio;

  RadioCacheServiceConnection2(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.cacheBound = true;
    this.radio.audioCacheService.requestCache("Radio48616_cache.dat");
    this.radio.playlistLoadTask = new RadioCacheRefreshTask();
    // The task dereferences radio at the start of doInBackground, so this must be assigned before
    // execute().
    this.radio.playlistLoadTask.radio = this.radio;
    this.radio.playlistLoadTask.execute();
    Radio48616 localRadio1 = this.radio;
    Radio48616.isDownloadStatusShown();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheBound = false;
    // Cancelling makes the task's item loop stop at its next check and skip the adapter redraw.
    if (this.radio.playlistLoadTask != null) this.radio.playlistLoadTask.cancel(true);
    Radio48616 localRadio1 = this.radio;
    Radio48616.isDownloadStatusShown();
  }
}
