/*
 * Background task that brings the cache service's per-item flags and states in line with the
 * activity's playlist and the audio service's playback, then refreshes the list on the UI thread
 * if anything changed. doInBackground walks the playlist once; onPostExecute uses the Boolean it
 * returns. The task needs a cache service and a playlist, and it reads and writes the activity's
 * shared service fields.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncBackupTask extends AsyncTask {

   /**
    * Must be assigned before execute(); both doInBackground and onPostExecute dereference it.
    */
   Radio48639 radio;

   // Brings the cached items' flags and states in line with the current playback state.
   @Override
   protected final Object doInBackground(Object[] args) {
      boolean changed = false;
      // Without a playlist or a cache service the task returns false, and the adapter is not
      // notified.
      if(this.radio.mPlaylist != null && this.radio.cacheService != null) {
         // Both settings are read once per run, so a change made during the scan applies only on
         // the next run.
         boolean online = PlaybackSettings.isCacheEnabled();
         boolean downloadAllowed = PlaybackSettings.isAutoDownloadEnabled();
         if(this.radio.mAudioService != null) {
            // When the service is on a different playlist, playingThisPlaylist is false, and the
            // play-state branches below then treat no item as current.
            boolean playingThisPlaylist = this.radio.mPlaylist.isSameAs(this.radio.mAudioService.getPlaylist());
            AudioItem currentItem = playingThisPlaylist?this.radio.mAudioService.getCurrentItem(): AudioItem.empty();
            int count = this.radio.mPlaylist.size();
            // Checking isCancelled() on each pass lets cancel(true) from the disconnect handler
            // stop the scan between items; changes already written stay.
            for(int i=0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.mPlaylist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.radio.cacheService.contains(key)) {
                     CacheItem cacheItem = this.radio.cacheService.getItem(key);
                     // The cached mark stays set only while online and this key is the one currently
                     // playing.
                     if(cacheItem.isCached() && !(online && this.radio.isCached(key))) {
                        this.radio.cacheService.setCached(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Downloads start only for queued, downloadable, non-stream items and only
                     // while downloads are allowed.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLiveStream()) {
                           // download() does not set changed, so starting a download does not by
                           // itself refresh the list.
                           this.radio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                        this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's state is written on every run while the service is playing
                  // or paused, so changed becomes true even if the stored state already matched; a
                  // stopped service leaves the entry as it is.
                  if(playingThisPlaylist && isCurrent) {
                     if(this.radio.mAudioService.isPlaying()) {
                        if(this.radio.mAudioService.isStreaming()) {
                           this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.mAudioService.isPaused()) {
                        this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service only cached marks are reconciled.
            int count = this.radio.mPlaylist.size();
            for(int i=0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.mPlaylist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  if(this.radio.cacheService.contains(key) && this.radio.cacheService.getItem(key).isCached() && !(online && this.radio.isCached(key))) {
                     this.radio.cacheService.setCached(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else if(this.radio.mPlaylist != null) {
         AudioCacheService cacheService = this.radio.cacheService;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The result is never null because doInBackground always returns a Boolean; a cancelled task
      // or a null adapter skips the refresh.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
