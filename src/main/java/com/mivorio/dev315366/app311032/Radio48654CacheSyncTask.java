package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries for the shown playlist in line with settings and playback state off the UI
 * thread. It returns whether anything changed, and the list is redrawn only in that case.
 */
final class Radio48654CacheSyncTask extends AsyncTask {

	/**
	 * Must be set before execute(); doInBackground reads it with no null check.
	 */
	Radio48654 radio;

	/**
	 * Returns TRUE only when a cached flag or a state was written. Starting a QUEUED download
	 * alone does not count as a change.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
			boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// An empty item stands in when another playlist is playing, so no row is marked
				// as playing.
				AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = radio.playlist.size();
				// Cancellation is checked per item, so a cancelled sync stops part way and keeps
				// the changes already made.
				for (int j = 0; j < count && !isCancelled(); j++) {
					AudioItem item = radio.playlist.getItem(j);
					// A null row is skipped and does not end the pass.
					if (item == null) {
						continue;
					}
					String url = item.getUri();
					boolean isCurrentItem = item.isSameAs(currentItem);
					if (radio.audioCacheService.contains(url)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(url);
						// The cached flag is cleared unless caching is on and the file is there.
						if (cacheItem.isCached() && !(cachingEnabled && radio.isCached(url))) {
							radio.audioCacheService.setCached(url, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// QUEUED items are downloaded only when auto-download is on, the item is
						// downloadable, and it is not a live stream.
						if (autoDownload && state == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getSource().isLiveStream()) {
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
							// Only a row left PLAYING or STREAMING that is no longer the current
							// item is reset. QUEUED rows never reach this.
							radio.audioCacheService.setStatus(url, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item's state is written last, so it overrides the STOPPED set
					// above.
					if (isCurrentPlaylist && isCurrentItem) {
						// A current item that is neither playing nor paused keeps its state and
						// does not count as a change.
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(url, CacheState.STREAMING);
							} else {
								radio.audioCacheService.setStatus(url, CacheState.PLAYING);
							}
							changed = true;
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// With no audio service there is no playback state, so only the cached flags are
				// brought in line.
				int count = radio.playlist.size();
				for (int l = 0; l < count && !isCancelled(); l++) {
					AudioItem item = radio.playlist.getItem(l);
					if (item == null) {
						continue;
					}
					String url = item.getUri();
					if (radio.audioCacheService.contains(url)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(url);
						if (cacheItem.isCached() && !(cachingEnabled && radio.isCached(url))) {
							radio.audioCacheService.setCached(url, false);
							changed = true;
						}
					}
				}
			}
		}
		// Boxed because the raw AsyncTask passes results as Object; onPostExecute unboxes it.
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A cancelled task must not touch the list, even if it changed the cache.
		if (!isCancelled() && ((Boolean) obj).booleanValue()) {
			// The list adapter has to be a BaseAdapter for this cast.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
