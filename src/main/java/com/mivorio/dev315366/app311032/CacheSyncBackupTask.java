package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation as the other cache sync task: resets cache flags and states to match
 * playback and reports any change.
 */
final class CacheSyncBackupTask extends AsyncTask {

   Radio48639 radio;

   // Brings the cached items' flags and states in line with the current playback state.
   @Override
   protected final Object doInBackground(Object[] args) {
      boolean changed = false;
      if(this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean online = Connectivity.isOnline();
         boolean downloadAllowed = Connectivity.isDownloadAllowed();
         if(this.radio.audioService != null) {
            // Only when the service holds this playlist can an item be current; otherwise an empty
            // item matches nothing.
            boolean playingThisPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = playingThisPlaylist?this.radio.audioService.getCurrentItem(): AudioItem.empty();
            int count = this.radio.playlist.size();
            // Cancellation is checked each pass so the loop stops soon after cancel.
            for(int i=0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.radio.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     // Autoplay stays set only while online and this key is the one currently
                     // playing.
                     if(cacheItem.isAutoplay() && !(online && Radio48639.isCurrentlyPlaying(this.radio, key))) {
                        this.radio.audioCacheService.setAutoplay(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getStatus();
                     // Downloads start only for queued, downloadable, non-local items and only
                     // while downloads are allowed.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLocal()) {
                           this.radio.audioCacheService.download(item.getKey(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's state is taken from the service: streaming, playing or
                  // paused.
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
            // With no audio service only autoplay flags are reconciled.
            int count = this.radio.playlist.size();
            for(int i=0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  if(this.radio.audioCacheService.contains(key) && this.radio.audioCacheService.getItem(key).isAutoplay() && !(online && Radio48639.isCurrentlyPlaying(this.radio, key))) {
                     this.radio.audioCacheService.setAutoplay(key, false);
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
      // A cancelled or unchanged run does not redraw the list.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
