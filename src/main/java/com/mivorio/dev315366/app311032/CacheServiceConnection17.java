/*
 * Links the activity to the cache service: on connect it stores the service, marks it bound,
 * requests the cache file and starts a CacheSyncBackupTask; on disconnect it clears the flag and
 * cancels that task.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {

   final Radio48639 radio;

   CacheServiceConnection17(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.cacheServiceBound = true;
      this.radio.cacheService.requestCache("Radio48639_cache.dat");
      this.radio.loadTask = new CacheSyncBackupTask();
      // The task reads the playlist, services and adapter through this field, so it must be set
      // before execute().
      this.radio.loadTask.radio = this.radio;
      this.radio.loadTask.execute();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.cacheServiceBound = false;
      if (this.radio.loadTask != null) this.radio.loadTask.cancel(true);
   }
}
