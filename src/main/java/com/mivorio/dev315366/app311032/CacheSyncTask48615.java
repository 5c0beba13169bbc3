/*
 * Works in the background to reconcile the cache service's entries for each item of radio.playlist
 * with the caching and auto-download settings and with what the audio service is playing. It
 * reports through a Boolean whether any entry was changed. onPostExecute then notifies the list
 * adapter on the UI thread, but only when something changed and the task was not cancelled.
 * CacheServiceConnection48615 fills in radio before it calls execute.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask48615 extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground dereferences it at once.
     */
    Radio48615 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set only by setCached and setStatus calls; a started download does not count as a
        // change.
        boolean changed = false;

        // With no playlist or no cache service the task does nothing and reports no change.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
            boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // Decides whether playback states may be written at all: only rows of the playlist
                // the service is playing get them.
                boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                int j;
                // With another playlist playing, the empty item matches no row, so no row counts
                // as current.
                if (isCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                // Size is taken once. A cancel ends the loop at the next check, and the entries
                // updated so far keep their new values.
                i = radio.playlist.size();
                j = 0;
                while (j < i && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.cacheService.contains(url)) {
                            CacheItem cacheItem = radio.cacheService.getItem(url);
                            // The cached mark stays only when caching is on and isCached accepts the
                            // url.
                            if (cacheItem.isCached() && !(cachingEnabled && radio.isCached(url))) {
                                radio.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item starts a download only when auto-download is on and
                            // the item is downloadable and not a live stream; this does not set
                            // changed.
                            if (autoDownload && state == com.mivorio.dev315366.app311032.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == com.mivorio.dev315366.app311032.CacheState.PLAYING || state == com.mivorio.dev315366.app311032.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // Example: the service moved on from row 4 to row 5, so row 4,
                                // still PLAYING, is reset to STOPPED here.
                                radio.cacheService.setStatus(url, com.mivorio.dev315366.app311032.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Applies even when the URL had no cache entry. The order of checks is
                        // playing and streaming, then playing, then paused. A stopped player
                        // leaves the status unchanged.
                        if (isCurrentPlaylist && isCurrentItem)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(url, com.mivorio.dev315366.app311032.CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(url, com.mivorio.dev315366.app311032.CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(url, com.mivorio.dev315366.app311032.CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                }
            } else {
                // With no audio service, only the cached marks are brought in line.
                int k = radio.playlist.size();
                int l = 0;
                while (l < k && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(l);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.cacheService.contains(url)) {
                            CacheItem cacheItem = radio.cacheService.getItem(url);
                            if (cacheItem.isCached() && !(cachingEnabled && radio.isCached(url))) {
                                radio.cacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                    l++;
                }
            }
        } else if (radio.playlist != null) {
            AudioCacheService service = radio.cacheService;
        }

        return new Boolean(changed);
    }

    /**
     * Empty, and AsyncTask calls it instead of onPostExecute after cancel, so no redraw happens
     * for work already done.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        if (!isCancelled()) {
            if (changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
