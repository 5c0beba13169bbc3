package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and playback state off the UI thread; returns true
 * when any entry changed.
 */
final class Radio48631CacheSyncTask extends AsyncTask<Object, Object, Object> {

	Radio48631 radio;
	
	@Override
	protected final Object doInBackground(Object... params) {
		
		if(radio.playlist != null && radio.cacheService != null) {
		
			// Check connection status
			boolean useStreaming = PlaybackSettings.isCacheEnabled();
			boolean useDownloading = PlaybackSettings.isAutoDownloadEnabled();
			
			boolean result = false;
			if(radio.audioService != null) {
				// Check if playlist matches
				boolean refresh = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// Get the current audio item
				AudioItem audioItem = refresh ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int items = radio.playlist.size();
				// The cancel check lets a stale sync stop early without touching remaining items.
				for(int i = 0; i < items && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if(item == null)
						continue;
					
					String url = item.getUri();
					
					boolean sameTrack = item.isSameAs(audioItem);
					
					if(radio.cacheService.contains(url)) {
						CacheItem cacheItem = radio.cacheService.getItem(url);
						// Cached tracks lose auto-play when caching is disabled or the file is gone.
						if(cacheItem.isCached()) {
							// Update auto-play state
							if(!useStreaming || !radio.isTrackCached(url)) {
								// Set auto-play flag to false
								radio.cacheService.setCached(url, false);
								result = true;
							}
						}
						
						CacheState status = cacheItem.getState();
						// Only queued entries are downloaded, and live-stream or non-downloadable
						// sources are skipped.
						if(useDownloading && status == CacheState.QUEUED) {
							// Download the track if it isn't a live stream
							if(item.isDownloadable() && !item.getSource().isLiveStream()) {
								// Queue item for download
								radio.cacheService.download(item.getUri(), false, false);
							}
						}
						else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && !(refresh && sameTrack)) {
							// Set track to appropriate state
							radio.cacheService.setStatus(url, CacheState.STOPPED);
							result = true;
						}
					}
					
					// The current track is marked from the live player state; a stopped player
					// leaves its state unchanged.
					if(refresh && sameTrack) {
						if(radio.audioService.isPlaying()) {
							if(radio.audioService.isStreaming()) {
								radio.cacheService.setStatus(url, CacheState.STREAMING);
								result = true;
							} else {
								radio.cacheService.setStatus(url, CacheState.PLAYING);
								result = true;
							}
						} else if(radio.audioService.isPaused()) {
							radio.cacheService.setStatus(url, CacheState.PAUSED);
							result = true;
						}
					}
				}
			} else {
				// No audio service, will need to loop through all items
				int items = radio.playlist.size();
				for(int i = 0; i < items && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if(item == null)
						continue;
					
					String url = item.getUri();
					
					if(radio.cacheService.contains(url)) {
						CacheItem cacheItem = radio.cacheService.getItem(url);
						if(cacheItem.isCached()) {
							// Update auto-play state
							if(!useStreaming || !radio.isTrackCached(url)) {
								// Set auto-play flag to false
								radio.cacheService.setCached(url, false);
								result = true;
							}
						}
					}
				}
			}
			
			return new Boolean(result);
		}
				
		return new Boolean(false);
	}
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean bool = (Boolean) result;
		
		// Update list adapter
		if(!isCancelled() && bool) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

};
