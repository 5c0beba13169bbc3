package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each intent is handled in turn on one worker thread. onStartCommand and onDestroy run on the
 * main thread, so a CANCEL can reach a job that is in progress.
 */
public class Radio48652_PlaylistManager extends IntentService {
	
	/**
	 * Because this field is static, every instance shares it and it lasts until the process ends.
	 * LOAD and EXPAND set it; EXPAND and SAVE use it.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * The main thread writes these fields and the worker thread reads them, which is why they are
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage json;
	private volatile PlaylistBuilder builder;
	private volatile boolean cancelled;
	

    
    /** 
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread. 
     */
    public Radio48652_PlaylistManager() {
        // This name is used for the worker thread.
        super("Radio48652_PlaylistManager");
    }
    
    /** 
     * loadedPlaylist always holds the most recently loaded or expanded playlist. 
     */
    static Playlist getLoadedPlaylist(){
    	return loadedPlaylist;
    }
    
    
    /**
     * Loads the playlist from local storage.
     * 
     * @param  filename
     * 		   the file that contains the playlist
     * @param  expiryMillisecs
     * 		   the max age of the playlist; stale playlists are not loaded
     * @return the loaded playlist, or null if it could not be loaded
     */
    private Playlist loadPlaylist(String filename, long expiryMillisecs) {

    	Playlist playlist = null;
    	
    	// Each load makes a new storage object, so a cancel reaches the task that is active now.
    	json = new PlaylistStorage();
    	if (json != null) {    	    
    		try {  
    			// Get the time in millis
    			long loadTime_Millisecs = System.currentTimeMillis();
    			
    			// Load the playlist from local storage
    	    	json.load(this, filename);
    			
    	    	// If not cancelled and not failed
    	    	if ((!json.isCancelled()) && (!json.isFailed())) {
    		    	// Only use the playlist unless it has expired
    				long fileAge_Millisecs = loadTime_Millisecs - json.timestamp;
    				// An expiry of zero or less skips the age check completely.
    				if (expiryMillisecs > 0) {
    					// A saved time in the future gives a negative age and counts as stale. For
    					// example, with a 24-hour expiry of 86400000 ms, a copy saved 25 hours ago
    					// has an age of 90000000 ms and is STALE.
    					if  ((fileAge_Millisecs < 0) || (fileAge_Millisecs > expiryMillisecs)) {
    						setStatus(PlaylistStatus.STALE);
    					}
    					else {
		    			    // The file is parsed only once it has passed the age check.
		    			    playlist = json.getPlaylist(this);
		    			    setStatus(PlaylistStatus.FRESH);
    					}
    		    	}
					else {
		    			playlist = json.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
					}
    	    	}

	        } catch (FileNotFoundException e) {
	        	// No local copy of the playlist has been saved
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	// Any IOException other than a missing file ends here.
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
    	}
    	
    	// The result is null for a stale, missing, failed or cancelled load, and the stored status
    	// says which.
    	return playlist;
    }
    

    
    /**
     * setStatus saves every change right away, so this static read needs no instance. The
     * preferences file name must match.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
            	
    	// Read status. This is a static method call, but we always write the status to the SharedPreferences as soon as it is set.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager", Context.MODE_PRIVATE); 
        if (prefs != null) { 
            if (prefs.contains("STATUS")) {                   		
            	String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        		// The stored text is an enum name, so renaming a constant stops older values from
        		// being read.
        		status = PlaylistStatus.valueOf(statusName);
            }
        }
        
    	// UNKNOWN is returned when no status has been stored yet.
    	return status;
    }
    
    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }
    
    
    
    /**
     * Saves the playlist and sends a broadcast with the result.
     * 
     * @param  httpPlaylist_ToSave 
     *         the Playlist object that we want to save
     * @param  filename
     *         the filename we're going to save the playlist as
     */
    private void savePlaylist(Playlist httpPlaylist_ToSave, String filename) {

    	// Check playlist and filename are set
    	if ((httpPlaylist_ToSave != null) && (filename != null) && (!"".equals(filename))) {
        	    	
	    	// Status = saving
	    	setStatus(PlaylistStatus.SAVING);
	    	
	    	// Create json processor
        	json = new PlaylistStorage(httpPlaylist_ToSave);
	    	if (json != null) {    	    
	    		try {  
	    			// Save the playlist
	    			json.save(this, filename);
	    	    	setStatus(PlaylistStatus.SAVED);
	    			
	            	// Send broadcast
			    	Intent broadcastIntent = new Intent();
			    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_SAVED");
			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
			    	sendBroadcast(broadcastIntent);
			    	
		        	// A successful save returns here and never reaches the error reporting below.
		        	return;
		        	
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
	    	}
    	}
    	
    	// This runs for a null playlist, a null or empty filename, or an IOException during the
    	// save.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    
    private void setStatus(PlaylistStatus newStatus) {
 
    	// Set the status
    	status = newStatus;
    	
        // Store to preferences for the benefit of callers who want to know - do this straight away
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager", Context.MODE_PRIVATE); 
        if (prefs != null) { 
        	SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) { 
            	prefsEditor.putString("STATUS", newStatus.name());
                // commit is synchronous, so the new status is stored before the broadcasts that
                // follow it.
                prefsEditor.commit();
            }
        }
    }
 
    private void broadcastError(String filename, String playlistId) {
    	
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.ERROR");
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// This reports the last status set, so setStatus has to come first.
    	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());    	
    	
    	if (filename != null) {
    		broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);       
    	}
    	
    	if (playlistId != null) {
    		broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
    	
    	sendBroadcast(broadcastIntent);
    }
    
    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoading(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
        // An expand in progress also reports as loading.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

    }

    static boolean isSaving(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	// An expand in progress also reports as saving, because it may finish with a save.
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); 
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    
    /**
     * A running save is left to finish. Storage tasks are cancelled only in other states.
     */
    @Override
    public void onDestroy(){
    	// Cancel if we allow cancelling
    	if ((status != PlaylistStatus.SAVING) && (json != null)) {
    		if ((json.isPending()) || (json.isRunning())) {
    			json.state = TaskState.CANCELLED;
    		}
    	}
    	
    	// Cancel if required
    	if ((builder != null) && ((builder.isPending()) || (builder.isRunning()))) {
    		builder.cancel();
    	}
    	
    	super.onDestroy();
    }
    

    /** 
     * In an IntentService, onHandleIntent is run on a background thread.
     */

    @Override
    protected void onHandleIntent(Intent intent) {
    	String action;	    	
    	
    	if (intent != null) {
    		action = intent.getAction();
    
    	 
    		// ======================
    		// ACTION: LOAD PLAYLIST
    		// ======================
    		if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.LOAD".equals(action)) {
    			
    			// Initial status
    			setStatus(PlaylistStatus.LOADING);
    			
    			// Check for required extras
    			String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
    			// If no maximum age is given, 24 hours (86400000 ms) is used.
    			long expiryMillisecs = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    	    	// A null or empty filename stops the load with ERROR_LOADING.
    	    	if ((filename == null) || ("".equals(filename))){
    	        	setStatus(PlaylistStatus.ERROR_LOADING);
    	        	broadcastError(filename, null);
    	        	return;
    	    	}
    	    	
    	    	// Load the playlist from local storage
    	    	Playlist httpPlaylist = loadPlaylist(filename, expiryMillisecs);
    	    	
    	    	// If the cancelled flag is set or the JSON or builder are cancelled, set CANCELLED_LOADING
    	    	if ( (cancelled) || ((json != null) && json.isCancelled()) || ((builder != null) && builder.isCancelled()) ) {
    	    		setStatus(PlaylistStatus.CANCELLED_LOADING);
    	    		broadcastError(filename, null);
    	    		return;
    	    	}
    	    	
    	    	// Loaded OK
    	    	if (httpPlaylist != null) {
    	    		
                	if (httpPlaylist != null) {
                	
                		// Send broadcast
    			    	Intent broadcastIntent = new Intent();
    			    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_LOADED");
    			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    			    	// Store playlist in memory
    	        		Radio48652_PlaylistManager.setLoadedPlaylist(httpPlaylist);	    	        		
    			    	
        	        	// Pass the filename into the broadcast
        	        	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);

                		sendBroadcast(broadcastIntent);
                	}
    	    	}
    	    	else {

    	        	// Couldn't load playlist. Send status and filename in the broadcast
    		    	Intent broadcastIntent = new Intent();
    		    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	        	// This carries the reason set by loadPlaylist, such as STALE, NOT_FOUND or
    	        	// ERROR_LOADING.
    	        	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());    	
    		    			    			    	
    		    	// Filename
    	        	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
    		    	
		    		sendBroadcast(broadcastIntent);
    	    	}
    	    }
    	    

    		// ---------------------
	 		// ACTION: EXPAND PLAYLIST
	 		// ---------------------
    	    else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.EXPAND".equals(action)){
    	     	
    	     	setStatus(PlaylistStatus.EXPANDING);
    	     	
    	     	// Get the loaded playlist, which we'll expand
    	     	Playlist playlist = Radio48652_PlaylistManager.getLoadedPlaylist();
    	     	// An earlier LOAD or EXPAND in this process must have left a playlist in memory.
    	     	if (playlist == null) {
        	    	setStatus(PlaylistStatus.ERROR_EXPANDING);
        	    	broadcastError(null, null);
        	    	return;
        	    }
    	     	   	    	 	
    	     	// Get the other resource IDs
    	     	String id = playlist.getId();
    	     	// Every resource id defaults to 0, so callers have to pass all four.
    	     	int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
    	     	int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
    	     	int descsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    	     	int typesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    	     	   	    	
    	     	// Save after expanding
    	     	String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
    	     	// A null filename gets past this test, and savePlaylist later reports ERROR_SAVING
    	     	// for it.
    	     	boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
    	    	
    	     	// Expand the playlist
    	     	Playlist expandedPlaylist = null;
    	     	// Once set by a CANCEL, the cancelled flag is never cleared in this instance.
    	     	if (cancelled) {
    	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    		broadcastError(null, playlist.getId());
    	    		return;
    	    	}
    	     	else {    	     		
	    	    	if (playlist != null) {
	    	    		Resources resources = getResources();
	    	    		if (resources != null) {
		    	    		builder = new PlaylistBuilder(playlist.getId(), playlist.getName());
		    	    		if (builder != null) {    			
		    	    			String[] files = resources.getStringArray(filesResId);
		    	    			String[] titles = resources.getStringArray(titlesResId);
		    	    			String[] descs = resources.getStringArray(descsResId);
		    	    			String[] types = resources.getStringArray(typesResId);
		    	    			
		    	    			// The tracks from the resources are added after the tracks the
		    	    			// playlist already has.
		    	    			expandedPlaylist = builder.setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setCreatedTime(playlist.getCreatedTime()).setTracks(playlist.getTracks()).addTracks(files, titles, descs, types).build();
		    	    		}
	    	    		}
	    	    	}
    	     	}
    	    	
    	    	// If the builder is cancelled, set CANCELLED_EXPANDING
    	    	if ( (builder != null) && builder.isCancelled() ) {
    	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    		broadcastError(null, id);
    	    		return;
    	    	}	    	    	
    	     	
		    	// Expanded OK
		    	if (expandedPlaylist != null) {
		    		
		    		// Status
		        	setStatus(PlaylistStatus.EXPANDED);
		    		
		        	// Broadcast
	                if (expandedPlaylist != null) {
	                	
	                	// Send broadcast
	    		    	Intent broadcastIntent = new Intent();
	    		    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		    	
	    		    	// Store playlist in memory
	    	    		Radio48652_PlaylistManager.setLoadedPlaylist(expandedPlaylist);	    	        		
	    		    	
	        	    	// Pass the playlist id into the broadcast
	        	    	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());	                	

	                	sendBroadcast(broadcastIntent);
	                }
	                
		        	// Saving comes after the EXPANDED broadcast and moves the status to SAVED or
		        	// ERROR_SAVING.
		        	if (saveAfterExpanding) {
		        		savePlaylist(expandedPlaylist, filename);
		        	}
		    	}

		    	// Couldn't expand playlist
		    	else {

		    		// Save status
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    	
		    		// Send broadcast
			    	broadcastError(null, id);
		    	}

		    }


    		// --------------------------
    		// ACTION: SAVE PLAYLIST
    		// --------------------------
    	    else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.SAVE".equals(action)) {
    	
    	     	// Save status
    	     	setStatus(PlaylistStatus.SAVING);
    	     	
    	    	// Save the playlist
    	     	savePlaylist(Radio48652_PlaylistManager.getLoadedPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME"));
		    
    	    }

    		// ACTION: CANCEL
    	    else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.CANCEL".equals(action)) {
    	    	// Cancelling is handled in onStartCommand
    	    }
    	}
    }
    
    
    /**
     * Called every time a client starts the service by calling startService(Intent).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
    		// The cancel is handled on the main thread; queued work in onHandleIntent would only
    		// reach it after the current job.
    		if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;
    			
    			if (json != null) {
    				// Setting the state directly is how the running storage task learns it was
    				// cancelled.
    				json.state = TaskState.CANCELLED;
    			}
    			
    			if (builder != null) {
    				builder.cancel();
    			}
    			
    			// Stopping the service runs onDestroy, which also cancels a builder that is still
    			// pending or running.
    			stopSelf();
    		}
    	}

        // The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
