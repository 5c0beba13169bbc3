/*
 * Turns the file downloader's broadcasts into per-URI state in service.cache and relays them to
 * the service's own listeners. Each action takes effect only when the URI extra is non-empty and
 * the URI is already in the map, so downloads for unknown URIs change nothing. Downloading and
 * downloaded are rebroadcast with the target path, and cancelled only updates the status. Error
 * rebroadcasts with the downloader's message when one is present.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			// The contains check keeps setStatus from acting on a URI that the currently loaded
			// map does not hold, for example after the cache was switched to another file.
			if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
				String filename = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The status is set before the broadcast, so a receiver that queries the service
				// on this broadcast already sees DOWNLOADING.
				service.cache.setStatus(uri, CacheState.DOWNLOADING);			
				service.broadcastDownloading(uri, filename);
			}
		}
		
		if ("com.mivorio.dev315366.app311032.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);			
			if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
				String filename = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				
				// The item is marked cached regardless of the request; the autoplay flag sent in
				// the broadcast comes from the downloader's extra.
				service.cache.setCached(uri, true);
				
				// Both the cached flag and the status are updated before broadcastDownloaded, so a
				// listener that starts playback can read the path and a cached item at once.
				service.cache.setStatus(uri, CacheState.DOWNLOADED);
				
				// A missing extra defaults to false, so nothing is autoplayed unless the
				// downloader echoes the flag that download() put into its intent.
				boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

				service.broadcastDownloaded(uri, filename, autoplay);    		
			}

		}
		else if ("com.mivorio.dev315366.app311032.FileDownloader.broadcast.CANCELLED".equals(action))
		{			
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);			
			if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
				// Only the status changes here: the service sends no broadcast for a cancelled
				// download, and the cached flag and path stay as they were.
				service.cache.setStatus(uri, CacheState.CANCELLED);
			}
		}
		else if ("com.mivorio.dev315366.app311032.FileDownloader.broadcast.ERROR".equals(action))
		{
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
				service.cache.setStatus(uri, CacheState.ERROR);
				
				String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				// A null or empty message falls back to the plain error broadcast, whose file
				// extra is empty, so listeners then cannot tell which URI failed.
				if (errorMessage != null && errorMessage.length() > 0)				
					service.broadcastErrorMessage(uri, errorMessage);				
				else    					
					service.broadcastError();
			}    		
		}			
	}

}
