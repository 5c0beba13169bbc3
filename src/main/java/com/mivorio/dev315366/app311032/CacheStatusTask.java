/*
 * Runs off the UI thread to match each playlist entry's record in the cache service against the
 * settings and the playback service, then refreshes the list on the UI thread. doInBackground
 * walks the playlist once and sets a flag whenever it writes to the cache service, apart from
 * starting downloads. The flag's Boolean goes to onPostExecute, which redraws the adapter only
 * when it is true and the task was not cancelled. The activity field must be set before execute.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player; returns whether any entry changed.
final class CacheStatusTask extends AsyncTask {
    /**
     * Read without a null check in doInBackground and onPostExecute, so it must be assigned before
     * execute.
     */
    Radio48637 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // If either the playlist or the cache service is missing, nothing is touched and the
        // result is false.
        if(this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
            boolean autoDownloadEnabled = PlaybackSettings.isAutoDownloadEnabled();
            if(this.radio.audioService != null) {
                // Both flags gate the updates below: an entry of a playlist the service is not
                // playing is never marked playing, streaming or paused.
                boolean isCurrentPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // Cancellation is checked per entry, so a cancelled task stops partway and returns
                // whatever changed so far.
                for(int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if(this.radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                            // The cached mark is cleared unless the setting allows it and this URL is
                            // cached; it is never set here.
                            if(cacheItem.isCached() && !(cachingEnabled && this.radio.isCached(url))) {
                                this.radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A queued entry is only started when it is downloadable and not a
                            // live stream; starting it does not count as a change.
                            if(autoDownloadEnabled && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs whether or not contains(url) was true. While playing or
                        // paused, the current item counts as changed on every pass, so each run in
                        // those states ends with a list refresh.
                        if(isCurrentPlaylist && isCurrentItem) {
                            if(this.radio.audioService.isPlaying()) {
                                if(this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a playback service only the cached marks are brought in line.
                int count = this.radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        if(this.radio.audioCacheService.contains(url) && this.radio.audioCacheService.getItem(url).isCached()
                                && !(cachingEnabled && this.radio.isCached(url))) {
                            this.radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }

        // Boxed because the raw AsyncTask type passes its result as Object; the value is never
        // null.
        return new Boolean(changed);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel; no cleanup is needed.
     */
    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(final Object o) {
        Boolean changed = (Boolean) o;
        // isCancelled is checked again because a cancel can arrive after doInBackground returns.
        if(!this.isCancelled() && changed) {
            // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged makes the
            // list redraw with the new states.
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
