/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the work by intent action and reporting each outcome with a broadcast. Progress is kept
 * as a PlaylistStatus in a field and in private shared preferences, so other components can poll
 * it through the static status helpers without binding to the service. The loaded or expanded
 * playlist lives in a static field shared by every caller in the process; EXPAND and SAVE act on
 * it, so a LOAD or setCurrentPlaylist call must come first. CANCEL is handled in onStartCommand on
 * the main thread, marking the active storage and builder tasks cancelled while the worker may
 * still be running them.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads/saves/expands playlists, in a background IntentService.
 */
public class Radio48650_PlaylistManager extends IntentService {

    /**
     * Shared across instances and static callers; replaced after a successful LOAD or EXPAND and
     * read by EXPAND and SAVE. It is not persisted, unlike the status.
     */
    private static Playlist currentPlaylist;
    /**
     * The task in progress; written on the worker thread and cancelled from onStartCommand or
     * onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Last value passed to setStatus; copied into the STATUS extra of failure broadcasts so
     * receivers learn which step went wrong.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set when CANCEL arrives and never cleared for this instance, so any LOAD or EXPAND it
     * handles afterwards reports cancellation.
     */
    private volatile boolean cancelled;

    public Radio48650_PlaylistManager() {
        // The name labels the worker thread the IntentService creates.
        super("Radio48650_PlaylistManager");
    }
 
    static Playlist getCurrentPlaylist() {

    	return currentPlaylist;
    }
    
    /**
     * Reads the persisted status rather than the instance field, so it works from any context even
     * with no service instance; returns UNKNOWN if setStatus has never stored a value.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	
    	// Load current playlist status from shared preferences.
    	SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null) {

    		if (prefs.contains("STATUS")) {

    			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    			PlaylistStatus status = PlaylistStatus.valueOf(statusName);
    			if (status != null) {

    				result = status;
    			}
    		}
    	}
    	
    	return result;
    }

    static boolean isLoading(ContextWrapper context) {

    	// Get current status.
    	PlaylistStatus status = getStatus(context);
    	
    	// EXPANDING counts here and in isSaving too, so a caller sees an expansion as busy for
    	// both checks.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {

    	// Get current status.
    	PlaylistStatus status = getStatus(context);
    	
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper context) {

    	// Get current status.
    	PlaylistStatus status = getStatus(context);
    	
    	return status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist value) {

    	currentPlaylist = value;
    }

    @Override
    public void onCreate() {

   	super.onCreate();
    }

    /**
     * A store is left alone while the status is SAVING, so destroying the service does not mark a
     * running save cancelled; loads and expansions are cancelled only if still pending or running.
     */
    @Override
    public void onDestroy() {

    	// Cancel running tasks.
    	if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {

    		store.state = TaskState.CANCELLED;
    	}
    	if (expander != null && (expander.isPending() || expander.isRunning())) {

    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	if (intent != null) {

    		String action = intent.getAction();

    		// LOAD reads the named file and keeps it only if it is no older than
    		// MAX_AGE_MILLISECS, one day by default; zero or less turns the age check off.
    		if ("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.LOAD".equals(action)) {

    			setStatus(PlaylistStatus.LOADING);
    		
                final String fileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A null or empty file name skips loading and reports ERROR_LOADING.
                if (fileName != null && !"".equals(fileName)) {

                	Playlist loaded = loadPlaylist(fileName, maxAgeMillisecs);

	                // Rechecked after the load returns because CANCEL can arrive on the main
	                // thread during the read; a cancelled load drops its result even if it
	                // succeeded.
	                if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {

		                if (loaded != null) {
		
		            		if (loaded != null) {
		
		                		Intent broadcastIntent = new Intent();
		                		broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                		currentPlaylist = loaded;
		                		broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
		                		sendBroadcast(broadcastIntent);
		            		}
		                }
		                else {
		
		                	// Reached when loadPlaylist returned null, for example on STALE or
		                	// NOT_FOUND; the STATUS extra carries whatever status loadPlaylist
		                	// left.
		                	Intent broadcastIntent = new Intent();
		            		broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		        			broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
		        			sendBroadcast(broadcastIntent);
		                }
	                }
	                else {

	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	        			broadcastError(fileName, null);
	                }
                }
                else {

                	setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(fileName, null);
                }
    		}
    		else if ("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.EXPAND".equals(action)) {

    			// EXPAND builds a new playlist from the current one plus tracks read from four
    			// string-array resources whose ids arrive as extras, then optionally saves it.
    			setStatus(PlaylistStatus.EXPANDING);
    			
    			Playlist playlist = currentPlaylist;
    			if (playlist != null) {

        			Playlist expanded = null;
        			String listenerId = playlist.getId();

    				int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
    				int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
    				int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    				int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    				
    				String saveAsFileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
    				// Needs the flag and a name other than the empty string; a null name passes
    				// here and is then rejected by savePlaylist with ERROR_SAVING.
    				boolean saveAfterExpanding = !"".equals(saveAsFileName) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	    			// A CANCEL received before the build starts ends the request here without
	    			// reading any resources.
	    			if (cancelled) {
	    				
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlist.getId());
	    				return;
	    			}
	    			else if (playlist != null) {
	
	    				Resources resources = getResources();
	    				if (resources != null) {
	
			    			// Stored in the field so onStartCommand can cancel it while build
			    			// runs.
			    			expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
			    			if (expander != null) {
	
				                String[] files = resources.getStringArray(filesResId);
				                String[] titles = resources.getStringArray(titlesResId);
				                String[] descriptions = resources.getStringArray(descriptionsResId);
				                String[] trackTypes = resources.getStringArray(trackTypesResId);
	
				                // Copies tracks, options, settings and metadata from the current
				                // playlist, appends the four resource arrays as tracks, then
				                // builds.
				                expanded = expander.setTracks(playlist.getTracks()).setOptions(playlist.getOptions()).setSettings(playlist.getSettings()).setMetadata(playlist.getMetadata()).addTracks(files, titles, descriptions, trackTypes).build();
			    			}
	    				}
	    			}
	
	    			// Checked after build, since a CANCEL can cancel the expander while it runs.
	    			if (expander != null && expander.isCancelled()) {
	    				
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, listenerId);
	    			}
	    			else if (expanded != null) {
	    				
	    				// Example: with SAVE_AFTER_EXPANDING true and FILENAME "a", this
	    				// broadcasts PLAYLIST_EXPANDED with the new id, then savePlaylist moves
	    				// the status through SAVING to SAVED and broadcasts PLAYLIST_SAVED.
	    				setStatus(PlaylistStatus.EXPANDED);
	    				if (expanded != null) {
	
	                		Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                		currentPlaylist = expanded;
	                		broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
	                		sendBroadcast(broadcastIntent);
	            		}
	    				if (saveAfterExpanding) {
	
	    					savePlaylist(expanded, saveAsFileName);
	    				}
	    			}
	    			else {
	    				
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, listenerId);
	    			}
    			}
    			else {
    				
    				// With no current playlist there is nothing to expand, so the error carries
    				// neither a file name nor a playlist id.
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
    			}
    		}
    		else if ("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.SAVE".equals(action)) {

    			// SAVE writes the current playlist under the FILENAME extra; savePlaylist handles
    			// a missing playlist or name.
    			setStatus(PlaylistStatus.SAVING);

    			final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
    		}
    		else if ("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.CANCEL".equals(action)) {

    			// This actually gets handled in "onStartCommand" so nothing to do here.
    		}
    	}
    }

    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the data is
     * fresh; every path sets a status. The clock is read before loading, so read time adds nothing
     * to the age. Example: with maxAge 86400000, a timestamp 90000000 ms old gives STALE and null;
     * a future timestamp gives a negative age and is STALE as well.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {

		Playlist result = null;
    	// Assigned before loading so a CANCEL arriving mid-read can mark this store cancelled.
    	store = new PlaylistStorage();
    	if (store != null) {
    		
    		try {
    			
    			final long now = System.currentTimeMillis();
    			store.load(this, fileName);
    			
    			if (!store.isCancelled() && !store.isFailed()) {
    				
    				long age = now - store.timestamp;
    				
    				if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
    					
    					result = store.getPlaylist(this);
    					
    	    			setStatus(PlaylistStatus.FRESH);
    				}
    				else {
    					
    	    			setStatus(PlaylistStatus.STALE);
    				}
    			}
    		}
    		catch (FileNotFoundException e) {
    			
    			// FileNotFoundException is caught ahead of its superclass IOException, keeping a
    			// missing file apart as NOT_FOUND.
    			result = null;
    			
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException e) {
    			
    			result = null;
    			
    			e.printStackTrace();
    			
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Sets SAVING then SAVED and broadcasts PLAYLIST_SAVED, or sets ERROR_SAVING and sends an
     * ERROR broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
    	
    	if (playlist == null || fileName == null || "".equals(fileName)) {
    		
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
    	}
    	else {
    		
    		setStatus(PlaylistStatus.SAVING);
			// Held in the field, where a CANCEL can still mark it; onDestroy skips it while the
			// status is SAVING.
			store = new PlaylistStorage(playlist);
			if (store != null) {
	
				try {
					
					store.save(this, fileName);
					
					setStatus(PlaylistStatus.SAVED);
					
	        		Intent broadcastIntent = new Intent();
	        		broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        		broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
	        		sendBroadcast(broadcastIntent);
				}
				catch (IOException e) {
					
					e.printStackTrace();
	    			
	    			setStatus(PlaylistStatus.ERROR_SAVING);
	    			broadcastError(fileName, null);
				}
			}
    	}
    }

    /**
     * Updates the field and persists the enum name under STATUS; commit writes synchronously, so
     * getStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus value) {

    	// Save this status.
    	status = value;
    	
    	// Save current playlist status in shared preferences.
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null) {

    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {

    			editor.putString("STATUS", value.name());
    			editor.commit();
    		}
    	}
    }

    /**
     * Sends ERROR with the current status; file name and playlist id are added only when non-null,
     * so receivers must treat both as optional.
     */
    private void broadcastError(String fileName, String listenerId) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {

			broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
		}
		if (listenerId != null) {

			broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", listenerId);
		}
		sendBroadcast(broadcastIntent);
    }
    
    /**
     * Runs on the main thread for each start request before the intent is queued for the worker,
     * which lets CANCEL reach work onHandleIntent is still doing. The CANCEL intent still goes to
     * super and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

        	String action = intent.getAction();
        	if ("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.CANCEL".equals(action)) {

        		cancelled = true;

        		// Cancel running tasks.
    	    	if (store != null) {
    	
    	    		store.state = TaskState.CANCELLED;
    	    	}
    	    	if (expander != null) {
    	
    	    		expander.cancel();
    	    	}
    	    	
    	    	// Asks the service to stop right after cancelling instead of waiting for the queue
    	    	// to drain.
    	    	stopSelf();
        	}
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
