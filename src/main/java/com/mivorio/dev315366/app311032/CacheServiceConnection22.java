/*
 * Connects Radio48623 to the cache service. On connect it stores the service, sets serviceFlag,
 * requests the activity's own cache file and starts a CacheRefreshTaskV1 that holds the activity.
 * On disconnect it clears the flag and has the activity cancel its cache task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {

   final Radio48623 radio;

   CacheServiceConnection22(Radio48623 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName className, IBinder service) {
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.serviceFlag = true;
      radio.audioCacheService.requestCache("Radio48623_cache.dat");
      radio.getRepeatMode();
      radio.loadTask = new CacheRefreshTaskV1();
      // The task is given the activity before execute is called.
      radio.loadTask.radio = radio;
      radio.loadTask.execute();
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      radio.serviceFlag = false;
      radio.cancelCacheTask();
      radio.getRepeatMode();
   }

}
