/*
 * Walks the Radio48629 screen's playlist on a background thread, comparing each item's cache
 * service entry with the audio service's current item and player state, and writes back cleared
 * cached marks and new statuses. The caller assigns radio before execute. onPostExecute asks the
 * list adapter to redraw only when the pass reported a change.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each cached item's cached mark and status in line with the player;
 * returns whether anything changed.
 */
final class RadioCacheSyncTask4 extends AsyncTask {
  /**
   * Set by the creator before execute; doInBackground dereferences it without a null check.
   */
  Radio48629 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
      boolean ringtoneAllowed = PlaybackSettings.isCacheEnabled();
      boolean notificationAllowed = PlaybackSettings.isAutoDownloadEnabled();
      if (this.radio.audioService != null) {
        boolean playingThisPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
        // currentItem only matters while playingThisPlaylist is true, because every later use of
        // sameItem is paired with that flag. When another playlist plays, the stop rule applies to
        // every item whatever sameItem says.
        AudioItem currentItem = playingThisPlaylist
              ? this.radio.audioService.getCurrentItem()
                : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // A cancel ends the loop early, and changed then reflects only the items already visited.
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem listItem = this.radio.playlist.getItem(i);
          if (listItem != null) {
            String itemId = listItem.getUri();
            boolean sameItem = listItem.isSameAs(currentItem);
            if (this.radio.audioCacheService.contains(itemId)) {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
              if (cacheItem.isCached()) {
                // The cached flag is kept only when caching is enabled and the item's file
                // exists.
                boolean protect = (ringtoneAllowed) && (this.radio.isTrackCached(itemId));
                if (!protect) {
                  this.radio.audioCacheService.setCached(itemId, false);
                  changed = true;
                }
              }
              CacheState cacheState = cacheItem.getState();
              // A queued item is downloaded only if it is downloadable and not a live stream;
              // this does not set changed.
              if ((notificationAllowed) && (cacheState == CacheState.QUEUED)) {
                if ((listItem.isDownloadable()) && (!listItem.getSource().isLiveStream())) {
                  this.radio.audioCacheService.download(listItem.getUri(), false, false);
                }
              } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && (
                    (!playingThisPlaylist) || (!sameItem))) {
                // Example: an entry left as PLAYING while the service plays a different item of
                // this playlist becomes STOPPED, since sameItem is false.
                this.radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs even for items the cache service does not contain. It runs after the stop
            // rule, so a playing or paused current item ends the pass with the live state.
            if ((playingThisPlaylist) && (sameItem)) {
              // Each pass on which this item is playing or paused sets changed, even when the
              // status was already the same, so the adapter is refreshed each time. If the player
              // is neither playing nor paused, the status stays.
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                  changed = true;
                } else {
                  this.radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                  changed = true;
                }
              } else if (this.radio.audioService.isPaused()) {
                this.radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // With no audio service connected, only cached flags are cleared and statuses stay as
        // they are.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String itemId = item.getUri();
            if ((this.radio.audioCacheService.contains(itemId)) &&
                  (this.radio.audioCacheService.getItem(itemId).isCached())) {
              boolean protect = (ringtoneAllowed) && (this.radio.isTrackCached(itemId));
              if (!protect) {
                this.radio.audioCacheService.setCached(itemId, false);
                changed = true;
              }
            }
          }
        }
      }
    } else {
      if (this.radio.playlist != null) {
        AudioCacheService service = this.radio.audioCacheService;
      }
      // With no playlist or no cache service, nothing is touched and false is returned.
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object o) {
    Boolean result = (Boolean) o;
    // The Boolean is unboxed here, and a cancelled task leaves the list as it is.
    if ((!isCancelled()) && (result)) {
      BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
