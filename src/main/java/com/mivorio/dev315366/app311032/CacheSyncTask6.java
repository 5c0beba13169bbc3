/*
 * Runs one background pass that brings the screen's playlist in line with the cache service. For
 * each playlist item held by the cache, it clears the cached flag unless the cache setting is on
 * and isItemPinned holds. When the audio service is bound, it also starts auto-downloads for
 * queued items, resets stale play states to STOPPED and writes the current track's live state. The
 * radio field must be set before execute(). doInBackground reports whether it wrote anything, and
 * onPostExecute refreshes the list only then.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {

    Radio48610 radio;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        String cacheKey;
        CacheItem cachedItem;
        boolean changed = false;
        // With no playlist or no cache service the pass writes nothing and returns false, so the
        // adapter is left alone.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean autoDeletePlayed = PlaybackSettings.isCacheEnabled();
            boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // When the service holds a different playlist, the current-track update further
                // down is skipped, because it also requires sameList.
                boolean sameList = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem item = sameList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.radio.playlist.size();
                // isCancelled is checked before each item, so cancel() stops the pass between
                // items; writes already made stay in place.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem currentItem = this.radio.playlist.getItem(i);
                    if (currentItem != null) {
                        cacheKey = currentItem.getUri();
                        boolean isCurrentTrack = currentItem.isSameAs(item);
                        if (this.radio.audioCacheService.contains(cacheKey)) {
                            cachedItem = this.radio.audioCacheService.getItem(cacheKey);
                            // The cached flag is cleared unless caching is on and the item's cache file is there.
                            boolean keepPinned = autoDeletePlayed && Radio48610.isItemPinned(this.radio, cacheKey);
                            if (cachedItem.isCached() && !keepPinned) {
                                this.radio.audioCacheService.setCached(cacheKey, false);
                                changed = true;
                            }
                            CacheState cacheState = cachedItem.getState();
                            if (autoDownload && cacheState == CacheState.QUEUED) {
                                // Auto-download only fetches queued items that are downloadable
                                // and not live streams.
                                if (currentItem.isDownloadable() && !currentItem.getSource().isLiveStream()) {
                                    // Starting a download does not set changed, so it alone never
                                    // triggers a list refresh.
                                    this.radio.audioCacheService.download(currentItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!sameList || !isCurrentTrack)) {
                                this.radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not contains() found the key, and after any reset
                        // above, so the current track ends with its live state. If the service is
                        // neither playing nor paused, the item keeps whatever the earlier steps
                        // left.
                        if (sameList && isCurrentTrack) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                } else {
                                    this.radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are reconciled; play states
                // are left unchanged.
                int itemCount2 = this.radio.playlist.size();
                for (int i2 = 0; i2 < itemCount2 && !isCancelled(); i2++) {
                    AudioItem currentItem2 = this.radio.playlist.getItem(i2);
                    if (currentItem2 != null) {
                        cacheKey = currentItem2.getUri();
                        if (this.radio.audioCacheService.contains(cacheKey)) {
                            cachedItem = this.radio.audioCacheService.getItem(cacheKey);
                            boolean keepPinned2 = autoDeletePlayed && Radio48610.isItemPinned(this.radio, cacheKey);
                            if (cachedItem.isCached() && !keepPinned2) {
                                this.radio.audioCacheService.setCached(cacheKey, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService service = this.radio.audioCacheService;
        }
        // True when at least one setCached or setStatus call happened during the pass.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean z = (Boolean) obj;
        // After cancellation nothing is redrawn; otherwise notifyDataSetChanged runs only when the
        // pass changed something and an adapter is attached.
        if (!isCancelled() && z) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
