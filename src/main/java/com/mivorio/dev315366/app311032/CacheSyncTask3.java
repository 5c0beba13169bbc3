/*
 * Reconciles the cache state of each Radio48647 playlist entry off the UI thread. It clears cached
 * marks that the settings or missing files no longer support and starts queued downloads under
 * auto download. With a bound player, stale PLAYING or STREAMING marks become STOPPED, and the
 * player's current entry gets its live status. The returned flag lets onPostExecute decide whether
 * to refresh the list. The radio field must be set before execute.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
	/**
	 * Read on the worker thread in doInBackground and again on the UI thread in onPostExecute.
	 */
	Radio48647 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or a cache service nothing is checked and the result is false.
		if (this.radio.playlist == null || this.radio.audioCacheService == null) {
			if (this.radio.playlist != null) {
				AudioCacheService cacheService = this.radio.audioCacheService;
			}
		} else {
			boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
			boolean offlineMode = PlaybackSettings.isAutoDownloadEnabled();
			if (this.radio.audioService != null) {
				AudioItem audioItem;
				// When the player holds another playlist, currentPlaylist is false and no entry is
				// treated as current.
				boolean currentPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				AudioItem currentItem = currentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.radio.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					audioItem = this.radio.playlist.getItem(i);
					if (audioItem == null) continue;
					String internalUrl = audioItem.getUri();
					boolean sameItem = audioItem.isSameAs(currentItem);
					if (this.radio.audioCacheService.contains(internalUrl)) {
						CacheItem cacheItem = this.radio.audioCacheService.getItem(internalUrl);
						// A cached mark is cleared when caching is off, or when its file is
						// gone.
						if (cacheItem.isCached() && (!cacheEnabled || !this.radio.isCached(internalUrl))) {
							this.radio.audioCacheService.setCached(internalUrl, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// With auto download on, a queued item only starts downloading if it is
						// not a live stream.
						if (offlineMode && state == CacheState.QUEUED) {
							if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
								this.radio.audioCacheService.download(audioItem.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentPlaylist || !sameItem)) {
							this.radio.audioCacheService.setStatus(internalUrl, CacheState.STOPPED);
							changed = true;
						}
					}
					// Only the current entry goes on: STREAMING while it streams, PLAYING while it
					// plays otherwise, PAUSED when paused, and no change otherwise.
					if (!currentPlaylist || !sameItem) continue;
					if (this.radio.audioService.isPlaying()) {
						if (this.radio.audioService.isStreaming()) {
							this.radio.audioCacheService.setStatus(internalUrl, CacheState.STREAMING);
							changed = true;
							continue;
						}
						this.radio.audioCacheService.setStatus(internalUrl, CacheState.PLAYING);
						changed = true;
						continue;
					}
					if (!this.radio.audioService.isPaused()) continue;
					this.radio.audioCacheService.setStatus(internalUrl, CacheState.PAUSED);
					changed = true;
				}
			} else {
				// With no audio service only cached marks are rechecked; a mark survives only when
				// caching is on and the file still exists.
				int count = this.radio.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioCacheService audioCacheService;
					CacheItem cacheItem;
					AudioItem audioItem = this.radio.playlist.getItem(i);
					if (audioItem == null) continue;
					String internalUrl = audioItem.getUri();
					if (!this.radio.audioCacheService.contains(internalUrl) || !(cacheItem = this.radio.audioCacheService.getItem(internalUrl)).isCached() || cacheEnabled && this.radio.isCached(internalUrl)) continue;
					audioCacheService = this.radio.audioCacheService;
					audioCacheService.setCached(internalUrl, false);
					changed = true;
				}
			}
		}
		Boolean result = new Boolean(changed);
		return result;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		BaseAdapter baseAdapter;
		Boolean result = (Boolean) obj;
		// The adapter redraws only when the task finished uncancelled and reported a change.
		if (!this.isCancelled() && result.booleanValue() && (baseAdapter = (BaseAdapter) this.radio.getListAdapter()) != null) {
			baseAdapter.notifyDataSetChanged();
		}
	}
}
