package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads this activity's own cache file and starts the cache sync pass.
 */
final class RadioCacheConnection implements ServiceConnection  {
  
  final Radio48607 radio;
  
  RadioCacheConnection( final Radio48607 radio ) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder service ) {
  	this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
  	this.radio.bound = true;
  	// The file name is tied to this activity, so each activity keeps a separate cache.
  	this.radio.audioCacheService.requestCache( "Radio48607_cache.dat" );
  	this.radio.trackInfoTask = new CacheRefreshTask();
  	this.radio.trackInfoTask.radio = this.radio;
  	this.radio.trackInfoTask.execute();
  }
  
  @Override
  public final void onServiceDisconnected( final ComponentName name ) {
  	this.radio.bound = false;
    // On disconnect the bound flag is cleared before trackInfoTask is cancelled.
    if( this.radio.trackInfoTask != null ) this.radio.trackInfoTask.cancel( true );
  }
  
}
