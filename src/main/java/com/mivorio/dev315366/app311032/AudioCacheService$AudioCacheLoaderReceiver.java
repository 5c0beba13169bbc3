/*
 * Applies the cache loader's result broadcasts to the owning service's shared fields. Each of the
 * three actions takes effect only when its filename extra equals service.loadingFile, so results
 * for an older or unrelated load are ignored. On success the parcelled map replaces service.cache
 * and is then announced. Every matching outcome ends by clearing loading and loadingFile, so a
 * later loadCache for the same name is not mistaken for a request still in flight.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.LOADED".equals(action))
		{			
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);						
    		// A null filename, or one differing from the in-flight name (for example "b" arriving
    		// while "c" is loading), falls through with no state change.
    		if (filename != null && filename.equals(this.service.loadingFile))
    		{
    			this.service.loadedFile = filename;
     			// The whole map object is swapped here, so references to the previous map held
     			// elsewhere in the service no longer see updates.
     			this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev315366.app311032.extra.AUDIO_CACHE");
     			
     			// Clears a queued switch that pointed at this very file, so the saver receiver
     			// will not load it a second time.
     			if (filename.equals(this.service.pendingFile))
    				this.service.pendingFile = "";
     			
     			// The new map gets a listener here because onCreate attached one only to the map
     			// that has just been replaced.
     			this.service.cache.setListener(new LoaderCacheListener(this));
    			
    			this.service.broadcastLoaded(filename);
    			// The flags are cleared after broadcastLoaded, so a listener reacting to the
    			// broadcast still sees loading set.
    			this.service.loading = false;
    			this.service.loadingFile = "";
    			
    		}

		}
		else if ("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME); 
    		if (filename != null && filename.equals(this.service.loadingFile))
    		{         			
     			this.service.broadcastCancelled(filename);
    			this.service.loading = false;
    			this.service.loadingFile = "";
    		}			
		}
		else if ("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME); 
    		if (filename != null && filename.equals(this.service.loadingFile))
    		{         			
     			this.service.broadcastError();
    			this.service.loading = false;
    			this.service.loadingFile = "";
    		}			
		}			
	}

}
