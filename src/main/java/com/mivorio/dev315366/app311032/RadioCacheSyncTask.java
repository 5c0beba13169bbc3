/*
 * Background pass over the Radio48608 playlist that corrects entries in the cache service and
 * reports whether any changed. doInBackground walks the items and returns a Boolean; onPostExecute
 * runs on the UI thread and refreshes the list adapter only for a true result on a task that was
 * not cancelled. The radio field is read without a null check, so it must be set before execute().
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask
{

    RadioCacheSyncTask()
    {
    }

    // Brings the cache entries of the playlist in line with the current playback state.
    @Override
    protected final Object doInBackground(Object params[])
    {
        // With no playlist or no cache service the result is false, so no adapter refresh follows.
        if(radio.playlist == null || radio.audioCacheService == null)
        {
            return new Boolean(false);
        }
        // Both settings are read once, so a change made during the pass takes effect only on the
        // next run.
        boolean connected = PlaybackSettings.isCacheEnabled();
        boolean wifiConnected = PlaybackSettings.isAutoDownloadEnabled();
        boolean changed = false;
        if(radio.audioService != null)
        {
            boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem;
            int i;
            int count;
            // When the service holds another playlist, every later branch about the current item
            // also needs isCurrentPlaylist, so no item is marked active and any PLAYING or
            // STREAMING entry is stopped.
            if(isCurrentPlaylist)
                currentItem = radio.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            count = radio.playlist.size();
            i = 0;
            do
            {
                // Cancellation is checked before each item; entries changed before a cancel stay
                // changed.
                if(i >= count || isCancelled())
                    break;
                AudioItem item = radio.playlist.getItem(i);
                if(item != null)
                {
                    String url = item.getUri();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    // Only items with an entry get their flag and state corrected; the active
                    // status below is written even when contains() was false.
                    if(radio.audioCacheService.contains(url))
                    {
                        CacheItem cacheitem = radio.audioCacheService.getItem(url);
                        // The cached flag is cleared when caching is off, or when the item's file is
                        // missing; a cached file keeps it only while caching is on.
                        if(cacheitem.isCached() && (!connected || !radio.isCached(url)))
                        {
                            radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Queued downloads start only with auto-download on, and never for live streams or items
                        // that are not cacheable.
                        if(wifiConnected && cachestate == CacheState.QUEUED)
                        {
                            // Starting a download does not set changed, so on its own it causes no
                            // adapter refresh.
                            if(item.isDownloadable() && !item.getSource().isLiveStream())
                                radio.audioCacheService.download(item.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                        {
                            // Example: item 2 was PLAYING and the service moved to item 3; item 2
                            // becomes STOPPED here and item 3 becomes PLAYING below.
                            radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // A playing item becomes STREAMING or PLAYING by isStreaming(), a paused one
                    // PAUSED, and any other player state leaves it as is. changed is set even when
                    // the status was already that, so each pass with an active item refreshes the
                    // list.
                    if(isCurrentPlaylist && isCurrentItem)
                        if(radio.audioService.isPlaying())
                            if(radio.audioService.isStreaming())
                            {
                                radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        else
                        if(radio.audioService.isPaused())
                        {
                            radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                }
                i++;
            } while(true);
        } else
        {
            // Without an audio service only the cached-flag rule applies; play states are not
            // touched.
            int count = radio.playlist.size();
            int i = 0;
            while(i < count && !isCancelled()) 
            {
                AudioItem item = radio.playlist.getItem(i);
                if(item != null)
                {
                    String url = item.getUri();
                    if(radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isCached() && (!connected || !radio.isCached(url)))
                    {
                        radio.audioCacheService.setCached(url, false);
                        changed = true;
                    }
                }
                i++;
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Radio48608 radio;
}
