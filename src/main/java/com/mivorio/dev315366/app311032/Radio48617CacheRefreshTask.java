package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with the playlist and playback state. It
 * returns true when anything changed.
 */
final class Radio48617CacheRefreshTask extends AsyncTask
{
	Radio48617 radio;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject)
	{
		boolean bool3;
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
		{
			// The settings are read once per run, so a change during the loop is not seen.
			boolean bool1 = PlaybackSettings.isCacheEnabled();
			boolean bool2 = PlaybackSettings.isAutoDownloadEnabled();
			if (this.radio.audioService != null)
			{
				boolean bool4 = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				// With a different playlist in the service, the empty item stands in, so nothing
				// matches as current.
				AudioItem localAudioItem = bool4 ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				// The size is read once, so items added during the run are not visited.
				int m = this.radio.playlist.size();
				bool3 = false;
				// Checks cancellation at every item, so a cancel stops the loop early.
				for (int n = 0; (n < m) && (!isCancelled()); n++)
				{
					AudioItem localAudioItem2 = this.radio.playlist.getItem(n);
					if (localAudioItem2 != null)
					{
						String str2 = localAudioItem2.getUri();
						// When the playlists differ, this compares against the empty item, so no
						// row is current.
						boolean bool5 = localAudioItem2.isSameAs(localAudioItem);
						// Entries the cache service does not hold skip these rules, but the
						// current row still gets its status below.
						if (this.radio.audioCacheService.contains(str2))
						{
							CacheItem localCacheItem = this.radio.audioCacheService.getItem(str2);
							// An entry loses its cached mark unless caching is on and its file is cached.
							if ((localCacheItem.isCached()) && (!((bool1) && (this.radio.isCachedLocally(str2)))))
							{
								this.radio.audioCacheService.setCached(str2, false);
								bool3 = true;
							}
							CacheState localCacheState = localCacheItem.getState();
							// With auto-download on, a queued downloadable track that is not a live
							// stream is downloaded.
							if ((bool2) && (localCacheState == CacheState.QUEUED))
							{
								// A started download does not set the flag, so a download alone
								// does not refresh the list.
								if ((localAudioItem2.isDownloadable()) && (!localAudioItem2.getSource().isLiveStream()))
									this.radio.audioCacheService.download(localAudioItem2.getUri(), false, false);
							}
							else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
							{
								// A PLAYING or STREAMING mark on any row other than the current
								// one is reset to STOPPED.
								this.radio.audioCacheService.setStatus(str2, CacheState.STOPPED);
								bool3 = true;
							}
						}
						// mirror the service's state onto the item that is currently playing
						if ((bool4) && (bool5))
						{
							// A stopped service leaves the status unchanged.
							if (this.radio.audioService.isPlaying())
							{
								if (this.radio.audioService.isStreaming())
								{
									this.radio.audioCacheService.setStatus(str2, CacheState.STREAMING);
									bool3 = true;
								}
								else
								{
									this.radio.audioCacheService.setStatus(str2, CacheState.PLAYING);
									bool3 = true;
								}
							}
							else if (this.radio.audioService.isPaused())
							{
								this.radio.audioCacheService.setStatus(str2, CacheState.PAUSED);
								bool3 = true;
							}
						}
					}
				}
			}
			else
			{
				// Without an audio service, only the cached-mark rule is applied.
				int k = this.radio.playlist.size();
				bool3 = false;
				for (int i = 0; (i < k) && (!isCancelled()); i++)
				{
					AudioItem localAudioItem1 = this.radio.playlist.getItem(i);
					if (localAudioItem1 != null)
					{
						String str1 = localAudioItem1.getUri();
						// The checks short-circuit, so getItem is called only for URIs the service
						// holds.
						if ((this.radio.audioCacheService.contains(str1)) && (this.radio.audioCacheService.getItem(str1).isCached()) && (!((bool1) && (this.radio.isCachedLocally(str1)))))
						{
							this.radio.audioCacheService.setCached(str1, false);
							bool3 = true;
						}
					}
				}
			}
		}
		else
		{
			if (this.radio.playlist != null)
			{
				AudioCacheService localAudioCacheService = this.radio.audioCacheService;
			}
			// With no playlist or no cache service, the run changes nothing and returns false.
			bool3 = false;
		}
		// The result is a Boolean, and onPostExecute unboxes it.
		return new Boolean(bool3);
	}

	/**
	 * A cancelled run has no UI step. Changes it already made to the cache stay, and the list is
	 * not redrawn.
	 */
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object paramObject)
	{
		Boolean localBoolean = (Boolean)paramObject;
		// The list is refreshed only when something changed and the task was not cancelled.
		if ((!isCancelled()) && (localBoolean.booleanValue()))
		{
			BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
			if (localBaseAdapter != null)
				localBaseAdapter.notifyDataSetChanged();
		}
	}
}
