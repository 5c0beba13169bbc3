package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the cache service, requesting this activity's cache file and starting the cache sync
 * on connect, and dropping the cache work on disconnect.
 */
final class CacheServiceConnection10 implements ServiceConnection {

   final Radio48622 radio;

   CacheServiceConnection10(Radio48622 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName className, IBinder service) {
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.active = true;
      // The file name is fixed per activity, so each activity asks for its own cache file.
      radio.audioCacheService.requestCache("Radio48622_cache.dat");
      radio.loadTask = new CacheSyncTask7();
      radio.loadTask.radio = radio;
      radio.loadTask.execute();
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      radio.active = false;
      // The cache task is cancelled because it reads audioCacheService.
      if (radio.loadTask != null) radio.loadTask.cancel(true);
   }

}
