package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with what the player is doing. It returns
 * whether anything changed, so the list is redrawn only when needed.
 */
final class CacheSyncTask9 extends AsyncTask
{
	Radio48634 radio;

	protected final void onCancelled()
	{
	}

	protected final Object doInBackground(Object[] arg0)
	{
		boolean changed = false;
		// Without both the playlist and audioCacheService, no work is done and the result is false.
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
		{
			boolean updateNotifications = PlaybackSettings.isCacheEnabled();
			boolean syncQueues = PlaybackSettings.isAutoDownloadEnabled();
			if (this.radio.audioService != null)
			{
				boolean isPlayingThisPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				// Items from another playlist are compared against an empty item, so none of them
				// count as playing.
				AudioItem playingItem = isPlayingThisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

				// The loop checks cancellation on every item so a cancelled sync stops early.
				for (int i = 0, len = this.radio.playlist.size(); (i < len) && (!this.isCancelled()); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null)
					{
						String itemId = item.getUri();
						boolean isPlaying = item.isSameAs(playingItem);
						
						// If we have download info for this item, update it as needed
						if (this.radio.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
							// The cached mark is dropped unless caching is on and the file is on disk.
							if (cacheItem.isCached() && (!updateNotifications || !this.radio.isCached(itemId)))
							{
								this.radio.audioCacheService.setCached(itemId, false);
								changed = true;
							}
							
							CacheState syncState = cacheItem.getState();
							// Queued items are downloaded again only when queue resume is on, and
							// only if they are cacheable and not live streams.
							if (syncQueues && (syncState == CacheState.QUEUED)) {
								if (item.isDownloadable() && (!item.getSource().isLiveStream())) {
									this.radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (((syncState == CacheState.PLAYING) || (syncState == CacheState.STREAMING)) && (!isPlayingThisPlaylist || !isPlaying)) {
								this.radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
								changed = true;
							}
						}
						
						// If the item is playing, update its state as needed
						if (isPlayingThisPlaylist && isPlaying) {
							// Any state other than playing or paused, such as stopped, leaves the
							// status untouched.
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									changed = true;
								} else {
									this.radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {

				// With no audio service, only the cached-mark cleanup runs; playback states are left
				// as they are.
				for (int i = 0, len = this.radio.playlist.size(); (i < len) && (!this.isCancelled()); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null)
					{
						String itemId = item.getUri();
						if (this.radio.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
							if (cacheItem.isCached() && (!updateNotifications || !this.radio.isCached(itemId)))
							{
								this.radio.audioCacheService.setCached(itemId, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}

	protected final void onPostExecute(Object result)
	{
		boolean changed = ((Boolean) result).booleanValue();
		// A cancelled task never refreshes the adapter, even if entries were changed.
		if (!this.isCancelled() && changed)
		{
			BaseAdapter adapter =  (BaseAdapter) this.radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
