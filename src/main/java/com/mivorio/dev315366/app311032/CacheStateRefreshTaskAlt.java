/*
 * Background pass, started by CacheServiceConnection9, that aligns the cache entries of the
 * radio's playlist items with the playback service. For each item it clears cached marks on
 * unprotected items, downloads QUEUED items when auto download is on, and sets stale PLAYING or
 * STREAMING entries to STOPPED. It then sets the active item to STREAMING, PLAYING or PAUSED. The
 * returned flag tells onPostExecute whether to refresh the list adapter.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback service.
final class CacheStateRefreshTaskAlt extends AsyncTask {
    /**
     * Assigned by the caller before execute; doInBackground dereferences it at once.
     */
    Radio48621 radio;

    CacheStateRefreshTaskAlt() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged = false;
        // Without a playlist or cache service the pass does nothing and returns false.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            boolean keepProtected = PlaybackSettings.isCacheEnabled();
            boolean autoCacheQueue = PlaybackSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // A playlist the service is not playing yields activeItem = AudioItem.empty() and
                // inPlaylist false, so no item counts as active below.
                boolean inPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem activeItem = inPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // isCancelled is checked on every iteration; the loop stops early but keeps
                // changes already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean itemIsActive = item.isSameAs(activeItem);
                        // Items the cache service does not know are skipped here, but they still
                        // reach the active-item block below.
                        if (this.radio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                            // The cached mark stays only for protected items while keep-protected is
                            // enabled.
                            if (cacheItem.isCached() && (!keepProtected || !this.radio.isCachedFile(id))) {
                                this.radio.audioCacheService.setCached(id, false);
                                dataChanged = true;
                            }
                            CacheState state = cacheItem.getState();
                            // QUEUED items only start a download and are never set to STOPPED,
                            // because the else-if below is skipped for them while auto download is
                            // on.
                            if (autoCacheQueue && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inPlaylist || !itemIsActive)) {
                                // For example, an entry still marked PLAYING after the service
                                // moved to another item becomes STOPPED. The active item is then
                                // corrected by the block below.
                                this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // Streaming takes precedence over plain PLAYING. A player that is neither
                        // playing nor paused leaves the item's state untouched.
                        if (inPlaylist && itemIsActive) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only cached marks are cleared.
                int count = this.radio.playlist.size();
                // This loop mirrors the cached-mark branch of the loop above, with no state
                // changes and no downloads.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.radio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached() && (!keepProtected || !this.radio.isCachedFile(id))) {
                                this.radio.audioCacheService.setCached(id, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // True once any setCached or setStatus call was made, and false for an empty playlist.
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dataChanged = (Boolean) result;
        // The adapter refresh is skipped for a cancelled task or when nothing changed; onCancelled
        // adds no handling of its own.
        if (!isCancelled() && dataChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
