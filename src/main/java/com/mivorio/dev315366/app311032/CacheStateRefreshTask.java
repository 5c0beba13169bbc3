/*
 * Off the UI thread, walks the Radio48650 playlist and brings the cache service's per-item records
 * in line with playback and settings, then redraws the list on the UI thread if anything changed.
 * For each item, a cached flag is cleared when caching is off or the file isn't cached, and queued
 * items start downloading when auto-download is on. Stale PLAYING or STREAMING statuses become
 * STOPPED, and the service's current item is marked STREAMING, PLAYING or PAUSED. Without an audio
 * service only the cached flags are checked.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask<Object, Object, Object> {
    Radio48650 radio;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
            boolean preQueueEnabled = PlaybackSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // When the service plays another playlist, current is AudioItem.empty(), and the
                // check further down requires fromPlaylist, so no item is marked playing or
                // paused.
                boolean fromPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem current = fromPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked before each item, so a cancelled task stops mid-list
                    // and returns whatever it changed so far.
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
                        // Example: with caching turned off, every item the service marks cached is
                        // unmarked, and changed becomes true.
                        if (cacheItem.isCached() &&
                                (!cachingEnabled || !Radio48650.isCached(radio, itemId))) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        if (preQueueEnabled && state == CacheState.QUEUED) {
                            // Queued items start downloading only when they are downloadable and
                            // not live streams; this does not set changed.
                            if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else {
                            // Example: an item still STREAMING after playback moved to another
                            // track becomes STOPPED. The current item is set again below.
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                                if (!fromPlaylist || !isCurrent) {
                                    radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                    }
                    // This runs even when the cache service has no entry for the item, so the
                    // current item's status is written regardless of the contains check. If the
                    // service is neither playing nor paused, the status is left as it is.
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
                                (!cachingEnabled || !Radio48650.isCached(radio, itemId))) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can cast it back. The value is false when the playlist or the
        // cache service is null.
        return (Boolean) changed;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Runs on the UI thread; a cancelled task or an unchanged list leaves the adapter alone.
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
