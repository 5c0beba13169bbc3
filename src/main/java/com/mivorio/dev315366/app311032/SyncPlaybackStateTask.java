package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass over the playlist. The radio field must be set before execute, because
 * doInBackground reads it with no null check.
 */
final class SyncPlaybackStateTask
	extends AsyncTask<Void, Void, Boolean>
{
	Radio48635 radio;
	
	// Brings the cache states of the playlist items in line with the player;
	// the result tells whether anything changed
	@Override
	protected Boolean doInBackground(Void... arg)
	{
		boolean playingThisPlaylist;
		AudioItem currentItem;
		
		// Make sure everything is defined
		if ((radio.playlist == null) || (radio.cacheService == null))
		{
			return new Boolean(false);
		}
		
		// Connectivity is read once per pass, so a change part way through the loop is only seen
		// on the next run.
		boolean networkAllowed = PlaybackSettings.isCacheEnabled();
		boolean wifiConnected = PlaybackSettings.isAutoDownloadEnabled();
		
		boolean stateChanged = false;
		
		if (radio.audioService != null)
		{
			// When another playlist is playing, currentItem is the empty item, so no item here
			// counts as current.
			playingThisPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
			currentItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
			
			int itemCount = radio.playlist.size();
			for (int index = 0; index < itemCount; index++)
			{
				// A cancelled task still returns what it has changed so far, but onPostExecute is
				// skipped for cancelled tasks.
				if (isCancelled())
				{
					return new Boolean(stateChanged);
				}
				
				AudioItem item = radio.playlist.getItem(index);
				if (item != null)
				{
					String itemKey = item.getUri();
					boolean currentlyPlaying = item.isSameAs(currentItem);
					
					// If the item is in the cache...
					if (radio.cacheService.contains(itemKey))
					{
						// Get the item in the cache
						CacheItem cacheItem = radio.cacheService.getItem(itemKey);
						
						// A cached item that cannot be reached right now is not OK
						if (cacheItem.isCached())
						{
							// Cached items are kept only while the network is available and
							// its cached file exists; offline, every cached item is cleared.
							boolean itemOk = (networkAllowed && radio.isCached(itemKey));
							if (!itemOk)
							{
								// Mark it as no longer cached
								radio.cacheService.setCached(itemKey, false);
								stateChanged = true;
							}
						}
						
						// The state is read from the CacheItem fetched before setCached, so it may
						// not reflect that change.
						CacheState state = cacheItem.getState();
						
						// If the item is queued for download and wifi is connected
						if ((wifiConnected) && (state == CacheState.QUEUED))
						{
							// Live streams and items that cannot be cached are never downloaded,
							// even when queued on wifi.
							if (item.isDownloadable() && !item.getSource().isLiveStream())
							{
								// Start pre-caching...
								radio.cacheService.download(item.getUri(), false, false);
							}								
						}
						// If the item is marked as streaming or playing but is not the current item
						else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						{
							// Only the item the service is playing from this same playlist may
							// keep a PLAYING or STREAMING state.
							if (!playingThisPlaylist || !currentlyPlaying)
							{
								// Return it to the stopped state
								radio.cacheService.setStatus(itemKey, CacheState.STOPPED);
								stateChanged = true;
							}
						}
					}
				
					// If the item is currently playing, set the appropriate flag so
					// the UI has access to the current state
					if (playingThisPlaylist && currentlyPlaying)
					{
						// If the audio service is playing...
						if (radio.audioService.isPlaying())
						{
							// These state writes set stateChanged even when the state already
							// matched, so every pass with a playing item refreshes the list.
							if (radio.audioService.isStreaming())
							{
								radio.cacheService.setStatus(itemKey, CacheState.STREAMING);
								stateChanged = true;
							}
							else
							{
								radio.cacheService.setStatus(itemKey, CacheState.PLAYING);
								stateChanged = true;
							}
						}
						// Else if the audio service is paused...
						else if (radio.audioService.isPaused())
						{
							radio.cacheService.setStatus(itemKey, CacheState.PAUSED);
							stateChanged = true;
						}
					}
				}
			}
		}
		else
		{
			// With no audio service there is no current item, so this loop only checks cached
			// availability.
			int itemCount = radio.playlist.size();
			for (int index = 0; index < itemCount; index++)
			{
				if (isCancelled())
				{
					return new Boolean(stateChanged);
				}
				
				AudioItem item = radio.playlist.getItem(index);
				if (item != null)
				{
					String itemKey = item.getUri();
					
					// If the item is in the cache...
					if (radio.cacheService.contains(itemKey))
					{
						// Get the item in the cache
						CacheItem cacheItem = radio.cacheService.getItem(itemKey);
						
						// A cached item that cannot be reached right now is not OK
						if (cacheItem.isCached())
						{
							boolean itemOk = (networkAllowed && radio.isCached(itemKey));
							if (!itemOk)
							{
								// Mark it as no longer cached
								radio.cacheService.setCached(itemKey, false);
								stateChanged = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(stateChanged);
	}

	@Override
	protected void onCancelled()
	{
	}

	@Override
	protected void onPostExecute(Boolean updated)
	{
		// The adapter is cast to BaseAdapter, so the list adapter must extend it.
		if (!isCancelled())
		{
			if (updated == true)
			{
				ListAdapter adapter = radio.getListAdapter();
				if (adapter != null)
				{
					((BaseAdapter)adapter).notifyDataSetChanged();
				}
			}
		}
	}
}
