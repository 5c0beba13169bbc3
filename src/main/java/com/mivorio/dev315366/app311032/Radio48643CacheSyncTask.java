/*
 * Reconciles the cache entries of a Radio48643 playlist with its cache and playback services in
 * the background. It reads playlist, audioCacheService and audioService through radio and checks
 * files with isCachedFile. It clears stale cached marks, starts queued downloads, and sets each
 * entry's status from what the service is doing. The Boolean result says whether anything was
 * written, and onPostExecute then refreshes the list adapter.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48643CacheSyncTask extends AsyncTask {
    /**
     * Has to be set before execute; the task dereferences it with no null check.
     */
    Radio48643 radio;

    Radio48643CacheSyncTask() {
    }

    // Brings the cache entries of the playlist in line with the current playback state.
    @Override
    protected final Object doInBackground(Object... params) {
        // Assigned on every path and turned true by any setCached or setStatus call; a download
        // call alone leaves it false.
        boolean changed;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both settings are read once at the start, so changes made during the pass apply only
            // to the next run.
            boolean wifi = PlaybackSettings.isCacheEnabled();
            boolean downloadOnWifi = PlaybackSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // isCurrent tells whether the service holds this same playlist. If not,
                // AudioItem.empty() is compared, and status writes for the current item are
                // skipped by the isCurrent check below.
                boolean isCurrent = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrent ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                int i = 0;
                changed = false;
                // Cancellation is checked before each item, so a cancelled pass stops between
                // items and keeps earlier writes.
                while (i < size && !this.isCancelled()) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        // Each item's URI serves as the cache key; null items are skipped.
                        String itemKey = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (this.radio.audioCacheService.contains(itemKey)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemKey);
                            if (cacheItem.isCached()) {
                                // A cached entry keeps its cached mark only while caching is enabled
                                // and its file exists.
                                if (!(wifi && this.radio.isCachedFile(itemKey))) {
                                    this.radio.audioCacheService.setCached(itemKey, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries start downloading only for downloadable items that
                            // are not live streams; other queued items are left queued.
                            if (downloadOnWifi && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                                    // Starting a download does not set changed, so no list refresh
                                    // follows from it alone.
                                    this.radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isCurrentItem)) {
                                this.radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the key had no cache entry. The item gets STREAMING
                        // or PLAYING while the service plays, PAUSED when it is paused, and no
                        // change otherwise.
                        if (isCurrent && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only the cached-mark cleanup runs; no statuses are
                // changed.
                int size = this.radio.playlist.size();
                int i = 0;
                changed = false;
                while (i < size && !this.isCancelled()) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String itemKey = audioItem.getUri();
                        if (this.radio.audioCacheService.contains(itemKey)
                                && this.radio.audioCacheService.getItem(itemKey).isCached()
                                && !(wifi && this.radio.isCachedFile(itemKey))) {
                            this.radio.audioCacheService.setCached(itemKey, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        } else {
            changed = false;
        }
        // Boxed to match the raw AsyncTask's Object result; onPostExecute casts it back.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        BaseAdapter baseAdapter;
        Boolean bool = (Boolean) obj;
        // A cancelled task or an unchanged pass leaves the list as is; a null adapter is skipped.
        if (!isCancelled() && bool.booleanValue()) {
            baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
