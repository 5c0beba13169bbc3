/*
 * Runs in the background after the cache service binds, reconciling each entry of radio.playlist
 * with the cache and playback state. Cached entries are dropped unless auto caching is on and
 * radio.isCached confirms them, QUEUED entries start downloading, and playing states are set from
 * the audio service when it is bound. The result says whether anything changed; only then does
 * onPostExecute, on the UI thread, notify the list adapter.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV2 extends AsyncTask {
	/**
	 * CacheServiceConnectionV2 sets this before calling execute(); doInBackground dereferences it
	 * straight away.
	 */
	Radio48624 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean isAuto = PlaybackSettings.isCacheEnabled();
			boolean isDownload = PlaybackSettings.isAutoDownloadEnabled();
			
			if (radio.audioService != null) {
				// Update cache info (using audio service)
				
				boolean playlistContainsCurrentItem = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem = (playlistContainsCurrentItem) ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = radio.playlist.size();
				
				// Cancellation is checked before each item, so the loop can end part way through
				// with the earlier changes kept.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					
					if (item != null) {
						String id = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						
						if (radio.audioCacheService.contains(id)) {
							// Handle auto-delete
							
							CacheItem ci = radio.audioCacheService.getItem(id);
							if (ci.isCached()) {
								// A cached entry is uncached unless auto cache is on and
								// isCached finds its file.
								if (!isAuto || !radio.isCached(id)) {
									radio.audioCacheService.setCached(id, false);
									changed = true;
								}
							}
							
							CacheState cs = ci.getState();
							
							// Only QUEUED entries are downloaded, and only when auto download is
							// on. Live streams are skipped.
							if (isDownload && cs == CacheState.QUEUED) {
								// Handle auto-download
								
								if (item.isDownloadable() && !item.getSource().isLiveStream()) {
									// A download request leaves changed untouched, so it alone
									// triggers no adapter refresh.
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
								// Update playing/streaming state if necessary
								
								if (!playlistContainsCurrentItem || !isCurrentItem) {
									// Only an entry that is not the service's current item is
									// stopped here; the current one gets its real state in the
									// block below.
									radio.audioCacheService.setStatus(id, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// Applies to every item whether or not the cache service holds it; if the
						// service is neither playing nor paused, the current item keeps its
						// status.
						if (playlistContainsCurrentItem) {
							// Correct state of the current item (if any)
							
							if (isCurrentItem) {
								if (radio.audioService.isPlaying()) {
									if (radio.audioService.isStreaming()) {
										radio.audioCacheService.setStatus(id, CacheState.STREAMING);
										changed = true;
									} else {
										radio.audioCacheService.setStatus(id, CacheState.PLAYING);
										changed = true;
									}
								} else if (radio.audioService.isPaused()) {
									radio.audioCacheService.setStatus(id, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
			} else {
				// Update cache info (without audio service)
				
				int count = radio.playlist.size();
				
				// Without an audio service, only stale cached flags are cleared; there are no
				// downloads and no status updates.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					
					if (item != null) {
						String key = item.getUri();
						
						if (radio.audioCacheService.contains(key)) {
							CacheItem ci3 = radio.audioCacheService.getItem(key);
							if (ci3.isCached()) {
								if (!isAuto || !radio.isCached(key)) {
									radio.audioCacheService.setCached(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		
		// Wrapped as an object because this AsyncTask is untyped; onPostExecute casts it back to
		// Boolean.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result_obj) {
		Boolean result = (Boolean)result_obj;
		
		// A cancelled task skips the adapter notification even when it had made changes.
		if (!isCancelled()) {
			if (result.booleanValue()) {
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
