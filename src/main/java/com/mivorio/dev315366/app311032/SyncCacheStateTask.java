package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that keeps each playlist item's cache state in line with the audio service. It
 * returns a Boolean that says whether any cache state changed.
 */
final class SyncCacheStateTask extends AsyncTask {
    Radio48632 radio;

    /**
     * Left empty on purpose, so a cancelled run never touches the adapter.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean cacheItemChanged = (Boolean) result;
        // Checking isCancelled again stops a stale result from refreshing the list. An unboxing
        // null would throw here, but doInBackground never returns null.
        if (!isCancelled() && cacheItemChanged) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Nothing to sync without a playlist and a bound cache service
        if (radio.playlist == null || radio.audioCacheService == null) {
            // A result of false means onPostExecute skips the refresh.
            return new Boolean(false);
        }

        boolean changed = false;
        // Both settings are read once, so every item in one pass sees the same values.
        boolean metaEdEnabled = PlaybackSettings.isCacheEnabled();
        boolean limitedData = PlaybackSettings.isAutoDownloadEnabled();

        // Check if the audio service is bound
        if (radio.audioService != null) {
            // Check if the service is using this playlist
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            boolean isServicePlaylist = radio.playlist.isSameAs(servicePlaylist);

            // If it's playing this playlist, get the current track
            AudioItem serviceCurrentTrack = isServicePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

            // Update cached item states for this playlist
            int itemCount = radio.playlist.size();
            for (int i = 0; i < itemCount; i++) {
                // Checked once per item, so a cancel stops the loop partway and leaves the items
                // already updated as they are.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    boolean isCurrentItem = item.isSameAs(serviceCurrentTrack);

                    // Check if item is cached
                    boolean cached = radio.audioCacheService.contains(id);
                    CacheItem cacheItem = null;
                    if (cached) {
                        // Sync completed state
                        cacheItem = radio.audioCacheService.getItem(id);
                        // A completed flag is kept only while caching is enabled and the file is on
                        // disk. Otherwise it is cleared.
                        if (cacheItem.isCached()) {
                            if (!metaEdEnabled || !Radio48632.isCachedFile(radio, id)) {
                                // Clear the completed state
                                radio.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }

                    if (cacheItem != null) {
                        CacheState cacheState = cacheItem.getState();

                        // With auto download on, queued items are downloaded
                        if (limitedData && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else {
                            // Any PLAYING or STREAMING mark left on an item that is not now
                            // current becomes STOPPED. That leaves at most one item marked as
                            // playing.
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!isServicePlaylist || !isCurrentItem)) {
                                // Previous playing marker, so clear it
                                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // This runs after the stale mark was cleared above, so the current item always
                    // ends the pass with the service's state. A service that is neither playing
                    // nor paused leaves the current item's state unchanged.
                    if (isServicePlaylist && isCurrentItem) {
                        // Update cache play state
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                // Playing a stream
                                radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                // Playing
                                radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            // Paused
                            radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // No audio service - only check completed cache items
            int itemCount = radio.playlist.size();
            for (int i = 0; i < itemCount; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();

                    boolean cached = radio.audioCacheService.contains(id);
                    if (cached) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(id);
                        if (cacheItem.isCached()) {
                            if (!metaEdEnabled || !Radio48632.isCachedFile(radio, id)) {
                                // Clear the completed state
                                radio.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }
}
