/*
 * Brings the cache states of a Radio48648 playlist into line with the cache and audio services on
 * a worker thread. It returns true when any mark or status changed, and onPostExecute then redraws
 * the list. Downloads started for queued entries do not count as changes.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB extends AsyncTask {
	Radio48648 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean blChanged = false;
		// A missing playlist or cache service means nothing is checked and false is returned.
		if (this.radio.playlist == null || this.radio.audioCacheService == null) {
			if (this.radio.playlist != null) {
				AudioCacheService cacheService = this.radio.audioCacheService;
			}
		} else {
			boolean blCacheEnabled = PlaybackSettings.isCacheEnabled();
			boolean blOfflineMode = PlaybackSettings.isAutoDownloadEnabled();
			if (this.radio.audioService != null) {
				boolean blIsCurrentPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				// The player's current entry matters only when the player holds this same
				// playlist; otherwise blIsCurrentPlaylist is false and no entry receives a live
				// status.
				AudioItem audioItem = blIsCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.radio.playlist.size();
				// Cancelling stops the walk between entries, and null entries are skipped.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem audioItem2 = this.radio.playlist.getItem(i);
					if (audioItem2 == null) continue;
					String string = audioItem2.getUri();
					boolean blSameItem = audioItem2.isSameAs(audioItem);
					if (this.radio.audioCacheService.contains(string)) {
						CacheItem cacheItem = this.radio.audioCacheService.getItem(string);
						boolean blShouldRemove;
						// A cached mark is cleared unless caching is on and its file is still
						// there.
						if (cacheItem.isCached() && (blShouldRemove = !(blCacheEnabled && this.radio.isCachedFileAvailable(string)))) {
							this.radio.audioCacheService.setCached(string, false);
							blChanged = true;
						}
						CacheState cachestate = cacheItem.getState();
						// With auto download on, a queued item downloads only if it is
						// downloadable and not a live stream.
						if (blOfflineMode && cachestate == CacheState.QUEUED) {
							if (audioItem2.isDownloadable() && !audioItem2.getSource().isLiveStream()) {
								this.radio.audioCacheService.download(audioItem2.getUri(), false, false);
							}
						} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!blIsCurrentPlaylist || !blSameItem)) {
							this.radio.audioCacheService.setStatus(string, CacheState.STOPPED);
							blChanged = true;
						}
					}
					// From here only the player's current entry continues: STREAMING if it
					// streams, PLAYING if it otherwise plays, PAUSED if paused, else untouched.
					if (!blIsCurrentPlaylist || !blSameItem) continue;
					if (this.radio.audioService.isPlaying()) {
						if (this.radio.audioService.isStreaming()) {
							this.radio.audioCacheService.setStatus(string, CacheState.STREAMING);
							blChanged = true;
							continue;
						}
						this.radio.audioCacheService.setStatus(string, CacheState.PLAYING);
						blChanged = true;
						continue;
					}
					if (!this.radio.audioService.isPaused()) continue;
					this.radio.audioCacheService.setStatus(string, CacheState.PAUSED);
					blChanged = true;
				}
			} else {
				int count = this.radio.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem audioItem = this.radio.playlist.getItem(i);
					if (audioItem == null) continue;
					String string = audioItem.getUri();
					// Without a player only cached marks are checked. Example: with caching on and
					// the file present the mark stays; with caching off it is cleared even if the
					// file exists.
					if (!this.radio.audioCacheService.contains(string)) continue;
					CacheItem cacheItem = this.radio.audioCacheService.getItem(string);
					if (!cacheItem.isCached()) continue;
					if (blCacheEnabled && this.radio.isCachedFileAvailable(string)) continue;
					this.radio.audioCacheService.setCached(string, false);
					blChanged = true;
				}
			}
		}
		// Autoboxed to Boolean to fit the Object result type.
		return blChanged;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object value) {
		// A cancelled task or a false result leaves the list as it is.
		if (!this.isCancelled()) {
			boolean blChanged = ((Boolean) value).booleanValue();
			if (blChanged) {
				BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
