/*
 * Runs in the background to bring the cache service's record for each playlist entry in line with
 * the cache settings, the files on disk and the player, then redraws the list if any record
 * changed. doInBackground walks the playlist, clears stale cached marks, starts queued downloads
 * and sets play states, and returns whether anything changed. onPostExecute reads that Boolean on
 * the UI thread. The radio field must be set before execute(), since doInBackground reads it at
 * once.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask
{
    CacheSyncTask4()
    {
    }

    protected final void onCancelled()
    {
    }

    protected final Object doInBackground(final Object aobj[])
    {
        // Set to true by every change to a cache record; it is the result that decides whether
        // onPostExecute redraws the list.
        boolean flag = false;
        if (this.radio.playlist != null && this.radio.audioCacheService != null)
        {
            boolean flag1 = PlaybackSettings.isCacheEnabled();
            boolean flag2 = PlaybackSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null)
            {
                // True only when the player holds this same playlist; otherwise no entry here can
                // be the one playing.
                boolean flag4 = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;

                // With another playlist loaded, entries are compared against an empty item, so
                // none of them counts as the current one.
                if (flag4)
                    audioitem = this.radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();

                int count = this.radio.playlist.size();
                // The loop stops early once the task is cancelled, and null entries are skipped.
                for (i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem1 = this.radio.playlist.getItem(i);
                    if (audioitem1 == null)
                        continue;
                    String s1 = audioitem1.getUri();
                    boolean flag5 = audioitem1.isSameAs(audioitem);
                    if (this.radio.audioCacheService.contains(s1))
                    {
                        CacheItem cacheitem = this.radio.audioCacheService.getItem(s1);
                        // A record marked cached loses that mark when caching is off or its file
                        // is no longer found; for example, with caching disabled every cached
                        // entry is unmarked.
                        if (cacheitem.isCached() && (!flag1 || !this.radio.isCachedFile(s1)))
                        {
                            this.radio.audioCacheService.setCached(s1, false);
                            flag = true;
                        }
                        com.mivorio.dev315366.app311032.CacheState cachestate = cacheitem.getState();
                        // With auto-download on, a queued entry starts downloading unless it is a
                        // live stream or not downloadable. Otherwise a record left PLAYING or
                        // STREAMING for an entry that is not the current one is reset to STOPPED.
                        if (flag2 && cachestate == CacheState.QUEUED)
                        {
                            if (audioitem1.isDownloadable() && !audioitem1.getSource().isLiveStream())
                                this.radio.audioCacheService.download(audioitem1.getUri(), false, false);
                        }
                        else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag4 || !flag5))
                        {
                            this.radio.audioCacheService.setStatus(s1, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The current entry becomes STREAMING or PLAYING while the player runs and
                    // PAUSED when paused; when the player is stopped, its state is left as it is.
                    if (flag4 && flag5)
                        if (this.radio.audioService.isPlaying())
                        {
                            if (this.radio.audioService.isStreaming())
                            {
                                this.radio.audioCacheService.setStatus(s1, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                this.radio.audioCacheService.setStatus(s1, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if (this.radio.audioService.isPaused())
                        {
                            this.radio.audioCacheService.setStatus(s1, CacheState.PAUSED);
                            flag = true;
                        }
                }

            } else
            {
                // Without a bound player, only the cached marks are checked, using the same rule
                // as above.
                int count = this.radio.playlist.size();
                for (int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem audioitem2 = this.radio.playlist.getItem(j);
                    if (audioitem2 == null)
                        continue;
                    String s = audioitem2.getUri();
                    if (this.radio.audioCacheService.contains(s) && this.radio.audioCacheService.getItem(s).isCached() && (!flag1 || !this.radio.isCachedFile(s)))
                    {
                        this.radio.audioCacheService.setCached(s, false);
                        flag = true;
                    }
                }

            }
        } else
        {
            if (this.radio.playlist != null)
            {
                AudioCacheService service = this.radio.audioCacheService;
            }
            flag = false;
        }
        return new Boolean(flag);
    }

    protected final void onPostExecute(final Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The redraw is skipped when the task was cancelled, when no record changed, or when the
        // list has no adapter.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)this.radio.getListAdapter();
            if (baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Screen whose playlist, services and list adapter the task reads.
     */
    Radio48605 radio;
}
