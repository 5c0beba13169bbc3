/*
 * Applies the cache saver's result broadcasts to the service and completes the file switch that
 * requestCache starts. Each action takes effect only when its filename extra equals
 * service.savingFile. Saved, cancelled and error all broadcast, clear saving and savingFile, and
 * then load any non-empty pendingFile. A switch therefore proceeds even when saving the old cache
 * failed or was cancelled.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast.SAVED".equals(action))
		{			
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);						
    		if (filename != null && filename.equals(this.service.savingFile))
    		{         			
  				this.service.broadcastSaved(filename);
    			this.service.saving = false;
    			// Clearing savingFile lets saveCache accept a new save of the same file, since
    			// saveCache drops a request whose name matches savingFile.
    			this.service.savingFile = "";
    			
    			//	After saving the current file, we may have a pending 
    			//	file to load. Handle this here.
    			if (this.service.pendingFile != null && 
    					this.service.pendingFile.length() > 0)
    			{    
    				// Worked case: "a" is loaded and requestCache("b") sets pendingFile to "b" and
    				// saves "a". When SAVED for "a" arrives, "b" is loaded here and the loader
    				// receiver later sets loadedFile to "b".
    				this.service.loadCache(this.service.pendingFile);
     				// loadCache clears pendingFile only when it starts a load, so this line also
     				// clears it when loadCache returned early, for example because "b" was already
     				// loading.
     				this.service.pendingFile = "";
    			}    			
    		}

		}
		else if ("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{			
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);			
    		if (filename != null && filename.equals(this.service.savingFile))
    		{         			
    			this.service.broadcastCancelled(filename);
    			this.service.saving = false;
    			this.service.savingFile = "";
    			// A cancelled save still lets the pending load go ahead, so the unsaved state of
    			// the old cache is not written.
    			if (this.service.pendingFile != null && 
    					this.service.pendingFile.length() > 0)
    			{    
    				this.service.loadCache(this.service.pendingFile);
    				this.service.pendingFile = "";
    			}    			
    		}

		}
		else if ("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);		
    		if (filename != null && filename.equals(this.service.savingFile))
    		{         			
    			this.service.broadcastError();
    			this.service.saving = false;
    			this.service.savingFile = "";  
    			// An error result takes the same path, and the pending file is loaded regardless
    			// of the save failure.
    			if (this.service.pendingFile != null && 
    					this.service.pendingFile.length() > 0)
    			{    
    				this.service.loadCache(this.service.pendingFile);
    				this.service.pendingFile = "";
    			}    			
    		}    		
		}			
	}

}
