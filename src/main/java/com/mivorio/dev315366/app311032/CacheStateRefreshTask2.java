/*
 * Walks the radio's playlist on a background thread and reports whether any cache entry changed,
 * so that onPostExecute can refresh the list adapter. For each item the cache service holds, it
 * clears the cached mark unless the item is protected. It downloads QUEUED items when auto
 * download is on, and sets PLAYING or STREAMING entries that are no longer active to STOPPED. The
 * active item of the service's current playlist is then set to STREAMING, PLAYING or PAUSED from
 * the player state.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback service.
final class CacheStateRefreshTask2 extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground reads its fields at once.
     */
    Radio48620 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean itemChanged = false;
        // A missing playlist or cache service means there is nothing to compare, and the task
        // returns false.
        if (!(radio.playlist == null || radio.cacheService == null)) {
            boolean keepProtected = PlaybackSettings.isCacheEnabled();
            boolean autoCacheQueue = PlaybackSettings.isAutoDownloadEnabled();
            // With no audio service no item can be active, so only cached marks are cleared
            // below.
            if (radio.audioService != null) {
                // If the screen's playlist is not the one the service plays, activeItem is
                // AudioItem.empty() and inPlaylist is false, so no item passes the active checks
                // below.
                boolean inPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem activeItem = inPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // Cancellation ends the loop early; changes already written to the cache service
                // stay in place.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean itemIsActive = item.isSameAs(activeItem);
                        if (radio.cacheService.contains(id)) {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            // The cached mark is cleared unless keep-protected is on and the item is
                            // protected.
                            if (cacheItem.isCached() && (!keepProtected || !radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                itemChanged = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded only if downloadable and not a live
                            // stream.
                            if (autoCacheQueue && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inPlaylist || !itemIsActive)) {
                                // For example, an entry still marked STREAMING while the service
                                // plays another item becomes STOPPED. If it is the active item,
                                // the block below sets its state again.
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                itemChanged = true;
                            }
                        }
                        // This is checked for every non-null item, whether or not the cache
                        // service contains its id. While playing, streaming takes precedence over
                        // PLAYING. A player that is neither playing nor paused leaves the state as
                        // set above.
                        if (inPlaylist && itemIsActive) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    itemChanged = true;
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    itemChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                itemChanged = true;
                            }
                        }
                    }
                }
            } else {
                int count = radio.playlist.size();
                // Same cached-mark rule as above, without touching play states.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.cacheService.contains(id)) {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if (cacheItem.isCached() && (!keepProtected || !radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                itemChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // Each loop iteration can only turn the flag on, so true means at least one setCached or
        // setStatus call was made.
        return new Boolean(itemChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dataChanged = (Boolean) result;
        // The adapter is notified only when the pass reported a change and the task was not
        // cancelled. The empty onCancelled override leaves cancellation with no further effect.
        if (!isCancelled() && dataChanged) {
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
