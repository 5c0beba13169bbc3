/*
 * Background task for Radio48638 that brings the cache service's cached marks and play states in
 * line with the playlist and the audio service, then asks the list adapter to redraw if anything
 * changed. doInBackground returns a Boolean change flag, and onPostExecute acts on it on the UI
 * thread. The radio field must be set before execute().
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask11 extends AsyncTask {

   /**
    * Read by both the background and UI-thread steps; no null check is made on it.
    */
   Radio48638 radio;

   // Brings the cached items' flags and states in line with the current playback state.
   @Override
   protected final Object doInBackground(Object[] args) {
      boolean changed = false;
      // If the playlist or the cache service is missing, no entry is touched and the result is
      // false.
      if(this.radio.playlist != null && this.radio.audioCacheService != null) {
         // Settings are sampled once, before the loop, so all items in one run see the same
         // values.
         boolean online = PlaybackSettings.isCacheEnabled();
         boolean downloadAllowed = PlaybackSettings.isAutoDownloadEnabled();
         if(this.radio.audioService != null) {
            boolean playingThisPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = playingThisPlaylist?this.radio.audioService.getCurrentItem(): AudioItem.empty();
            int count = this.radio.playlist.size();
            // The loop stops early once the task is cancelled, leaving later items unreconciled
            // until the next run.
            for(int i=0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.radio.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     // The cached mark is cleared unless the device is online and this key is the one now
                     // playing.
                     if(cacheItem.isCached() && !(online && this.radio.isCached(key))) {
                        this.radio.audioCacheService.setCached(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Only QUEUED entries start downloading, only while auto-download is allowed,
                     // and never for non-downloadable items or live streams; starting a download
                     // does not mark the list changed.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLiveStream()) {
                           this.radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs even for items with no cache entry, so setStatus may be called for a
                  // key that contains() reported absent.
                  if(playingThisPlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service only cached marks can be checked; play states are left as
            // they are.
            int count = this.radio.playlist.size();
            for(int i=0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  if(this.radio.audioCacheService.contains(key) && this.radio.audioCacheService.getItem(key).isCached() && !(online && this.radio.isCached(key))) {
                     this.radio.audioCacheService.setCached(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else if(this.radio.playlist != null) {
         AudioCacheService cacheService = this.radio.audioCacheService;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // notifyDataSetChanged is called only when at least one setCached or setStatus call ran and
      // the task was not cancelled.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
