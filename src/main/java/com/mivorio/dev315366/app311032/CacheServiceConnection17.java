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
      // The binder is assumed to wrap an AudioCacheService.
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.started = true;
      // Loads the cache for this screen from its own data file.
      this.radio.audioCacheService.requestCache("Radio48639_cache.dat");
      Radio48639.getRepeatSetting();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.started = false;
      // Cache state is cleared when the service goes away so stale entries are not shown.
      Radio48639.clearCacheState(this.radio);
      Radio48639.getRepeatSetting();
   }
}
