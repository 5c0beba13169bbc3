/*
 * Background task that reconciles the cache service's per-url records with the activity's playlist
 * and reports whether any record changed. doInBackground walks the playlist, clearing stale cached
 * flags, starting queued downloads, and moving play states to STOPPED, PLAYING, STREAMING or
 * PAUSED to match the audio service; onPostExecute redraws the list only when something changed
 * and the task was not cancelled. The radio field must be set before execute, and nothing is done
 * unless both playlist and audioCacheService are non-null.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask3 extends AsyncTask {
   Radio48625 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      // Set true whenever a setCached or setStatus call is made; it alone decides whether the list
      // is redrawn.
      boolean changed;
      if (this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
         boolean autoDownloadEnabled = PlaybackSettings.isAutoDownloadEnabled();
         if (this.radio.audioService != null) {
            // An item here can only be the playing one when this playlist is the one loaded in the
            // audio service; otherwise currentItem is AudioItem.empty() and the isCurrent checks
            // compare against that.
            boolean isServicePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = isServicePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            changed = false;
            // isCancelled is checked between items, so a cancelled run stops early keeping the
            // changes already made.
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
                  String url = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if (this.radio.audioCacheService.contains(url)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                     // A cached flag survives only while caching is enabled and this url's file
                     // exists. Otherwise it is cleared.
                     if (cacheItem.isCached() && !(cachingEnabled && this.radio.isCached(url))) {
                        this.radio.audioCacheService.setCached(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued items download only if they are downloadable and not a live stream.
                     if (autoDownloadEnabled && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                           this.radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs after the stop step so the current item ends with the service's live
                  // state; streaming is checked first, so a streaming playback is never marked
                  // plain PLAYING. If the service is neither playing nor paused, the status is
                  // left as it was.
                  if (isServicePlaylist && isCurrent) {
                     if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                           // changed is set even if the status was already the same, so while an
                           // item plays every run redraws the list.
                           changed = true;
                        }
                     } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a service, only stale cached flags can be cleared.
            int count = this.radio.playlist.size();
            changed = false;
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
                  String url = item.getUri();
                  if (this.radio.audioCacheService.contains(url) && this.radio.audioCacheService.getItem(url).isCached()
                        && !(cachingEnabled && this.radio.isCached(url))) {
                     this.radio.audioCacheService.setCached(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // The raw AsyncTask passes results as Object, so the flag is boxed here and unboxed in
      // onPostExecute.
      return new Boolean(changed);
   }

   /**
    * Nothing to undo on cancel; AsyncTask calls this instead of onPostExecute for a cancelled
    * task.
    */
   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      if (!this.isCancelled() && changed.booleanValue()) {
         // The adapter is fetched on the UI thread at post time and may be null when no list is
         // attached.
         BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
         if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
