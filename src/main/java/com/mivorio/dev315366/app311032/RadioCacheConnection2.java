package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads this activity's own cache file and starts the cache sync pass.
 */
final class RadioCacheConnection2 implements ServiceConnection  {
  
  final Radio48608 radio;
  
  RadioCacheConnection2( final Radio48608 radio ) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder service ) {
  	this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
  	this.radio.cacheServiceBound = true;
  	// The file name is tied to this activity, so each activity keeps a separate cache.
  	this.radio.audioCacheService.requestCache( "Radio48608_cache.dat" );
  	this.radio.fileTask = new RadioCacheSyncTask();
  	this.radio.fileTask.radio = this.radio;
  	this.radio.fileTask.execute();
  }
  
  @Override
  public final void onServiceDisconnected( final ComponentName name ) {
  	this.radio.cacheServiceBound = false;
    // On disconnect the bound flag is cleared before fileTask is cancelled.
    if( this.radio.fileTask != null ) this.radio.fileTask.cancel( true );
  }
  
}
