/*
 * Reconciles a Radio48641 playlist with the audio cache service in the background and returns
 * whether any entry changed. Keys are item URIs. Cached marks are dropped when caching is off or
 * isTrackCached says no, queued items may auto-download, and PLAYING, STREAMING, PAUSED or STOPPED
 * statuses are set to match the player service. The list adapter is notified only on a change with
 * no cancellation.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48641CacheSyncTask extends AsyncTask {
	/**
	 * Set by the cache connection before execute(). doInBackground reads it without a null check.
	 */
	Radio48641 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		final boolean cacheEnabled;
		final boolean autoDownload;
		final Boolean res;
		boolean changed;

		changed = false;
		// A missing playlist or cache service skips all work and yields false.
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			cacheEnabled = PlaybackSettings.isCacheEnabled();
			autoDownload = PlaybackSettings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				final boolean matches = radio.playlist.matches(radio.audioService.getPlaylist());
				// If the service plays another playlist, matches is false, so no row is treated as
				// current.
				final AudioItem currentItem = matches ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int playlistSize = radio.playlist.size();

				// isCancelled() is tested before each item, so cancel(true) from the disconnect
				// handler ends the loop early.
				for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isSelected = item.isSameAs(currentItem);
						if (radio.audioCacheService.contains(key)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(key);
							// A cached entry loses its cached mark when caching is off, or when its file
							// is gone.
							if (cacheItem.isCached() && (!cacheEnabled || !radio.isTrackCached(key))) {
								radio.audioCacheService.setCached(key, false);
								changed = true;
							}
							final CacheState state = cacheItem.getState();
							// Queued entries start downloading only for downloadable items that
							// are not live streams.
							if (autoDownload && (state == CacheState.QUEUED)) {
								if (item.isDownloadable() && !item.getSource().isLiveStream()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
								// A row left in PLAYING or STREAMING that is not the current item
								// of the matching playlist is reset to STOPPED.
								if (!matches || !isSelected) {
									radio.audioCacheService.setStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// For the current row: playing and streaming gives STREAMING, playing and
						// not streaming gives PLAYING, and paused gives PAUSED. Each of these
						// marks a change even if the status was unchanged.
						if (matches && isSelected) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a player service, only the cached-mark cleanup runs and no status changes.
				final int playlistSize = radio.playlist.size();
				for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						if (radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isCached() && (!cacheEnabled || !radio.isTrackCached(key))) {
							radio.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			}
		}
		// The boxed flag is handed to onPostExecute on the UI thread.
		res = new Boolean(changed);
		return res;
	}

	@Override
	protected final void onCancelled() {
	// do nothing
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean res;
		final BaseAdapter adapter;

		res = (Boolean) result;
		// Skipped when cancelled or when nothing changed, so the list is not redrawn needlessly.
		if (!isCancelled() && res) {
			adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
