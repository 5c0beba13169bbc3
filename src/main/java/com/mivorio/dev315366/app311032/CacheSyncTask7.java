/*
 * Runs off the UI thread to bring the cache service's records in line with Radio48622's playlist
 * and playback state, then redraws the list if anything changed. For each playlist item that has a
 * cache entry, it clears the cached mark unless caching is on globally and radio.isCached allows
 * it. When a playback service exists, it also starts downloads for queued items, resets stale
 * PLAYING or STREAMING marks to STOPPED, and writes the live state of the current item.
 * doInBackground returns a Boolean dirty flag, and onPostExecute uses it to decide whether to
 * notify the list adapter.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

@SuppressWarnings({"rawtypes", "unchecked"})
final class CacheSyncTask7 extends AsyncTask {

	// Set by whoever creates the task, before execute. Both doInBackground and onPostExecute use
	// it without a null check.
	Radio48622 radio;
	
   @Override
   protected Object doInBackground(Object... params) {
      boolean dirty = false;
      // With no playlist or cache service there is nothing to reconcile, so the run reports no
      // change.
      if(radio.playlist == null || radio.audioCacheService == null) {
         return new Boolean(dirty);
      }
      
      // The settings are read once per run, so every item is judged against the same values.
      final boolean allowGlobal = PlaybackSettings.isCacheEnabled();
      final boolean downloadingEnabled = PlaybackSettings.isAutoDownloadEnabled();
      
      /*
       * Consistency checks
       */
      if(radio.audioService != null) {
         boolean audioItemFound = false;
         // The service's current item only counts when the service holds this same playlist.
         // Otherwise each item is compared with AudioItem.empty().
         if(radio.playlist.isSameAs(radio.audioService.getPlaylist())) {
            audioItemFound = true;
         }
         
         //Assign local variable so current item is not read inside of loop, or inside
         //functions called over and over again
         final AudioItem item = (audioItemFound) ? radio.audioService.getCurrentItem() : AudioItem.empty();
         int count = radio.playlist.size();
         // The count is read once, and items are fetched by index on each pass.
         for(int i=0; i<count; i++) {
            //Cancel task if necessary
            if(isCancelled()) {
               // Checked on every item, so cancel(true) stops the scan early. A cancelled task
               // gets onCancelled instead of onPostExecute, so this partial result never reaches
               // the adapter.
               return new Boolean(dirty);
            }
            AudioItem i_ = radio.playlist.getItem(i);
            if(i_ == null) {
               continue;
            }
            
            String id = i_.getUri();
            boolean currentItem = i_.isSameAs(item);
            
            boolean localDirty = false;
            boolean itemFound = radio.audioCacheService.contains(id);
            // Items with no cache entry skip the cached-mark and status checks, but the current
            // item still has its live state written further down.
            if(itemFound) {
               CacheItem item_ = radio.audioCacheService.getItem(id);
               
               if(item_.isCached()) {
                  // The cached mark stays only if downloads are allowed globally and for this item.
                  boolean allowLocal = allowGlobal ? radio.isCached(id) : false;
                  if(!allowLocal) {
                     radio.audioCacheService.setCached(id, false);
                     localDirty = true;
                  }
               }
               
               CacheState status = item_.getState();
               // A queued item goes to download only when auto-download is on, the item is
               // downloadable and its source is not a live stream.
               if(downloadingEnabled && status == CacheState.QUEUED) {
                  if(i_.isDownloadable()) {
                     if(!i_.getSource().isLiveStream()) {
                        radio.audioCacheService.download(i_.getUri(), false, false);
                     }
                  }
               }
               else {
                  // Any other state ends up here, including QUEUED when downloading is off. A
                  // PLAYING or STREAMING mark survives only on the current item of the playlist
                  // the service holds. For example, item 3 marked PLAYING while the service plays
                  // item 5 is reset to STOPPED.
                  if(status == CacheState.PLAYING || status == CacheState.STREAMING) {
                     boolean isResetted = true;
                     if(currentItem) {
                        if(audioItemFound) {
                           isResetted = false;
                        }
                     }
                     if(isResetted) {
                        radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                        localDirty = true;
                     }
                  }
               }
            }
            // The current item's mark is rewritten on every run: STREAMING or PLAYING while
            // playing, PAUSED when paused, and untouched otherwise. So any run that finds it
            // playing or paused is marked dirty.
            if(currentItem) {
               if(audioItemFound) {
                  if(radio.audioService.isPlaying()) {
                     if(radio.audioService.isStreaming()) {
                        radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                        localDirty = true;
                     }
                     else {
                        radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                        localDirty = true;
                     }
                  }
                  else if(radio.audioService.isPaused()) {
                     radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                     localDirty = true;
                  }
               }
            }
            
            // Each item's change is folded into the flag for the whole run.
            if(localDirty) {
               dirty = true;
               localDirty = false;
            }
         }
      }
      else {
         // Without a playback service only the cached marks are checked; no status is changed.
         int count = radio.playlist.size();
         for(int i=0; i<count; i++) {
            //Cancel task if necessary
            if(isCancelled()) {
               return new Boolean(dirty);
            }
            
            AudioItem i_ = radio.playlist.getItem(i);
            if(i_ == null) {
               continue;
            }
            
            String id = i_.getUri();
            
            boolean itemFound = radio.audioCacheService.contains(id);
            if(itemFound) {
               CacheItem item_ = radio.audioCacheService.getItem(id);
               
               if(item_.isCached()) {
                  boolean allowLocal = allowGlobal ? radio.isCached(id) : false;
                  if(!allowLocal) {
                     radio.audioCacheService.setCached(id, false);
                     // This branch has no per-item flag, so the run-wide flag is set directly.
                     dirty = true;
                  }
               }
            }
         }
      }

      return new Boolean(dirty);
   }
   
   // Nothing needs undoing on cancel, and the adapter is left alone.
   @Override
   protected void onCancelled() {
   }

   @Override
   protected void onPostExecute(Object _result) {
      Boolean result = (Boolean)_result;
      // The list is redrawn only for an uncancelled run that changed something. A missing adapter
      // is tolerated.
      if(!isCancelled() && result) {
         BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }


}
