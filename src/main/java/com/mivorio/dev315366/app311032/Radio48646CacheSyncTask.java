package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries for the shown playlist in line with settings and playback state off the UI
 * thread. It returns whether anything changed, and the list is redrawn only in that case.
 */
final class Radio48646CacheSyncTask extends AsyncTask {

	/**
	 * Must be set before execute, because doInBackground reads it without a null check.
	 */
	Radio48646 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Stays false when the playlist or cache service is missing, so no redraw follows.
		boolean changed = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			// The settings are read once, so a setting changed during the loop does not take
			// effect until the next run.
			boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
			boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// An empty item stands in when another playlist is playing, so isSameAs is false
				// for every row and no row is marked as playing.
				AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				// The size is read once, so items added during the pass are not visited.
				int size = radio.playlist.size();
				// Cancellation is checked per item, so a cancelled sync stops part way and keeps
				// the changes already made.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					// Null slots are skipped and do not count as a change.
					if (item == null)
						continue;
					String uri = item.getUri();
					boolean isCurrentItem = item.isSameAs(currentItem);
					// Rows without a cache entry skip these steps, but the status step below still
					// runs for the current item.
					if (radio.audioCacheService.contains(uri)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(uri);
						// The cached mark is cleared unless caching is on and the cached file exists.
						if (cacheItem.isCached() && !(cachingEnabled && radio.isTrackCached(uri))) {
							radio.audioCacheService.setCached(uri, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// QUEUED items are downloaded only when auto-download is on, the item
						// is downloadable, and it is not a live stream.
						if (autoDownload && state == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getSource().isLiveStream()) {
								// Starting a download does not set changed, so a download alone
								// does not redraw the list.
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
							radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item's state is written last, so it overrides the STOPPED
					// set above. If the service is neither playing nor paused, the state is
					// left unchanged.
					if (isCurrentPlaylist && isCurrentItem) {
						if (radio.audioService.isPlaying()) {
							// Streaming is tested first, so a streaming playback is recorded as
							// STREAMING rather than PLAYING.
							radio.audioCacheService.setStatus(uri, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
							changed = true;
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// With no audio service there is no playback state, so only the cached marks are
				// brought in line.
				int size = radio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item == null)
						continue;
					String uri = item.getUri();
					if (radio.audioCacheService.contains(uri)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(uri);
						if (cacheItem.isCached() && !(cachingEnabled && radio.isTrackCached(uri))) {
							radio.audioCacheService.setCached(uri, false);
							changed = true;
						}
					}
				}
			}
		}

		// Boxed because the raw AsyncTask passes the result as Object; onPostExecute casts it
		// back.
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A cancelled task must not touch the list, even if it changed the cache.
		if (!isCancelled() && ((Boolean) obj).booleanValue()) {
			// onPostExecute runs on the UI thread, so the adapter can be notified here.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
