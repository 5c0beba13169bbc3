/*
 * Runs a background pass over a Radio48611 playlist that lines up each item's entry in the audio
 * cache service with file presence and the player's state. It clears stale cached flags, starts
 * queued downloads when auto-download is on, and sets the playing, streaming, paused or stopped
 * status. doInBackground reports whether any entry changed, and onPostExecute refreshes the list
 * adapter only then. The activity field must be set before execute.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask2 extends AsyncTask {
    @Override
    protected final void onCancelled() {
        return;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Set by each change to an entry so the adapter is told to redraw only when needed.
        boolean dirty = false;
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            // Both settings are read once per pass, so a change made during the pass takes effect
            // on the next run.
            final boolean allowResets = PlaybackSettings.isCacheEnabled();
            final boolean offlineMode = PlaybackSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // curTrack is taken from the service only when it is playing this playlist;
                // otherwise the empty item is used, and the playingThisList checks below guard
                // every change tied to the current track.
                final boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem curTrack;
                if (playingThisList) {
                    curTrack = activity.audioService.getCurrentItem();
                }
                else {
                    curTrack = AudioItem.empty();
                }
                final int count = activity.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the pass between
                // items while changes already made stay in place.
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    // Null items are skipped, and so are their cache entries.
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrent = item.isSameAs(curTrack);
                        if (activity.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // The cached flag is cleared unless caching is on and the item's file is
                            // there.
                            if (cacheItem.isCached() && !(allowResets && activity.isCached(url))) {
                                activity.audioCacheService.setCached(url, false);
                                dirty = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // With auto-download on, queued downloadable items that are not live streams start.
                            if (offlineMode && (state == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                if (!playingThisList || !isCurrent) {
                                    activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // This block sits outside the contains check, so the current track's
                        // status is set even when no cache entry existed for its url before the
                        // pass.
                        if (playingThisList && isCurrent) {
                            // While the service plays or pauses, dirty is set on every pass, even
                            // if the status did not change. If it is neither playing nor paused,
                            // the entry keeps its old status.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    dirty = true;
                                }
                                else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    dirty = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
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
                        if (activity.audioCacheService.contains(url)
                                && activity.audioCacheService.getItem(url).isCached()
                                && !(allowResets && activity.isCached(url))) {
                            activity.audioCacheService.setCached(url, false);
                            dirty = true;
                        }
                    }
                }
            }
        }
        // The flag is boxed because the raw AsyncTask passes its result to onPostExecute as an
        // Object.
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
                // Redrawing only after a change means a pass that touched nothing leaves the list
                // alone.
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Not final because the creator assigns it after construction. It is read from the background
     * thread, so it must not change while the task runs.
     */
    Radio48611 activity;
}
