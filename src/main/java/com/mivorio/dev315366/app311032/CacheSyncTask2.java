/*
 * Brings each playlist item's entry in the audio cache service in line with the cache settings and
 * the player's state, off the main thread, then refreshes the activity's list if anything changed.
 * doInBackground walks the playlist by index, clearing cached marks that no longer apply and
 * rewriting statuses. onPostExecute runs on the main thread and calls notifyDataSetChanged only
 * for a true result. The creator must set the radio field before execute, because the constructor
 * leaves it unset.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask
{

    // Brings the cache states of the playlist items in line with the player; returns whether any changed
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // flag is the result: it becomes true once any cached mark or status is written.
        boolean flag;
        boolean flag1;
        boolean flag2;
        boolean flag3;
        int i;
        // Without both a playlist and a cache service nothing is checked and the result is false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            flag1 = PlaybackSettings.isCacheEnabled();
            flag2 = PlaybackSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                // flag3 is true only when the player holds this same playlist; otherwise the empty
                // item stands in as current, so no item matches it.
                flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentitem;
                if(flag3)
                    currentitem = radio.audioService.getCurrentItem();
                else
                    currentitem = AudioItem.empty();
                i = radio.playlist.size();
                flag = false;
                // The loop stops early once the task is cancelled; a cancelled task's result never
                // reaches the list refresh.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem = radio.playlist.getItem(j);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean flag4 = audioitem.isSameAs(currentitem);
                        if(radio.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // A cached mark is cleared unless caching is enabled and
                            // Radio48642.isItemActive reports this URI; for example, with caching
                            // off every cached item loses its mark.
                            if(cacheitem.isCached() && !(flag1 && Radio48642.isItemActive(radio, s)))
                            {
                                radio.audioCacheService.setCached(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto download on, queued items start downloading unless live
                            // streams or not downloadable.
                            if(flag2 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isDownloadable() && !audioitem.getSource().isLiveStream())
                                    radio.audioCacheService.download(audioitem.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                // A PLAYING or STREAMING status on an item that is not the
                                // player's current one, or that comes from another playlist, is
                                // reset to STOPPED.
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // For the current item of the shared playlist the status follows the
                        // player: STREAMING or PLAYING while playing, PAUSED when paused, and
                        // unchanged otherwise.
                        if(flag3 && flag4)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                    radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                else
                                    radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else
            {
                // With no player bound only cached marks are checked, and statuses are left as
                // they are.
                i = radio.playlist.size();
                flag = false;
                for(int k = 0; k < i && !isCancelled(); k++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(k);
                    if(audioitem1 != null)
                    {
                        String s1 = audioitem1.getUri();
                        if(radio.audioCacheService.contains(s1) && radio.audioCacheService.getItem(s1).isCached() && !(flag1 && Radio48642.isItemActive(radio, s1)))
                        {
                            radio.audioCacheService.setCached(s1, false);
                            flag = true;
                        }
                    }
                }

            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // Only a true result from a task that was not cancelled triggers a list refresh.
        if(isCancelled() || !((Boolean) (obj)).booleanValue())
        {
            return;
        } else
        {
            // The adapter can be null before the list is set up; the refresh is then skipped.
            obj = (BaseAdapter)radio.getListAdapter();
            if(obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
            return;
        }
    }

    /**
     * Assigned by the creator before execute.
     */
    Radio48642 radio;

    CacheSyncTask2()
    {
    }
}
