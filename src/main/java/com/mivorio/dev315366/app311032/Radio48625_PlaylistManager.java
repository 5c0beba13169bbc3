/*
 * Runs playlist jobs one queued intent at a time on the IntentService worker thread. LOAD reads a
 * saved playlist and rejects it when it is older than a maximum age. EXPAND rebuilds the shared
 * current playlist with tracks from four string-array resources, and SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus in a field and in private
 * SharedPreferences, so the static query methods can report progress to other components without
 * binding to the service. Results go out as broadcasts whose actions carry this class's prefix,
 * and a CANCEL intent is acted on in onStartCommand so it can reach a job already running.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio48625_PlaylistManager extends IntentService {
    /**
     * Last status set by setStatus; volatile because onDestroy reads it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Helpers for the current job, kept in fields so onStartCommand and onDestroy on the main
     * thread can cancel them; they outlive a single intent, so a later intent in the same instance
     * still sees an earlier job's helper.
     */
    private volatile PlaylistStorage    playlistStorage;
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Set by a CANCEL intent and cleared nowhere here, so every later LOAD or EXPAND handled by
     * the same instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    /**
     * Shared across instances and callers: LOAD and EXPAND replace it only on success, EXPAND and
     * SAVE read it, and setCurrentPlaylist lets other code seed it.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }


    /**
     * Returns the stored playlist only when loading neither failed nor was cancelled and the file
     * is fresh enough, otherwise null with the reason left in status; when storage reports failure
     * or cancellation without throwing, status keeps the caller's LOADING. The helper goes into
     * the field before loading so a CANCEL can mark it meanwhile.
     */
    private Playlist loadPlaylist(String filename, long maxAge_milliseconds) {
        Playlist playlist = null; 

        // create storage helper
        playlistStorage = new PlaylistStorage();
        if(null != playlistStorage) {
            long currentTime_milliseconds, age_milliseconds;
            try {
                // load header
                currentTime_milliseconds = System.currentTimeMillis();
                // The clock was read just before this call, so the age is measured from when
                // loading began rather than after the file I/O.
                playlistStorage.load(this, filename);
                if( (!playlistStorage.isCancelled()) &&
                    (!playlistStorage.isFailed())   )
                {
                    // With the default limit of 86400000 ms, a timestamp two hours old gives age
                    // 7200000, under the limit, so the playlist is read and FRESH; a 25-hour-old
                    // timestamp, or one later than now (negative age), gives STALE. A limit of 0
                    // or less skips the test.
                    age_milliseconds = currentTime_milliseconds - playlistStorage.timestamp;
                    if( (maxAge_milliseconds > 0)     &&
                        ((age_milliseconds < 0) ||
                         (age_milliseconds > maxAge_milliseconds))        ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // load playlist from storage
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, distinct from ERROR_LOADING, so the
                // PLAYLIST_NOT_LOADED receiver can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED, status going SAVING then SAVED; a null
     * playlist, a null or empty filename, or an IOException from the write falls through to
     * ERROR_SAVING and an ERROR broadcast carrying the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if( (null != playlist)  &&
            (null != filename)  &&
            (!"".equals(filename))  )
        {
            setStatus(PlaylistStatus.SAVING);
            // This helper replaces any load helper in the field; since status is SAVING while it
            // works, onDestroy leaves its state alone.
            playlistStorage = new PlaylistStorage(playlist);
            if(null != playlistStorage) {
                try {
                    playlistStorage.save(this, filename);

                    // success
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    return;     // exit the function 
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Persists the enum name under STATUS using commit, which writes synchronously on the worker
     * thread, so a getStoredStatus call made afterwards sees the new value; the preferences file
     * is specific to this class.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager", MODE_PRIVATE);
    	if(null != prefs) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if(null != editor) {
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
    	}
    }

    /**
     * The status extra tells receivers which stage failed; filename and playlistId are attached
     * only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
        if(null != filename)
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
        if(null != playlistId)
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Reads what setStatus persisted, so it reports the last recorded step even after the service
     * has stopped; UNKNOWN when nothing was stored. A stored string that is not a PlaylistStatus
     * name would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager", MODE_PRIVATE); 
    	if(null != prefs) {
    		if(prefs.contains("STATUS")) {
    			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
    	}
        
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStoredStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = getStoredStatus(wrapper);
        return (status == PlaylistStatus.LOADING)   ||
               (status == PlaylistStatus.EXPANDING)    ;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = getStoredStatus(wrapper);
    	return (status == PlaylistStatus.SAVING)    ||
    		   (status == PlaylistStatus.EXPANDING)    ;
    }

    /**
     * Replaces the playlist that EXPAND and SAVE operate on without touching the stored status.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;	
    }
    
    public Radio48625_PlaylistManager() {
        // The name labels the worker thread that runs onHandleIntent.
        super("Radio48625_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Marks a pending or running storage helper cancelled on teardown, except while status is
        // SAVING, so a save in progress keeps its helper's state.
        if((status != PlaylistStatus.SAVING)    &&
           (null != playlistStorage)            &&
           (playlistStorage.isPending() ||
            playlistStorage.isRunning() )         )
        {
            playlistStorage.state = TaskState.CANCELLED;
        }
        // Only an expander that has not finished is cancelled; a completed one is left as it is.
        if(null != playlistExpander)
        {
            if( playlistExpander.isPending() ||
                playlistExpander.isRunning()   ) 
                playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Status becomes LOADING before the filename is checked, so even a rejected request
            // shows LOADING to getStoredStatus until the error status replaces it.
            if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86400000 ms, one day; a caller passes 0 or a
                // negative value to accept a file of any age.
                final long maxAge_milliseconds = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if( (null != filename)  &&
                    (!"".equals(filename))  )
                {
                    Playlist playlist = loadPlaylist(filename, maxAge_milliseconds);                
                    // Cancellation overrides any result: the flag from CANCEL, a storage helper
                    // marked cancelled, or an expander still cancelled from an earlier EXPAND in
                    // this instance all yield CANCELLED_LOADING, even when a playlist was read.
                    if( cancelled                                     ||
                        (( (null != playlistStorage) &&   // always created
                           playlistStorage.isCancelled() ) ||
                         ( (null != playlistExpander)  &&
                           playlistExpander.isCancelled() )) )
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(null != playlist) {
                        if(null != playlist) {
                            Intent _intent = new Intent();
                            _intent.setAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            _intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only here, so a stale, missing or
                            // cancelled load keeps the previous one; status stays FRESH as
                            // loadPlaylist set it.
                            Radio48625_PlaylistManager.currentPlaylist = playlist;
                            _intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(_intent);        	 
                        }
                    } else {
                        Intent _intent = new Intent();
                        _intent.setAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        _intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason from loadPlaylist, such as STALE or NOT_FOUND, or
                        // LOADING when storage reported failure without throwing.
                        _intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
                        _intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(_intent);        	 
                    }
                } else {
                    // A null or empty filename never reaches storage and is reported through the
                    // generic ERROR broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.EXPAND".equals(action)) {
                // Needs a current playlist from a prior LOAD, EXPAND or setCurrentPlaylist; with
                // none, the branch ends in ERROR_EXPANDING with neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Radio48625_PlaylistManager.currentPlaylist;
                if(null != playlist) {
                    // Captured before the rebuild so every error broadcast below names the
                    // playlist that was to be expanded.
                    final String basePlaylistID = playlist.getId();
                    // A missing resource-id extra leaves 0, which names no resource, so
                    // getStringArray below throws Resources.NotFoundException for it.
                    final int filesResId        = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID"       , 0);
                    final int titlesResId       = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID"      , 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId   = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID" , 0);
                    final String filename       = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME")        ;
                    // Requires the SAVE_AFTER_EXPANDING flag; a null filename passes the
                    // empty-string test, so with the flag set savePlaylist rejects it and reports
                    // ERROR_SAVING after a successful expansion.
                    final boolean doSave        = !"".equals(filename)                         && 
                                                    intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                                                                           false/*default value*/); 
                    if(cancelled) {
                        // cancelled before expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // This path sends the one error here and returns before the later checks.
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if(null != playlist) {
                        Resources resources = getResources();
                        if(null != resources) {
                            // Stored in the field before building so a CANCEL handled on the main
                            // thread can call cancel on it during the build.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if(null != playlistExpander) {
                                String[] urls         = resources.getStringArray(filesResId);
                                String[] titles       = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes   = resources.getStringArray(trackTypesResId);
                                // Copies the old name, description, created time and tracks into
                                // the builder, then adds tracks from the four resource arrays
                                // before building a new playlist with the same id.
                                playlist = playlistExpander.setName(playlist.getName())
                                    .setDescription(playlist.getDescription())
                                    .setCreatedTime(playlist.getCreatedTime())
                                    .setTracks(playlist.getTracks())
                                    .addTracks(urls, titles, descriptions, trackTypes)
                                    .build();
                            } else {
                                playlist = null;
                            }
                        } else {    // resources missing; this shouldn't happen
                            playlist = null;
                        }
                    }
                    // check for cancellation and completion
                    if( (null != playlistExpander) && 
                        playlistExpander.isCancelled() ) {
                        // Reached when the expander was cancelled during the build; this wins even
                        // if build returned a playlist, and the shared playlist stays unchanged.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistID);
                    } else if(null != playlist) {   // finished successfully
                        setStatus(PlaylistStatus.EXPANDED);
                        if(null != playlist) {
                            Intent _intent = new Intent();
                            _intent.setAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            _intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast is sent, so a receiver calling
                            // getCurrentPlaylist on PLAYLIST_EXPANDED gets the expanded tracks.
                            Radio48625_PlaylistManager.currentPlaylist = playlist;
                            _intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(_intent);        	 
                        }
                        // Runs after the EXPANDED broadcast on the same thread, so status then
                        // moves to SAVING and on to SAVED or ERROR_SAVING.
                        if(doSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else { 
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.SAVE".equals(action)) {
            	// Intents are handled in order, so a SAVE queued after an EXPAND writes the
            	// expanded playlist if that expansion succeeded.
            	setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Radio48625_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.CANCEL".equals(action)) {
            	// cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(null != intent) {
            final String action = intent.getAction();
            // Runs on the main thread when the intent arrives, ahead of the queue, so it reaches
            // the job onHandleIntent is running now.
            if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if((null != playlistStorage)            &&
                   playlistStorage.state != TaskState.CANCELLED ) 
                {
                    // Setting the state directly makes the isCancelled checks after load report
                    // the cancellation.
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if(null != playlistExpander)
                    playlistExpander.cancel();
                // onDestroy follows and cancels any helper still pending or running; the flag
                // keeps later handling in this instance on the cancelled path.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
