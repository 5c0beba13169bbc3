/*
 * Performs the same background cache-state pass as the other task, but for the activity held in
 * radio. A stored cached flag is checked against radio.isCachedFile. doInBackground walks the
 * playlist and changes entries through audioCacheService: it clears flags, starts queued
 * downloads, and sets STOPPED, STREAMING, PLAYING or PAUSED. It returns true when any entry
 * changed. onPostExecute then refreshes the list adapter on the UI thread, unless the task was
 * cancelled.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the current playback.
final class CacheSyncTask5 extends AsyncTask  {
 /**
  * Must be assigned before execute; every step reads from it without a null check.
  */
 Radio48606 radio;
 
 protected final Object doInBackground( final Object[] params ) {
  boolean changed = false;
  if( this.radio.playlist != null 
    && this.radio.audioCacheService != null ) {
   final boolean streamingEnabled = PlaybackSettings.isCacheEnabled();
   final boolean downloadingEnabled = PlaybackSettings.isAutoDownloadEnabled();
   if( this.radio.audioService != null ) {
    // playlistActive is false when the service plays another list; currentItem is then
    // AudioItem.empty(), which no playlist item matches.
    final boolean playlistActive = this.radio.playlist.matches( this.radio.audioService.getPlaylist() );
    final AudioItem currentItem = ( playlistActive ) ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
    final int size = this.radio.playlist.size();
    // Checking isCancelled on each iteration lets cancel(true) stop the walk part-way.
    for( int i = 0; i < size && ! this.isCancelled(); i++ ) {
     final AudioItem item = this.radio.playlist.getItem( i );
     if( item != null ) {
      final String key = item.getUri();
      final boolean isCurrent = item.isSameAs( currentItem );
      if( this.radio.audioCacheService.contains( key ) ) {
       final CacheItem cacheItem = this.radio.audioCacheService.getItem( key );
       if( cacheItem.isCached() ) {
        // A cached entry loses its flag when caching is off or its cache file is gone.
        if( ! streamingEnabled || ! this.radio.isCachedFile( key ) ) {
         this.radio.audioCacheService.setCached( key, false );
         changed = true;
        }
       }
       final CacheState cacheState = cacheItem.getState();
       // Queued entries start downloading only for downloadable items that are not live streams.
       if( downloadingEnabled && cacheState == CacheState.QUEUED ) {
        if( item.isDownloadable() && ! item.getSource().isLiveStream() ) {
         this.radio.audioCacheService.download( item.getUri(), false, false );
        }
       }
       else if( cacheState == CacheState.PLAYING 
         || cacheState == CacheState.STREAMING ) {
        // Only one entry can stay PLAYING or STREAMING: any entry that is not the current item of
        // the active playlist is set to STOPPED.
        if( ! playlistActive || ! isCurrent ) {
         this.radio.audioCacheService.setStatus( key, CacheState.STOPPED );
         changed = true;
        }
       }
      }
      // Runs whether or not the cache had the key. A paused player gives PAUSED; a stopped player
      // changes nothing.
      if( playlistActive && isCurrent ) {
       if( this.radio.audioService.isPlaying() ) {
        if( this.radio.audioService.isStreaming() ) {
         this.radio.audioCacheService.setStatus( key, CacheState.STREAMING );
         changed = true;
        }
        else {
         this.radio.audioCacheService.setStatus( key, CacheState.PLAYING );
         changed = true;
        }
       }
       else if( this.radio.audioService.isPaused() ) {
        this.radio.audioCacheService.setStatus( key, CacheState.PAUSED );
        changed = true;
       }
      }
     }
    }
   }
   else {
    // Without a player service no item can be current, so only the cached-mark rule applies.
    final int size = this.radio.playlist.size();
    for( int i = 0; i < size && ! this.isCancelled(); i++ ) {
     final AudioItem item = this.radio.playlist.getItem( i );
     if( item != null ) {
      final String key = item.getUri();
      if( this.radio.audioCacheService.contains( key ) ) {
       final CacheItem cacheItem = this.radio.audioCacheService.getItem( key );
       if( cacheItem.isCached() ) {
        if( ! streamingEnabled || ! this.radio.isCachedFile( key ) ) {
         this.radio.audioCacheService.setCached( key, false );
         changed = true;
        }
       }
      }
     }
    }
   }
  }
  // AsyncTask is raw, so the flag travels as an Object and is cast back in onPostExecute.
  return new Boolean( changed );
 }
 
 /**
  * Intentionally empty; on cancellation the list is simply not refreshed.
  */
 protected final void onCancelled() {
  
 }
 
 protected final void onPostExecute( final Object result ) {
  // Skips the refresh if the task was cancelled or nothing changed.
  if( ! this.isCancelled() && ( (Boolean)result ).booleanValue() ) {
	  final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
	  if( adapter != null ) {
		  adapter.notifyDataSetChanged();
	  }
  }
 }
 
}
