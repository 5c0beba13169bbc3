package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries for the shown playlist in line with settings and playback state off the UI
 * thread. It returns whether anything changed, and the list is redrawn only in that case.
 */
final class Radio48618PlaylistLoadTask extends AsyncTask {

    /**
     * Set by the creator before execute(). doInBackground uses it without a null check.
     */
    Radio48618 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false when there is no playlist or cache service, so nothing is redrawn.
        boolean changed = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            // The settings are read once, so a setting changed during the loop does not take
            // effect until the next run.
            boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
            boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // Computed once per run, as is currentItem, so a track change during the loop is
                // not seen until the next run.
                boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                int j;
                // An empty item stands in when another playlist is playing, so isSameAs is false
                // for every row and no row is marked as playing.
                if (isCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                // The size is read once, so items added while the loop runs are not visited.
                i = radio.playlist.size();
                j = 0;
                // Cancellation is checked per item, so a cancelled sync stops part way and keeps
                // the changes already made.
                while (j < i && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            // Reached only after contains(url), so an entry is expected for the
                            // url.
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // The cached mark is cleared unless caching is on and the cached file exists for the
                            // url.
                            if (cacheItem.isCached() && !(cachingEnabled && Radio48618.isCached(radio, url))) {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // QUEUED items are downloaded only when auto-download is on, the item
                            // is downloadable, and its source is not a live stream.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    // A started download does not set changed, so on its own it
                                    // causes no redraw.
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A PLAYING or STREAMING mark is stale on any row except the
                                // current item of the current playlist.
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written last, so it overrides the STOPPED
                        // set above. If the service is neither playing nor paused, the state is
                        // left unchanged.
                        if (isCurrentPlaylist && isCurrentItem)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                }
            } else {
                // With no audio service there is no playback state, so only the cached marks are
                // brought in line.
                int k = radio.playlist.size();
                int l = 0;
                while (l < k && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(l);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached() && !(cachingEnabled && Radio48618.isCached(radio, url))) {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                    l++;
                }
            }
        }

        // Boxed, as AsyncTask here carries Object results.
        return new Boolean(changed);
    }

    /**
     * Left empty. A cancelled task makes no UI change, and onPostExecute checks isCancelled as
     * well.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground always returns a Boolean, never null, so this cast and unboxing hold.
        Boolean changed = (Boolean) obj;
        // A cancelled task must not touch the list, even if it changed the cache.
        if (!isCancelled()) {
            if (changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
