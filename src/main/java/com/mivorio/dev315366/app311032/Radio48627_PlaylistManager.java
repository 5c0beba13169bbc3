/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by each Intent's action, and reports every outcome by sending a broadcast. The playlist
 * being worked on lives in a static field. A load stores it there. An expand reads it, builds a
 * new playlist with extra tracks from resource string arrays and stores that back. A save writes
 * whatever is held. Each step records a PlaylistStatus in a field and in private shared
 * preferences, which the static query methods read for other components. A CANCEL intent is caught
 * in onStartCommand on the main thread, which sets a flag and cancels the storage and builder
 * helpers that the worker checks after its calls return.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48627_PlaylistManager extends IntentService
{
	// For background loading and expanding of playlists (in another thread that does not block the Activity/Fragment UI)
	// Receive updates via BroadcastReceivers listening for PlaylistManager broadcasts.
	private static Playlist currentPlaylist;		// Only one Playlist is managed (currently loaded/edited) at a time.

    /**
     * Last status passed to setStatus. broadcastError, the not-loaded broadcast and onDestroy read
     * this copy rather than the preferences. It is volatile because onDestroy reads it on the main
     * thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set to true only by a CANCEL intent in onStartCommand and not cleared anywhere in this
     * class. Once it is true, every later load and expand handled by this instance ends as
     * cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Helper for the current or most recent load or save. Each loadPlaylist and savePlaylist call
     * replaces it with a new instance, and onStartCommand and onDestroy mark it cancelled from the
     * main thread.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder from the most recent expand. It stays non-null afterwards, so later LOAD requests
     * also consult its cancelled state.
     */
    private volatile PlaylistBuilder expander;

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public Radio48627_PlaylistManager()
	{
		super("Radio48627_PlaylistManager");
	}
	
	
    /**
     * Returns the static playlist shared by every instance. It outlives the service for as long as
     * the process lives, and stays null until a load or expand succeeds or setCurrentPlaylist is
     * called.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Loads the named file through a fresh storage helper. Returns the playlist only when the load
     * neither failed nor was cancelled and the file is young enough, otherwise null. Status ends
     * as FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the helper reports failure or cancellation
     * without throwing, the caller's status is left unchanged.
     */
    private Playlist loadPlaylist(
    		String playlistFileName
    ,		long maxAgeMillisToUseFile
    )
    {
        Playlist result = null;
        storage = new PlaylistStorage();
        if(storage == null)
        {
        	// No storage helper, nothing to load
        }
        else
        {
	        try
			{
				// Taken before load, so the time spent reading the file does not add to the
				// computed age.
				long secsBefore = System.currentTimeMillis();
	            storage.load(this, playlistFileName);
	            if((storage.isCancelled() == false) && (storage.isFailed() == false))
	            {
		            long ageMillis = secsBefore - storage.timestamp; 
		            // The age limit applies only when maxAgeMillisToUseFile is positive; zero or a
		            // negative value accepts any file. With the default 86400000, a file stamped
		            // 90000000 ms before the load gives ageMillis 90000000, which exceeds the
		            // limit: status becomes STALE and the result stays null. A timestamp later
		            // than secsBefore gives a negative age and is also treated as stale.
		            if((maxAgeMillisToUseFile > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillisToUseFile)))
		            {
		            	// We loaded the playlist, but it's too old to use.
                        setStatus(PlaylistStatus.STALE);
		            }
		            else
		            {
		            	// The loaded playlist is fresh enough to use
		            	result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
		            }
	            }
			}
	        catch(FileNotFoundException fnfe)
	        {
	        	// The playlist file doesn't exist yet
                setStatus(PlaylistStatus.NOT_FOUND);
	        }
			catch(IOException ioe)
			{
				ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        
        return result;
    }


    /**
     * Writes the playlist through a new storage helper and broadcasts PLAYLIST_SAVED with the file
     * name. If the playlist or name is null or empty, or the write throws, it sets ERROR_SAVING
     * and sends the error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName)
    {
    
        // Save the playlist to user's private storage
        if((playlist == null) || (playlistFileName == null) || ("".equals(playlistFileName)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
        else
        {
            // Persisted before the write, so isSaving reports true while the write runs.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if(storage == null)
            {
            	// No storage helper, nothing to save with
            }
            else
            {
                try
                {
                    storage.save(this, playlistFileName);
                    // SAVED is recorded before the broadcast, so receivers that call getStatus see
                    // the final status.
                    setStatus(PlaylistStatus.SAVED);
            
                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", playlistFileName);
                    sendBroadcast(playlistSavedIntent);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFileName, null);
                }
            }
        }
    }


    /**
     * Reads the status that setStatus persisted, so any component with a context can query it.
     * Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper myApp)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences managerPreferences = myApp.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager", Context.MODE_PRIVATE);
        if(managerPreferences != null)
        {
            if(managerPreferences.contains("STATUS") == true)
            {
                String sStatus = managerPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // setStatus stores newStatus.name(), which valueOf maps back to the same constant.
                result = PlaylistStatus.valueOf(sStatus);
            }
        }
        return result;
    }


    /**
     * Updates the cached field and persists the constant's name under the STATUS key, so this
     * instance and the static queries agree.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
    	status = newStatus; 		// Cached copy; the shared preferences hold the persisted status
    
        SharedPreferences managerPreferences = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager", Context.MODE_PRIVATE);
        if(managerPreferences != null)
        {
            SharedPreferences.Editor managerPreferencesEditor = managerPreferences.edit();
            if(managerPreferencesEditor != null)
            {
                managerPreferencesEditor.putString("STATUS", newStatus.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the broadcast that usually follows.
                managerPreferencesEditor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the cached status plus whichever of file name and playlist id
     * are non-null. Callers set the failure status first, because the STATUS extra is taken from
     * the field.
     */
    private void broadcastError(String failureSourceFilename, String failureSourcePlaylistId)
    {
    
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
        if(failureSourceFilename != null)
        {
            errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", failureSourceFilename);
        }
        if(failureSourcePlaylistId != null)
        {
            errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", failureSourcePlaylistId);
        }
        sendBroadcast(errorIntent);
    }


    static boolean isExpanding(ContextWrapper myApp)
    {
        return (getStatus(myApp) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as loading, so a caller waiting for a load keeps waiting while an
     * expand runs.
     */
    static boolean isLoading(ContextWrapper myApp)
    {
        PlaylistStatus currentStatus = getStatus(myApp);
        return ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper myApp)
    {
    	PlaylistStatus currentStatus = getStatus(myApp);
        return ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING)); // Saving Task may be nested in Expanding Task
    }

	/**
	 * Package-private and static, so other classes in the package can set the playlist that later
	 * EXPAND and SAVE requests use.
	 */
	static void setCurrentPlaylist(Playlist myPlaylist) {
		Radio48627_PlaylistManager.currentPlaylist = myPlaylist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

    /**
     * Marks helpers that are still pending or running as cancelled. A storage helper is left alone
     * while status is SAVING, so a write in progress is not flagged as cancelled.
     */
    @Override
    public void onDestroy()
    {
        if((status != PlaylistStatus.SAVING) && (storage != null) && ((storage.isPending() == true) || (storage.isRunning() == true)))
        {
            storage.state = TaskState.CANCELLED;
        }
        if((expander != null) && ((expander.isPending() == true) || (expander.isRunning() == true)))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
    	// Each of LOAD, EXPAND and SAVE sets its starting status first, so the static queries
    	// reflect the work while it runs. A null intent or an unrecognised action does nothing.
    	if(intent != null)
    	{
	    	String action = intent.getAction();
	        if("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.LOAD".equals(action))
	        {
		    	setStatus(PlaylistStatus.LOADING);

                // Get playlist path
                String playlistFileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                // Without a MAX_AGE_MILLISECS extra the limit is 86400000 ms, which is twenty-four
                // hours.
                long maxAgeMillisToUseFile = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	            if((playlistFileName != null) && ("".equals(playlistFileName) == false))
	            {
	            	// Attempt to load the playlist
		    		Playlist playlistFromStorage = loadPlaylist(playlistFileName, maxAgeMillisToUseFile);
		    		// Checked after loadPlaylist returns, because onStartCommand can set these
		    		// flags on the main thread while the load runs. Cancellation wins over any
		    		// playlist that was loaded.
		    		if((cancelled == true) || ((storage != null) && (storage.isCancelled() == true)) || ((expander != null) && (expander.isCancelled() == true)))
		    		{
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
		    		}
		    		else if(playlistFromStorage == null)
		    		{
		    			// A null result without cancellation covers a stale, missing or unreadable
		    			// file, or a failure the helper reported. The STATUS extra tells receivers
		    			// which case it was.
		    			Intent playlistNotLoadedIntent = new Intent();
		    			playlistNotLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    			playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    			playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		    			playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", playlistFileName);
		                sendBroadcast(playlistNotLoadedIntent);
		    		}
		    		else
		    		{
		    			if(playlistFromStorage != null)
		    			{
		        			Intent playlistLoadedIntent = new Intent();
		        			playlistLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_LOADED");
		        			playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// Stored before sending, so a receiver that calls getCurrentPlaylist
		        			// in response sees the loaded playlist.
		        			setCurrentPlaylist(playlistFromStorage);
		        			playlistLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", playlistFileName);
		                    sendBroadcast(playlistLoadedIntent);
		    			}
		    		}
	            }
	            else
	            {
	            	// A null or empty FILENAME extra fails at once, without creating a storage
	            	// helper.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
	            }
	        }
	        else if("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.EXPAND".equals(action))
	        {
		    	setStatus(PlaylistStatus.EXPANDING);

		    	// Expand the playlist
	        	Playlist currentPlaylist = getCurrentPlaylist();
	        	if(currentPlaylist != null)
	        	{
                    // Captured before building, so the error broadcasts can name the playlist even
                    // when the build yields nothing.
                    String failedPlaylistId = currentPlaylist.getId();

		        	// The four ids name string-array resources and default to 0 when absent. All
		        	// four are passed to getStringArray, so the caller must supply every one.
		        	int filesExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
		        	int titlesExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
		        	int descriptionsExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	int trackTypesExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileNameExtra = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                    // doSave needs SAVE_AFTER_EXPANDING set to true and a FILENAME that is not the
                    // empty string. A missing FILENAME is null, which passes this test and then
                    // makes savePlaylist report ERROR_SAVING.
                    boolean doSave = ("".equals(saveFileNameExtra) == false) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		        	Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this request started ends it here with
                    // CANCELLED_EXPANDING, before any resources are read.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else if(currentPlaylist != null)
		        	{
                        Resources apkResources = getResources();
                        if(apkResources != null)
                        {
                            // Assigned to the field before build runs, so onStartCommand and
                            // onDestroy can cancel it mid-build.
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
		    				if(expander != null)
		    				{
		                        String[] stationFilePaths = apkResources.getStringArray(filesExtra);
		                        String[] stationNames = apkResources.getStringArray(titlesExtra);
		                        String[] stationDescriptions = apkResources.getStringArray(descriptionsExtra);
		                        String[] stationTrackTypes = apkResources.getStringArray(trackTypesExtra);
		                        // Copies the description, created time, editable flag and existing
		                        // tracks from the current playlist. It then appends tracks from
		                        // the arrays, passed in the order files, titles, descriptions,
		                        // track types.
		                        expandedPlaylist = expander
		                        		.setDescription(currentPlaylist.getDescription())
		                        		.setCreatedTime(currentPlaylist.getCreatedTime())
		                        		.setEditable(currentPlaylist.isEditable())
		                        		.setTracks(currentPlaylist.getTracks())
		                                .addTracks(stationFilePaths, stationNames, stationDescriptions, stationTrackTypes)
                                    	.build();
		    				}
                        }
		        	}
                    // Cancellation is tested before the null check, so a cancelled build is
                    // reported as CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if((expander != null) && (expander.isCancelled() == true))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, failedPlaylistId);
                    }
		        	else if(expandedPlaylist == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, failedPlaylistId);
                    }
                    else
                    {
                    	setStatus(PlaylistStatus.EXPANDED);

                    	// Broadcast that the playlist has finished expanding
                    	if(expandedPlaylist != null)
                        {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers can read the expanded
                            // playlist through getCurrentPlaylist.
                            setCurrentPlaylist(expandedPlaylist);
                            playlistExpandedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        
			        	// Save the playlist if expansion was successful and saving was requested
			        	if(doSave == true)
			        	{
                            // Moves the persisted status on from EXPANDED through SAVING to SAVED
                            // or ERROR_SAVING, and sends a second broadcast.
                            savePlaylist(expandedPlaylist, saveFileNameExtra);
			        	}
		        	}
	        	}
	        	else
	        	{
	        		// Nothing was loaded or set, so there is nothing to expand. The error
	        		// broadcast carries neither a file name nor an id.
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
	        	}
        	}
	        else if("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.SAVE".equals(action))
	        {
		    	// Saves the static playlist. If none is held, savePlaylist reports ERROR_SAVING.
		    	setStatus(PlaylistStatus.SAVING);
	        	String saveFileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
	        	Playlist managedPlaylist = getCurrentPlaylist();
	        	savePlaylist(managedPlaylist, saveFileName);
	        }
	        else if("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.CANCEL".equals(action))
	        {
	            // Cancellation is handled in onStartCommand
	        }
    	}
	}

	
	/**
	 * Runs on the main thread when the intent arrives, before it is queued for the worker. A
	 * CANCEL therefore takes effect during a running task instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
		if(intent != null)
		{
			String action = intent.getAction();
	    	if("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.CANCEL".equals(action))
	    	{
	    		// Flag cancellation and stop any running tasks
	    		cancelled = true;
	    		// These fields are volatile, so the worker thread sees the changes at its next
	    		// check.
	    		if(storage != null)
	    		{
	    			storage.state = TaskState.CANCELLED;
	    		}
	            if(expander != null)
	            {
	            	expander.cancel();
	            }
	            stopSelf();
	    	}
		}
		// Every intent, CANCEL included, is still handed to the IntentService queue for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
    }

}
