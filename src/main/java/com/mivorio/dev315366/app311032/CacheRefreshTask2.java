/*
 * Brings the cache service's records for the screen's playlist in line with the current settings
 * and playback state, and reports whether any record changed. The work runs in the background.
 * onPostExecute then refreshes the list adapter on the UI thread, but only when something changed
 * and the task was not cancelled. The radio field must be set before execute is called, as
 * CacheServiceConnection8 does. Each loop checks isCancelled, so cancelling stops the walk between
 * items.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask2 extends AsyncTask {
	Radio48619 radio;

	CacheRefreshTask2() {
	}

	/**
	 * Returns false and changes nothing unless both the playlist and the cache service exist. With
	 * an audio service it also syncs each item's playback state; without one it only clears stale
	 * cached flags.
	 */
	private Boolean innerDoInBackground(Object[] params) {
		boolean result = false;
		if(this.radio.playlist == null || this.radio.audioCacheService == null) {
			if(this.radio.playlist != null) {
				AudioCacheService cacheService = this.radio.audioCacheService;
			}
		}
		else {
			boolean migrate = PlaybackSettings.isCacheEnabled();
			boolean queue = PlaybackSettings.isAutoDownloadEnabled();
			AudioItem current_item;
			if (this.radio.audioService != null) {
				// The service's current item counts only when the service is playing this same
				// playlist. Otherwise an empty item stands in, so no entry matches it.
				boolean is_current_playlist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				if (is_current_playlist) {
					current_item = this.radio.audioService.getCurrentItem();
				} else {
					current_item = AudioItem.empty();
				}

				int i = 0;
				int list_size = this.radio.playlist.size();
				boolean is_current_item;
				while(i < list_size && !isCancelled()) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String audio_id = item.getUri();
						is_current_item = item.isSameAs(current_item);
						if(this.radio.audioCacheService.contains(audio_id)) {
							CacheItem cache_item = this.radio.audioCacheService.getItem(audio_id);
							if(cache_item.isCached()) {
								boolean do_rename = false;
								if(migrate) {
									// A cached item keeps its flag only when caching is enabled
									// and its cached file exists. Otherwise it is marked
									// uncached.
									if(this.radio.isCached(audio_id)) {
										do_rename = true;
									}
								}

								if(!do_rename) {
									this.radio.audioCacheService.setCached(audio_id, false);
									result = true;
								}
							}

							CacheState state = cache_item.getState();
							// With auto-download on, a QUEUED record is sent for download unless
							// the item is a live stream or not downloadable. In every other case,
							// a PLAYING or STREAMING record that is not the current item is reset
							// to STOPPED.
							if(!queue || state != CacheState.QUEUED) {
								if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!is_current_playlist || !is_current_item)) {
									this.radio.audioCacheService.setStatus(audio_id, CacheState.STOPPED);
									result = true;
								}
							}
							else if(item.isDownloadable() && !(item.getSource().isLiveStream())) {
								this.radio.audioCacheService.download(item.getUri(), false, false);
							}
						}

						// The current item's record follows the service's live state: STREAMING or
						// PLAYING while it plays, PAUSED when it is paused, and unchanged
						// otherwise.
						if(is_current_playlist && is_current_item) {
							if(this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(audio_id, CacheState.STREAMING);
									result = true;
								}
								else {
									this.radio.audioCacheService.setStatus(audio_id, CacheState.PLAYING);
									result = true;
								}
							}
							else if(this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(audio_id, CacheState.PAUSED);
								result = true;
							}
						}
					}

					++i;
				}

				return new Boolean(result);
			}

			// Without an audio service there is no current item to compare against, so only the
			// cached-flag check runs.
			int i = 0;
			int list_size = this.radio.playlist.size();
			while(i < list_size && !isCancelled()) {
				AudioItem item = this.radio.playlist.getItem(i);
				if(item != null) {
					String audio_id = item.getUri();
					if(this.radio.audioCacheService.contains(audio_id)) {
						CacheItem cache_item = this.radio.audioCacheService.getItem(audio_id);
						if(cache_item.isCached()) {
							boolean do_rename = false;
							if(migrate) {
								if(this.radio.isCached(audio_id)) {
									do_rename = true;
								}
							}

							if(!do_rename) {
								this.radio.audioCacheService.setCached(audio_id, false);
								result = true;
							}
						}
					}
				}

				++i;
			}
		}

		return new Boolean(result);
	}

	protected final Object doInBackground(Object[] params) {
		return this.innerDoInBackground(params);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object object) {
		Boolean is_changed = (Boolean) object;
		// Both return paths build a Boolean, so unboxing here cannot meet null. The adapter is
		// cast to BaseAdapter, so the list must use a BaseAdapter subclass.
		if(!isCancelled() && is_changed) {
			ListAdapter adapter = this.radio.getListAdapter();
			if(adapter != null) {
				((BaseAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
}
