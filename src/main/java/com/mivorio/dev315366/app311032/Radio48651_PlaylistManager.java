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
 * IntentService runs each intent one at a time on a single worker thread, while onStartCommand and
 * onDestroy run on the main thread. This lets a CANCEL intent act on a job that is still running.
 */
public class Radio48651_PlaylistManager extends IntentService {
	
	/**
	 * This is static, so it is shared by every instance and outlives a stopped service for as long
	 * as the process lives. LOAD and EXPAND write it; EXPAND and SAVE read it.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * These fields are volatile because the main thread writes them in onStartCommand and
	 * onDestroy, and the worker thread reads them in onHandleIntent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage json;
	private volatile PlaylistBuilder builder;
	private volatile boolean cancelled;
	

    
    /** 
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread. 
     */
    public Radio48651_PlaylistManager() {
        // This is the name given to the worker thread.
        super("Radio48651_PlaylistManager");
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
    	
    	// A fresh storage object is made for every load, so a cancel in onStartCommand reaches the
    	// task now running.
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
    				// An expiry of zero or less turns off the age check, and any saved copy counts
    				// as fresh.
    				if (expiryMillisecs > 0) {
    					// A negative age means the saved time is later than now, so it is treated
    					// as stale. For example, with an expiry of 86400000 ms and a copy saved 25
    					// hours ago, the age is 90000000 ms, which is over the limit: the status
    					// is STALE and the result stays null.
    					if  ((fileAge_Millisecs < 0) || (fileAge_Millisecs > expiryMillisecs)) {
    						setStatus(PlaylistStatus.STALE);
    					}
    					else {
		    			    // The playlist is read only after it passes the age check, so a stale
		    			    // file is never parsed.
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
	        	// This covers any I/O failure other than a missing file.
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
    	}
    	
    	// The result is null when the copy is stale, missing, failed to load, or was cancelled.
    	// The status set above tells these cases apart.
    	return playlist;
    }
    

    
    /**
     * Callers can use this without a service instance because setStatus writes every change to
     * this preferences file. The file name must match the one used in setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
            	
    	// Read status. This is a static method call, but we always write the status to the SharedPreferences as soon as it is set.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager", Context.MODE_PRIVATE); 
        if (prefs != null) { 
            if (prefs.contains("STATUS")) {                   		
            	String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        		// The value is the enum name stored by setStatus, so renaming a constant makes
        		// older stored values unreadable.
        		status = PlaylistStatus.valueOf(statusName);
            }
        }
        
    	// The result is UNKNOWN when no status has ever been written.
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
			    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_SAVED");
			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
			    	sendBroadcast(broadcastIntent);
			    	
		        	// Returning here keeps a successful save from falling through to the error
		        	// path below.
		        	return;
		        	
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
	    	}
    	}
    	
    	// This point is reached when the playlist is null, the filename is null or empty, or the
    	// save threw IOException.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    
    /**
     * Every status change is saved to preferences straight away, so readStatus in other components
     * sees it.
     */
    private void setStatus(PlaylistStatus newStatus) {
 
    	// Set the status
    	status = newStatus;
    	
        // Store to preferences for the benefit of callers who want to know - do this straight away
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager", Context.MODE_PRIVATE); 
        if (prefs != null) { 
        	SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) { 
            	prefsEditor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so the stored status is up to date before any
                // broadcast that follows.
                prefsEditor.commit();
            }
        }
    }
 
    private void broadcastError(String filename, String playlistId) {
    	
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.ERROR");
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The status included is whatever was set last, so callers must call setStatus before this
    	// method.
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
        // EXPANDING also counts as loading.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

    }

    static boolean isSaving(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	// EXPANDING also counts as saving, since an expand can end in a save.
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); 
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    
    /**
     * A save in progress is never cancelled. Only storage tasks for other states are stopped.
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
    		if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.action.LOAD".equals(action)) {
    			
    			// Initial status
    			setStatus(PlaylistStatus.LOADING);
    			
    			// Check for required extras
    			String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
    			// The default maximum age is 86400000 ms, which is 24 hours.
    			long expiryMillisecs = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    	    	// A missing or empty filename is rejected before storage is touched, and the error
    	    	// broadcast reports ERROR_LOADING.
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
    			    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_LOADED");
    			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    			    	// Store playlist in memory
    	        		Radio48651_PlaylistManager.setLoadedPlaylist(httpPlaylist);	    	        		
    			    	
        	        	// Pass the filename into the broadcast
        	        	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);

                		sendBroadcast(broadcastIntent);
                	}
    	    	}
    	    	else {

    	        	// Couldn't load playlist. Send status and filename in the broadcast
    		    	Intent broadcastIntent = new Intent();
    		    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	        	// The status here is the one set by loadPlaylist, such as STALE, NOT_FOUND or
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
    	    else if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.action.EXPAND".equals(action)){
    	     	
    	     	setStatus(PlaylistStatus.EXPANDING);
    	     	
    	     	// Get the loaded playlist, which we'll expand
    	     	Playlist playlist = Radio48651_PlaylistManager.getLoadedPlaylist();
    	     	// EXPAND needs a playlist already in memory from an earlier LOAD or EXPAND in this
    	     	// process.
    	     	if (playlist == null) {
        	    	setStatus(PlaylistStatus.ERROR_EXPANDING);
        	    	broadcastError(null, null);
        	    	return;
        	    }
    	     	   	    	 	
    	     	// Get the other resource IDs
    	     	String id = playlist.getId();
    	     	// All four resource ids default to 0, so the caller must supply every one of them
    	     	// for the string arrays to be found.
    	     	int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
    	     	int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
    	     	int descsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    	     	int typesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    	     	   	    	
    	     	// Save after expanding
    	     	String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
    	     	// A null filename passes this check. savePlaylist then rejects it and reports
    	     	// ERROR_SAVING.
    	     	boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
    	    	
    	     	// Expand the playlist
    	     	Playlist expandedPlaylist = null;
    	     	// The cancelled flag stays set once any CANCEL reaches this instance.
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
		    	    			
		    	    			// The existing tracks are kept first, and the tracks built from
		    	    			// the resource arrays are appended after them.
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
	    		    	broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		    	
	    		    	// Store playlist in memory
	    	    		Radio48651_PlaylistManager.setLoadedPlaylist(expandedPlaylist);	    	        		
	    		    	
	        	    	// Pass the playlist id into the broadcast
	        	    	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());	                	

	                	sendBroadcast(broadcastIntent);
	                }
	                
		        	// The save runs after the EXPANDED broadcast, so the status then moves on to
		        	// SAVED or ERROR_SAVING.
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
    	    else if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.action.SAVE".equals(action)) {
    	
    	     	// Save status
    	     	setStatus(PlaylistStatus.SAVING);
    	     	
    	    	// Save the playlist
    	     	savePlaylist(Radio48651_PlaylistManager.getLoadedPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME"));
		    
    	    }

    		// ACTION: CANCEL
    	    else if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.action.CANCEL".equals(action)) {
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
    		// A cancel is handled here on the main thread because onHandleIntent would only see it
    		// after the current job had finished.
    		if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;
    			
    			if (json != null) {
    				// The state is set directly so the running storage task can see that it was
    				// cancelled.
    				json.state = TaskState.CANCELLED;
    			}
    			
    			if (builder != null) {
    				builder.cancel();
    			}
    			
    			// stopSelf leads to onDestroy, which cancels any builder that is still pending or
    			// running.
    			stopSelf();
    		}
    	}

        // The super call still queues the intent, and onHandleIntent ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
