/*
 * A background pass that reconciles the audio cache service's record of each playlist track with
 * the current settings and playback state for Radio48627. For each track the cache knows, it
 * clears the cached flag when caching is off or the file is gone. It also starts downloads for
 * queued tracks when auto-download is on, and sets playing or streaming tracks to stopped unless
 * they are the service's current item. When a playback service is bound and playing this playlist,
 * the current track then gets the playing, streaming or paused state. onPostExecute refreshes the
 * list only if some state changed.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask<Void,Void,Boolean> {
	
	Radio48627 radio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		// Without a playlist or a cache service there is nothing to reconcile, and the false
		// result suppresses any refresh.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return Boolean.valueOf(false);
		}
		
		final boolean canCache = PlaybackSettings.isCacheEnabled();
		final boolean canStream = PlaybackSettings.isAutoDownloadEnabled();		
		
		boolean listUpdated = false;
		
		int tracks = 0;
		
		if(radio.audioService != null){
			// played is true only when the service holds a matching playlist. Otherwise
			// currentTrack is the empty item, so no track counts as current.
			final boolean played = radio.playlist.matches(radio.audioService.getPlaylist());
			final AudioItem currentTrack = played ? radio.audioService.getCurrentItem() : AudioItem.empty();
			tracks = radio.playlist.size();
			
			for (int i = 0; i < tracks; ++i) {
				// The check runs per track, so a cancel from the service connection stops the loop
				// early. Tracks already processed keep their changes.
				if (isCancelled()) {
					break;
				}
								
				final AudioItem item = radio.playlist.getItem(i);
				
				if(item == null){
					continue;
				}
				
				final String url = item.getUri();
				final boolean isCurrentTrack = item.isSameAs(currentTrack);
				if(radio.audioCacheService.contains(url)){
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					// Cached copies survive only when caching is allowed and the file
					// exists.
					if (cacheItem.isCached()) {
						// the cached copy is kept only if caching is allowed and its file exists
						boolean removeCacheItem = false;
						if(!canCache){
							removeCacheItem = true;
						}
						else if (Radio48627.isCached(radio, url)) {
							removeCacheItem = false;
						}
						else {
							removeCacheItem = true;
						}
						
						if(removeCacheItem){
							radio.audioCacheService.setCached(url,false);
							listUpdated = true;
						}    
					}
					
					// A queued, downloadable track leaves the block early and skips the stop check.
					switchCase: {
						final CacheState state = cacheItem.getState();
						if (canStream && state == CacheState.QUEUED) {
							if (item.isDownloadable()) {
								// Live streams stay queued and are not downloaded.
								if (item.getSource().isLiveStream()) {
									break switchCase;
								}
								else {
									radio.audioCacheService.download(
											item.getUri(),false,false);
									break switchCase;
								}
							}
						}
						
						if (state == CacheState.PLAYING ||
								state == CacheState.STREAMING) {										
							// A track still marked playing or streaming is set to stopped when the
							// service is on another playlist or another item.
							if (!played || !isCurrentTrack) {
								radio.audioCacheService.setStatus(url,CacheState.STOPPED);
								listUpdated = true; 
							}
						}
					}
				}
				
				// This runs even for tracks the cache service did not contain, so the current
				// track always gets its live state.
				if (played && isCurrentTrack) { 
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setStatus(url,CacheState.STREAMING);
							listUpdated = true;
						}
						else {
							radio.audioCacheService.setStatus(url,CacheState.PLAYING);
							listUpdated = true;
						}
					}
					else if (radio.audioService.isPaused()) {
						//paused
						radio.audioCacheService.setStatus(url,CacheState.PAUSED);
						listUpdated = true;
					}
				}
			}
			
		}
		else {
			// Without a playback service, only the cached flags are reconciled and play states are
			// left untouched.
			tracks = radio.playlist.size();
			for (int i = 0; i < tracks; ++i) {
				if (isCancelled()) {
					break;
				}
				
				final AudioItem item = radio.playlist.getItem(i);
				
				if(item == null){
					continue;
				}
				
				final String url = item.getUri(); 
				
				if (radio.audioCacheService.contains(url)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					if (cacheItem.isCached()) {
						// the cached copy is kept only if caching is allowed and its file exists
						boolean removeCacheItem = false;
						if(!canCache){
							removeCacheItem = true;
						}
						else if (Radio48627.isCached(radio, url)) {
							removeCacheItem = false;
						}
						else {
							removeCacheItem = true;
						}
						
						if(removeCacheItem){
							radio.audioCacheService.setCached(url,false);
							listUpdated = true;
						}    
					}
				}
			}
		}
		
		return Boolean.valueOf(listUpdated);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A cancelled task makes no UI change, and only a true result triggers
		// notifyDataSetChanged.
		if (!isCancelled()) {
			if (result.booleanValue()) {
				if(radio.getListAdapter() != null){
					((BaseAdapter)radio.getListAdapter()).notifyDataSetChanged();
				}
			}
		}
	}
	
	
}
