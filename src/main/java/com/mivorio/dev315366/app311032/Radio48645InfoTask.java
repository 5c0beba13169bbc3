package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The radio field must be assigned before execute; doInBackground uses it without a check.
 */
final class Radio48645InfoTask extends AsyncTask {
    /**
     * Used on the worker thread in doInBackground and on the UI thread in onPostExecute.
     */
    Radio48645 radio;

    Radio48645InfoTask() {
    }

    // Brings the cache entries of the playlist in line with the current playback state.
    @Override
    protected final Object doInBackground(Object... params) {
        // Assigned on every path below before the return.
        boolean changed;
        // With no playlist or cache service it returns false and the list is not refreshed.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both settings are read once per run, so a change during the loop takes effect on the
            // next run.
            boolean wifi = PlaybackSettings.isCacheEnabled();
            boolean downloadOnWifi = PlaybackSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // Outside this playlist the empty item stands in as current, so no entry matches
                // it.
                boolean isCurrent = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrent ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, so items added during the pass are not visited.
                int size = this.radio.playlist.size();
                int i = 0;
                changed = false;
                // Cancellation is checked for each item, so entries after the stop point stay
                // unchanged.
                while (i < size && !this.isCancelled()) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    // Null slots are skipped and do not count as a change.
                    if (audioItem != null) {
                        String itemKey = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        // Rows without a cache entry skip these steps, but the current-item status
                        // step below still runs for them.
                        if (this.radio.audioCacheService.contains(itemKey)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemKey);
                            if (cacheItem.isCached()) {
                                // The cached mark is cleared on deletable entries unless caching is on
                                // and the item is protected.
                                if (!(wifi && Radio48645.isItemProtected(this.radio, itemKey))) {
                                    this.radio.audioCacheService.setCached(itemKey, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Downloads start only for queued, downloadable, non-stream items; the
                            // two false flags go to download unchanged.
                            if (downloadOnWifi && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                                    // Starting a download does not set changed, so the list is not
                                    // redrawn for a download alone.
                                    this.radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isCurrentItem)) {
                                this.radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs after the reset, so the current item's live status wins.
                        if (isCurrent && isCurrentItem) {
                            // When the service is neither playing nor paused, the entry keeps its
                            // earlier state.
                            if (this.radio.audioService.isPlaying()) {
                                // Streaming is tested first, so a streaming playback is recorded
                                // as STREAMING rather than PLAYING.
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
                // With no playback service, only the cached-mark cleanup is done.
                int size = this.radio.playlist.size();
                int i = 0;
                changed = false;
                while (i < size && !this.isCancelled()) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String itemKey = audioItem.getUri();
                        // Same rule as the cached-mark step above. Downloads and status changes
                        // need the playback service.
                        if (this.radio.audioCacheService.contains(itemKey)
                                && this.radio.audioCacheService.getItem(itemKey).isCached()
                                && !(wifi && Radio48645.isItemProtected(this.radio, itemKey))) {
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
        // Boxed because the raw AsyncTask passes the result as Object; onPostExecute casts it
        // back.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        BaseAdapter baseAdapter;
        Boolean bool = (Boolean) obj;
        // No list refresh after cancel or when nothing changed.
        if (!isCancelled() && bool.booleanValue()) {
            // onPostExecute runs on the UI thread, so the adapter can be notified directly.
            baseAdapter = (BaseAdapter) radio.getListAdapter();
            // The list may have no adapter yet, and then nothing is redrawn.
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
