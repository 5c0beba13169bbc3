/*
 * Runs the cache pass for the Radio48612 screen, started by RadioCacheServiceConnection when the
 * cache service connects. For each playlist item it clears cached flags whose file is gone or when
 * caching is off, starts queued downloads in auto-download mode, and sets the current track's
 * playing, streaming or paused status. The activity field must be set before execute; the Boolean
 * result decides whether onPostExecute redraws the list.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioServiceCacheSyncTask extends AsyncTask {
    @Override
    protected final void onCancelled() {
        // Nothing is undone on cancel; entries already changed stay as written.
        return;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Becomes true on any change to a cache entry, and gates the adapter refresh.
        boolean dirty = false;
        if ((activity.playlist != null) && (activity.cacheService != null)) {
            // Settings are sampled once, so a toggle during the pass applies only from the next
            // pass.
            final boolean allowResets = PlaybackSettings.isCacheEnabled();
            final boolean offlineMode = PlaybackSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // Only when this playlist is the one loaded in the service is its current item
                // used; the empty item stands in otherwise, and status changes tied to the current
                // track also check playingThisList.
                final boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem curTrack;
                if (playingThisList) {
                    curTrack = activity.audioService.getCurrentItem();
                }
                else {
                    curTrack = AudioItem.empty();
                }
                final int count = activity.playlist.size();
                // The cancel check runs before each item, so cancelling stops between items and
                // keeps the changes made so far.
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrent = item.isSameAs(curTrack);
                        if (activity.cacheService.contains(url)) {
                            final CacheItem cacheItem = activity.cacheService.getItem(url);
                            // The cached flag is cleared unless caching is on and the item's file is
                            // there.
                            if (cacheItem.isCached() && !(allowResets && activity.isTrackCached(url))) {
                                activity.cacheService.setCached(url, false);
                                dirty = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // With auto-download on, queued downloadable items that are not live streams start.
                            if (offlineMode && (state == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                if (!playingThisList || !isCurrent) {
                                    activity.cacheService.setStatus(url, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // This runs even when the url had no cache entry before, since it is
                        // outside the contains check.
                        if (playingThisList && isCurrent) {
                            // Each pass sets dirty for the current track while the service plays
                            // or pauses, even if its status is unchanged. A stopped service leaves
                            // the entry as it was.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    dirty = true;
                                }
                                else {
                                    activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    dirty = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(url, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            }
            else {
                final int count = activity.playlist.size();
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        if (activity.cacheService.contains(url)
                                && activity.cacheService.getItem(url).isCached()
                                && !(allowResets && activity.isTrackCached(url))) {
                            activity.cacheService.setCached(url, false);
                            dirty = true;
                        }
                    }
                }
            }
        }
        // Boxed for the raw AsyncTask, which hands the result to onPostExecute as an Object.
        return new Boolean(dirty);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean dirty = (Boolean) result;
        if (isCancelled() || !dirty) {
            // do nothing
        }
        else {
            final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                // The list redraws only after a pass that changed some entry.
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Assigned after construction by the service connection; it is read off the UI thread, so it
     * must stay fixed while the task runs.
     */
    Radio48612 activity;
}
