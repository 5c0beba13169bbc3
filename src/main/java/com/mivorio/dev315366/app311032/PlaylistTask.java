/*
 * A background pass that reconciles the audio cache service's entries for each track of
 * Radio48626's playlist with the settings and playback state. Each cached entry keeps its cached
 * flag only while caching is on and radio.isCached confirms the file. Entries left playing or
 * streaming become stopped unless they are the service's current item, and the current item is
 * then set to streaming, playing or paused. The task returns whether any entry changed, and
 * onPostExecute refreshes the list adapter only then.
 */
package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistTask extends AsyncTask<Void,Void,Boolean> {
	
	Radio48626 radio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		// With no playlist or cache service, the task returns false and nothing is touched.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return Boolean.valueOf(false);
		}
		
		final boolean canCache = PlaybackSettings.isCacheEnabled();
		final boolean canStream = PlaybackSettings.isAutoDownloadEnabled();		
		
		boolean listUpdated = false;
		
		int tracks = 0;
		
		if(radio.audioService != null){
			// The current item counts only when the service plays a matching playlist. Otherwise
			// the empty item matches no track.
			final boolean played = radio.playlist.matches(radio.audioService.getPlaylist());
			final AudioItem currentTrack = played ? radio.audioService.getCurrentItem() : AudioItem.empty();
			tracks = radio.playlist.size();
			
			for (int i = 0; i < tracks; ++i) {
				// Cancellation is checked before each track. Changes already made stay, and a
				// cancelled result is never applied to the UI.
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
					// A cached copy is dropped whenever caching is not allowed, and otherwise kept
					// only while its file exists.
					if (cacheItem.isCached()) {
						// the cached copy is kept only if caching is allowed and its file exists
						boolean removeCacheItem = false;
						if(!canCache){
							removeCacheItem = true;
						}
						else if (radio.isCached(url)) {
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
					
					// The labelled block lets a queued, downloadable track skip the stopped-state
					// check below.
					switchCase: {
						final CacheState state = cacheItem.getState();
						if (canStream && state == CacheState.QUEUED) {
							if (item.isDownloadable()) {
								if (item.getSource().isLiveStream()) {
									break switchCase;
								}
								else {
									// A queued, downloadable track that is not a live stream is
									// downloaded.
									radio.audioCacheService.download(
											item.getUri(),false,false);
									break switchCase;
								}
							}
						}
						
						if (state == CacheState.PLAYING ||
								state == CacheState.STREAMING) {										
							// Stopped is set when the service plays another playlist or another
							// track.
							if (!played || !isCurrentTrack) {
								radio.audioCacheService.setStatus(url,CacheState.STOPPED);
								listUpdated = true; 
							}
						}
					}
				}
				
				// Example: the service plays this playlist and is streaming track 2. Track 2
				// becomes STREAMING, even if the cache did not contain its URL.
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
			// Without a playback service, only the cached flags are checked and play states are
			// left alone.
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
						else if (radio.isCached(url)) {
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
		// Skipped when cancelled or when nothing changed, to avoid a needless redraw.
		if (!isCancelled()) {
			if (result.booleanValue()) {
				if(radio.getListAdapter() != null){
					((BaseAdapter)radio.getListAdapter()).notifyDataSetChanged();
				}
			}
		}
	}	
}
