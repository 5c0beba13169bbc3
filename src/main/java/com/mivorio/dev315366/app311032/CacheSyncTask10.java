package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * The same sync as in the other task, for Radio48636 and its audioCacheService field; radio must
 * be set before execute.
 */
final class CacheSyncTask10
	extends AsyncTask<Void, Void, Boolean>
{
	Radio48636 radio;
	
	CacheSyncTask10()
	{
	}
	
	// Brings the cache states of the playlist items in line with the player;
	// the result tells whether anything changed
	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean currentlyPlaying;
		AudioItem currentItem;
		
		// Make sure everything is defined
		if ((radio.playlist == null) || (radio.audioCacheService == null))
		{
			return new Boolean(false);
		}
		
		// Connectivity is read once, so changes part way through the loop wait for the next run.
		boolean networkAllowed = PlaybackSettings.isCacheEnabled();
		boolean wifiConnected = PlaybackSettings.isAutoDownloadEnabled();
		
		boolean stateChanged = false;
		
		if (radio.audioService != null)
		{
			// Despite its name, this flag means the service is on this same playlist, not that
			// playback is running.
			currentlyPlaying = radio.playlist.isSameAs(radio.audioService.getPlaylist());
			currentItem = currentlyPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
			
			int itemCount = radio.playlist.size();
			for (int index = 0; index < itemCount; index++)
			{
				if (isCancelled())
				{
					// On cancel, the changes made so far remain, but onPostExecute does nothing.
					return new Boolean(stateChanged);
				}
				
				AudioItem item = radio.playlist.getItem(index);
				if (item != null)
				{
					String itemKey = item.getUri();
					boolean playingItem = item.isSameAs(currentItem);
					
					// If the item is in the cache...
					if (radio.audioCacheService.contains(itemKey))
					{
						// Get the item in the cache
						CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);
						
						// A cached item that cannot be reached right now is not OK
						if (cacheItem.isCached())
						{
							// Offline, every cached item is marked as not cached.
							boolean itemOk = (networkAllowed && radio.isCachedFile(itemKey));
							if (!itemOk)
								{
								// Mark it as no longer cached
								radio.audioCacheService.setCached(itemKey, false);
								stateChanged = true;
								}
						}
						
						CacheState state = cacheItem.getState();
						
						// If the item is queued for download and wifi is connected
						if ((wifiConnected) && (state == CacheState.QUEUED))
						{
							// Only cacheable items that are not live streams are downloaded.
							if (item.isDownloadable())
							{
								if (!item.getSource().isLiveStream())
								{
									// Start pre-caching...
									radio.audioCacheService.download(item.getUri(), false, false);
								}								
							}
						}
						// If the item is marked as streaming or playing but is not the current item
						else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						{
							// A stale PLAYING or STREAMING state is reset unless this item is the
							// service's current item.
							if (!currentlyPlaying || !playingItem)
							{
								// Return it to the stopped state
								radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
								stateChanged = true;
							}
						}
					}
				
					// If the item is currently playing, set the appropriate flag so
					// the UI has access to the current state
					if (currentlyPlaying && playingItem)
						{
						// These writes count as changes even when the value is unchanged.
						if (radio.audioService.isPlaying())
						{
							if (radio.audioService.isStreaming())
							{
								radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
								stateChanged = true;
							}
							else
							{
								radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
								stateChanged = true;
							}
						}
						else if (radio.audioService.isPaused())
						{
							radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
							stateChanged = true;
						}
					}
				}
			}
		}
		else
		{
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
					if (radio.audioCacheService.contains(itemKey))
					{
						// Get the item in the cache
						CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);
						
						// A cached item that cannot be reached right now is not OK
						if (cacheItem.isCached())
						{
							boolean itemOk = (networkAllowed && radio.isCachedFile(itemKey));
							if (!itemOk)
								{
								// Mark it as no longer cached
								radio.audioCacheService.setCached(itemKey, false);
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
		// The adapter must extend BaseAdapter for this cast.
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
