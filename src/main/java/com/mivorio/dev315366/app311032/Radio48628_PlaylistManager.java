/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, picking the work from each Intent's action, and announces every result with a broadcast.
 * The playlist being worked on is held in a static field. A successful load places it there. An
 * expand reads it, builds a new playlist extended with tracks from resource string arrays and puts
 * that back. A save writes whatever is held. Every step records a PlaylistStatus both in a field
 * and in private shared preferences, which the static query methods read for other components. A
 * CANCEL intent is intercepted in onStartCommand on the main thread, which sets a flag and cancels
 * the storage and builder helpers that the worker checks once its calls return.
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

public class Radio48628_PlaylistManager extends IntentService
{
	// For background loading and expanding of playlists (in another thread that does not block the Activity/Fragment UI)
	// Receive updates via BroadcastReceivers listening for PlaylistManager broadcasts.
	private static Playlist currentPlaylist;		// Only one Playlist is managed (currently loaded/edited) at a time.

    /**
     * Cached copy of the last status set. broadcastError, the not-loaded broadcast and onDestroy
     * read it. It is volatile because onDestroy runs on the main thread while the worker writes
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Becomes true only through a CANCEL intent in onStartCommand and is not reset anywhere in
     * this class. From then on, every load and expand this instance handles ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Helper for the current or latest load or save. loadPlaylist and savePlaylist each replace
     * it, and onStartCommand and onDestroy set its state to CANCELLED from the main thread.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder from the latest expand. It remains non-null afterwards, so LOAD requests also check
     * whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public Radio48628_PlaylistManager()
	{
		super("Radio48628_PlaylistManager");
	}
	
	
    /**
     * The static playlist is shared by all instances and persists for the life of the process. It
     * is null until a load or expand succeeds or setCurrentPlaylist stores one.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Creates a new storage helper, loads the named file and returns the playlist only if the load
     * was neither cancelled nor failed and the file is recent enough; otherwise it returns null.
     * Status finishes as FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the helper reports failure
     * or cancellation without throwing, the status stays as the caller set it.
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
				// Read before load, so the duration of the read is not counted as file age.
				long secsBefore = System.currentTimeMillis();
	            storage.load(this, playlistFileName);
	            if((storage.isCancelled() == false) && (storage.isFailed() == false))
	            {
		            long ageMillis = secsBefore - storage.timestamp; 
		            // A non-positive maxAgeMillisToUseFile turns the check off. Under the 86400000
		            // default, a file stamped 90000000 ms before the load exceeds the limit, so
		            // status becomes STALE and null is returned. A future timestamp gives a
		            // negative ageMillis and is treated as stale too.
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
     * Writes through a new storage helper and broadcasts PLAYLIST_SAVED with the file name. A null
     * playlist, a null or empty name, or an IOException instead sets ERROR_SAVING and sends the
     * error broadcast.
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
            // Stored before writing, so isSaving is true for the duration of the write.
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
                    // Recorded ahead of the broadcast, so receivers querying getStatus see SAVED.
                    setStatus(PlaylistStatus.SAVED);
            
                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Lets any component with a context read the status persisted by setStatus. Returns UNKNOWN if
     * the STATUS key has never been written.
     */
    static PlaylistStatus getStatus(ContextWrapper myApp)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences managerPreferences = myApp.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager", Context.MODE_PRIVATE);
        if(managerPreferences != null)
        {
            if(managerPreferences.contains("STATUS") == true)
            {
                String sStatus = managerPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // The stored string comes from newStatus.name() in setStatus, so valueOf restores
                // the same constant.
                result = PlaylistStatus.valueOf(sStatus);
            }
        }
        return result;
    }


    /**
     * Keeps the field and the persisted STATUS value in step, so this instance and the static
     * queries report the same status.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
    	status = newStatus; 		// Cached copy; the shared preferences hold the persisted status
    
        SharedPreferences managerPreferences = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager", Context.MODE_PRIVATE);
        if(managerPreferences != null)
        {
            SharedPreferences.Editor managerPreferencesEditor = managerPreferences.edit();
            if(managerPreferencesEditor != null)
            {
                managerPreferencesEditor.putString("STATUS", newStatus.name());
                // commit is synchronous, so the status is on disk before the broadcast that
                // normally follows it.
                managerPreferencesEditor.commit();
            }
        }
    }

    /**
     * Builds the ERROR broadcast from the cached status and adds file name and playlist id only
     * when they are non-null. Callers must call setStatus first, since the STATUS extra comes from
     * the field.
     */
    private void broadcastError(String failureSourceFilename, String failureSourcePlaylistId)
    {
    
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.ERROR");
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
     * An expand also counts as loading, so a caller waiting for a load keeps waiting during
     * EXPANDING.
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
	 * Package-private and static, so other package classes can choose the playlist that later
	 * EXPAND and SAVE requests operate on.
	 */
	static void setCurrentPlaylist(Playlist myPlaylist) {
		Radio48628_PlaylistManager.currentPlaylist = myPlaylist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

    /**
     * Cancels helpers that are still pending or running. A storage helper is skipped while status
     * is SAVING, so a write under way is not marked cancelled.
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
    	// LOAD, EXPAND and SAVE each persist a starting status before working, so the static
    	// queries describe the work in progress. A null intent or an unknown action is ignored.
    	if(intent != null)
    	{
	    	String action = intent.getAction();
	        if("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.LOAD".equals(action))
	        {
		    	setStatus(PlaylistStatus.LOADING);

                // Get playlist path
                String playlistFileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE_MILLISECS extra, files up to 86400000 ms (twenty-four hours) old
                // are accepted.
                long maxAgeMillisToUseFile = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	            if((playlistFileName != null) && ("".equals(playlistFileName) == false))
	            {
	            	// Attempt to load the playlist
		    		Playlist playlistFromStorage = loadPlaylist(playlistFileName, maxAgeMillisToUseFile);
		    		// Tested only after loadPlaylist returns, since onStartCommand may set these
		    		// on the main thread during the load. A cancellation overrides any playlist
		    		// that was read.
		    		if((cancelled == true) || ((storage != null) && (storage.isCancelled() == true)) || ((expander != null) && (expander.isCancelled() == true)))
		    		{
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
		    		}
		    		else if(playlistFromStorage == null)
		    		{
		    			// Reached for a stale, missing or unreadable file, or a helper-reported
		    			// failure. The STATUS extra tells receivers which case applied.
		    			Intent playlistNotLoadedIntent = new Intent();
		    			playlistNotLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
		        			playlistLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_LOADED");
		        			playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// Set before the broadcast, so a receiver calling getCurrentPlaylist
		        			// gets the new playlist.
		        			setCurrentPlaylist(playlistFromStorage);
		        			playlistLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", playlistFileName);
		                    sendBroadcast(playlistLoadedIntent);
		    			}
		    		}
	            }
	            else
	            {
	            	// A null or empty FILENAME stops the request here, before any storage helper
	            	// is made.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
	            }
	        }
	        else if("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.EXPAND".equals(action))
	        {
		    	setStatus(PlaylistStatus.EXPANDING);

		    	// Expand the playlist
	        	Playlist currentPlaylist = getCurrentPlaylist();
	        	if(currentPlaylist != null)
	        	{
                    // Saved up front, so the error broadcasts carry the playlist id even if
                    // building returns nothing.
                    String failedPlaylistId = currentPlaylist.getId();

		        	// Each id names a string-array resource and defaults to 0 when absent. All
		        	// four go to getStringArray, so callers must provide every one.
		        	int filesExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
		        	int titlesExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
		        	int descriptionsExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	int trackTypesExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileNameExtra = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                    // Saving requires SAVE_AFTER_EXPANDING true and a FILENAME other than the
                    // empty string. A null FILENAME still passes this check, and savePlaylist then
                    // reports ERROR_SAVING.
                    boolean doSave = ("".equals(saveFileNameExtra) == false) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		        	Playlist expandedPlaylist = null;
                    // A CANCEL received before this request began stops it here with
                    // CANCELLED_EXPANDING, before resources are read.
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
                            // Kept in the field during build, so a CANCEL or onDestroy on the main
                            // thread can cancel it.
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
		    				if(expander != null)
		    				{
		                        String[] stationFilePaths = apkResources.getStringArray(filesExtra);
		                        String[] stationNames = apkResources.getStringArray(titlesExtra);
		                        String[] stationDescriptions = apkResources.getStringArray(descriptionsExtra);
		                        String[] stationTrackTypes = apkResources.getStringArray(trackTypesExtra);
		                        // Starts from the current playlist's description, created time,
		                        // editable flag and tracks, then appends tracks from the arrays,
		                        // given as files, titles, descriptions and track types.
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
                    // Checking cancellation first makes a cancelled build report
                    // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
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
                            playlistExpandedIntent.setAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers can fetch the expanded playlist
                            // from getCurrentPlaylist.
                            setCurrentPlaylist(expandedPlaylist);
                            playlistExpandedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        
			        	// Save the playlist if expansion was successful and saving was requested
			        	if(doSave == true)
			        	{
                            // The status then goes from EXPANDED through SAVING to SAVED or
                            // ERROR_SAVING, and a second broadcast follows.
                            savePlaylist(expandedPlaylist, saveFileNameExtra);
			        	}
		        	}
	        	}
	        	else
	        	{
	        		// With no playlist held there is nothing to expand. The error broadcast
	        		// carries no file name or id.
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
	        	}
        	}
	        else if("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.SAVE".equals(action))
	        {
		    	// Saves the static playlist. When it is null, savePlaylist sends ERROR_SAVING.
		    	setStatus(PlaylistStatus.SAVING);
	        	String saveFileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
	        	Playlist managedPlaylist = getCurrentPlaylist();
	        	savePlaylist(managedPlaylist, saveFileName);
	        }
	        else if("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.CANCEL".equals(action))
	        {
	            // Cancellation is handled in onStartCommand
	        }
    	}
	}

	
	/**
	 * Called on the main thread as each intent arrives, ahead of queueing. A CANCEL therefore
	 * reaches a task already running on the worker instead of waiting its turn.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
		if(intent != null)
		{
			String action = intent.getAction();
	    	if("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.CANCEL".equals(action))
	    	{
	    		// Flag cancellation and stop any running tasks
	    		cancelled = true;
	    		// Because the fields are volatile, the worker thread sees these updates at its
	    		// next check.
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
		// All intents, CANCEL among them, are still passed on to the IntentService queue and reach
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
    }

}
