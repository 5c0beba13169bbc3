package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries for the shown playlist in line with settings and playback state off the UI
 * thread. It returns whether anything changed, and the list is redrawn only in that case.
 */
final class Radio48613LoadTask extends AsyncTask {
    Radio48613 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
            boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
            // Without an audio service no row is current, so only the cached marks are checked.
            boolean isCurrentPlaylist = radio.audioService != null && radio.playlist.isSameAs(radio.audioService.getPlaylist());
            // With another playlist in the service, the empty item is compared instead, so no row
            // counts as current.
            AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            // The size is read on every pass and cancellation is checked per item, so a cancel
            // stops the loop at the next item.
            for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String uri = item.getUri();
                boolean isCurrentItem = item.isSameAs(currentItem);
                // A URI the cache service does not hold skips these rules, but it still gets a
                // status below if it is the current item.
                if (radio.audioCacheService.contains(uri)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                    // The cached mark is cleared unless caching is on and the cached file is there.
                    if (cacheItem.isCached() && !(cachingEnabled && Radio48613.isCached(radio, uri))) {
                        radio.audioCacheService.setCached(uri, false);
                        changed = true;
                    }
                    if (radio.audioService == null) {
                        continue;
                    }
                    CacheState state = cacheItem.getState();
                    // QUEUED items are downloaded only when auto-download is on, for downloadable
                    // items that are not live streams.
                    if (autoDownload && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                            // Starting a download does not set changed, so a download alone never
                            // redraws the list.
                            radio.audioCacheService.download(uri, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // The current item's state is written last, so it overrides the STOPPED set above.
                if (isCurrentPlaylist && isCurrentItem) {
                    // A stopped service leaves the current row's status as it is.
                    if (radio.audioService.isPlaying()) {
                        radio.audioCacheService.setStatus(uri, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                        changed = true;
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        // A false result means onPostExecute leaves the list alone.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task must not touch the list, even if it changed the cache.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
