package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * In the background, brings cache entries for playlist items into line with the playback state;
 * reports whether anything changed.
 */
final class CacheUpdateTask extends AsyncTask
{
	Radio48628 radio;

	@Override
	protected Object doInBackground(Object[] params)
	{
		boolean anythingCleared = false;
		if(radio.playlist != null && radio.cacheService != null)
		{
			boolean clearPlayed = PlaybackSettings.isCacheEnabled();
			boolean autoQueue = PlaybackSettings.isAutoDownloadEnabled();

			if(radio.audioService != null)
			{
				boolean serviceIsSamePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// When the service plays another playlist, an empty item is used so no playlist
				// item counts as current.
				AudioItem currentItem = serviceIsSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				// Find media items in our playlist that are currently in cache
				int count = radio.playlist.size();
				for(int i = 0; i < count; i++)
				{
					// Checked on every item so a cancelled task stops early.
					if(isCancelled())
						break;

					AudioItem item2 = radio.playlist.getItem(i);
					if(item2 == null)
						continue;

					// Check if item is the service's current item
					String id = item2.getUri();
					boolean isCurrentItem = item2.isSameAs(currentItem);

					if(radio.cacheService.contains(id))
					{
						CacheItem cacheItem = radio.cacheService.getItem(id);

						// Clear the cached flag unless caching is enabled and the file exists
						if(cacheItem.isCached())
						{
							// The flag is kept only when caching is enabled and the file
							// exists; otherwise it is cleared.
							boolean isPlaying = clearPlayed && Radio48628.isCached(radio, id);
							if(!isPlaying)
							{
								radio.cacheService.setCached(id, false);
								anythingCleared = true;
							}
						}

						// Automatically queue items if the option is enabled
						CacheState status = cacheItem.getState();
						// Queued items start downloading only when auto-queue is on, the item is
						// downloadable and not a live stream.
						if(autoQueue && status == CacheState.QUEUED)
						{
							if(item2.isDownloadable())
							{
								if(!item2.getSource().isLiveStream())
									radio.cacheService.download(item2.getUri(), false, false);
							}
						}
						else if(status == CacheState.PLAYING || status == CacheState.STREAMING)
						{
							// If item is playing, change its cache status if needed
							if(!serviceIsSamePlaylist || !isCurrentItem)
							{
								// A PLAYING or STREAMING entry that is no longer the service's
								// current item is reset to STOPPED.
								radio.cacheService.setStatus(id, CacheState.STOPPED);
								anythingCleared = true;
							}
						}
					}

					// The current item's cache state follows the service: streaming, playing from
					// file, or paused.
					if(serviceIsSamePlaylist && isCurrentItem)
					{
						// Change current item status to playing if item is currently playing
						boolean isPlaying = radio.audioService.isPlaying();
						if(isPlaying)
						{
							if(radio.audioService.isStreaming())
							{
								// Item is streaming
								radio.cacheService.setStatus(id, CacheState.STREAMING);
								anythingCleared = true;
							}
							else
							{
								// Item is playing from local file
								radio.cacheService.setStatus(id, CacheState.PLAYING);
								anythingCleared = true;
							}
						}
						else if(radio.audioService.isPaused())
						{
							// Set paused state if the service is paused
							radio.cacheService.setStatus(id, CacheState.PAUSED);
							anythingCleared = true;
						}
					}
				}
			}
			else
			{
				// Clear the cached flag unless caching is enabled and the file exists
				int count = radio.playlist.size();
				// Without an audio service, only cached flags are reconciled.
				for(int i = 0; i < count; i++)
				{
					if(isCancelled())
						break;

					AudioItem item2 = radio.playlist.getItem(i);
					if(item2 == null)
						continue;

					String id = item2.getUri();
					if(radio.cacheService.contains(id))
					{
						CacheItem cacheItem = radio.cacheService.getItem(id);
						if(cacheItem.isCached())
						{
							boolean isPlaying = clearPlayed && Radio48628.isCached(radio, id);
							if(!isPlaying)
							{
								radio.cacheService.setCached(id, false);
								anythingCleared = true;
							}
						}
					}
				}
			}
		}
		else
		{
			if(radio.playlist != null)
			{
				AudioCacheService service = radio.cacheService;
			}
		}

		// True means some cache entry changed and the list should be redrawn.
		return anythingCleared;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Boolean nodeTypeHint = (Boolean)result;
		// The adapter is refreshed only when the task finished uncancelled and something changed.
		if(!isCancelled() && nodeTypeHint)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCancelled()
	{
	}
}
