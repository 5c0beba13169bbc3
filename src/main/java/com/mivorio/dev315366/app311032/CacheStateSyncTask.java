/*
 * Started after the cache service connects, this task reconciles the cache service's per-item
 * records with Radio48651's playlist off the UI thread, and redraws the list on the UI thread only
 * if a record changed. For each item, a cached flag is dropped when caching is disabled or the
 * file isn't cached, and with auto-download on, queued downloadable non-live items start
 * downloading. PLAYING or STREAMING entries that aren't the service's current item become STOPPED,
 * and the current item is set to STREAMING, PLAYING or PAUSED. Without an audio service only
 * cached flags are checked.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask<Object, Object, Object> {
    Radio48651 radio;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
            boolean preQueueEnabled = PlaybackSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // fromPlaylist decides whether statuses can follow playback. When the service
                // plays another list, current is AudioItem.empty() and the block that sets playing
                // or paused is skipped.
                boolean fromPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem current = fromPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Checked before each item, so cancel(true) from the disconnect path ends the
                    // loop early. Changes made so far stay and are returned.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getUri();
                    boolean isCurrent = item.isSameAs(current);
                    if (radio.audioCacheService.contains(itemId)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                        // Example: caching is on, but Radio48651.isCached returns false for an
                        // item the service marks cached. The mark is cleared and changed becomes
                        // true.
                        if (cacheItem.isCached() &&
                                (!cachingEnabled || !Radio48651.isCached(radio, itemId))) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        if (preQueueEnabled && state == CacheState.QUEUED) {
                            // Only downloadable items that are not live streams start downloading;
                            // this does not mark the list as changed.
                            if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else {
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                                // Example: an item left PLAYING while the service plays another
                                // list becomes STOPPED, even if it is the same track.
                                if (!fromPlaylist || !isCurrent) {
                                    radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                    }
                    // This is not gated on the contains check, so the current item's status is
                    // written even without a cache entry. Neither playing nor paused leaves it
                    // unchanged.
                    if (fromPlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                            } else {
                                radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                            }
                            changed = true;
                        } else {
                            if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getUri();
                    if (radio.audioCacheService.contains(itemId)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                        if (cacheItem.isCached() &&
                                (!cachingEnabled || !Radio48651.isCached(radio, itemId))) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The value is false whenever the playlist or the cache service is null, so no redraw
        // follows.
        return (Boolean) changed;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // On the UI thread, the adapter is notified only when the task wasn't cancelled and
        // something changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
