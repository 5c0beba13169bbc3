/*
 * Runs playlist load, expand and save requests in sequence on the IntentService worker thread and
 * announces each result with a broadcast. LOAD fetches a stored playlist through PlaylistStorage,
 * turns it down when too old, and keeps it in the static currentPlaylist. EXPAND rebuilds that
 * playlist with PlaylistBuilder plus tracks from string-array resources and can save the result.
 * SAVE writes currentPlaylist to a file. Every step stores a PlaylistStatus in a field and in a
 * private shared preferences file that the static readStatus and is* methods query. CANCEL is
 * handled in onStartCommand, ahead of the queue.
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

public class Radio48654_PlaylistManager extends IntentService {
	/**
	 * Static, so it survives this service instance; getCurrentPlaylist returns it, LOAD and EXPAND
	 * replace it only on success, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null ;
    /**
     * This instance's latest step; setStatus mirrors it to shared preferences, and error and
     * NOT_LOADED broadcasts carry its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN ;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent,
     * hence volatile; no code here clears it.
     */
    private volatile boolean cancelled ;
    /**
     * The latest load or save task; loadPlaylist and savePlaylist each replace it, and CANCEL and
     * onDestroy stop it through its state field.
     */
    private volatile PlaylistStorage loader ;
    /**
     * The latest expansion builder, kept so CANCEL and onDestroy can cancel it mid-run.
     */
    private volatile PlaylistBuilder expander ;

/*
 * IntentService output constants - use these to parse output broadcasts
 */
    
    // Actions broadcast by the IntentService
    public static final String PLAYLIST_LOADED     = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_LOADED" ;
    /**
     * Broadcast when a load gives no playlist; STATUS explains why, for example STALE, NOT_FOUND
     * or ERROR_LOADING.
     */
    public static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" ;
    public static final String PLAYLIST_EXPANDED   = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_EXPANDED" ;
    public static final String PLAYLIST_SAVED      = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_SAVED" ;
    /**
     * Carries STATUS plus FILENAME or PLAYLIST_ID when known; STATUS is the value setStatus last
     * stored.
     */
    public static final String PLAYLIST_ERROR      = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.ERROR" ;

    // Extras added by the IntentService
    public static final String STATUS      = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS" ;
    /**
     * Read from LOAD, EXPAND and SAVE requests and added to LOADED, NOT_LOADED, SAVED and error
     * broadcasts.
     */
    public static final String FILENAME    = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME" ;
    public static final String PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID" ;
    
/*
 * IntentService input constants - use these to use the intent service.
 */
    
    // Actions sent to the Intent
    public static final String ACTION_LOAD   = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.LOAD" ;
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.EXPAND" ;
    public static final String ACTION_SAVE   = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.SAVE" ;
    /**
     * Handled in onStartCommand, not on the worker queue, so it can act while an earlier request
     * is running.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.CANCEL" ;

    // Extras sent to the Intent by calling methods.
    public static final String MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS" ;
    /**
     * Each *_RES_ID extra names a string-array resource used by EXPAND; when absent the id is 0.
     */
    public static final String FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID" ;
    public static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID" ;
    public static final String TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID" ;
	public static final String TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";	
	/**
	 * If true, EXPAND saves the expanded playlist to the request's FILENAME.
	 */
	public static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING" ;
    
/*
 * Implementation
 */
    
    // an IntentService needs a constructor that takes no arguments
    public
    Radio48654_PlaylistManager() {
        // IntentService gives this name to its worker thread.
        super( "Radio48654_PlaylistManager"	);
    }

    // the current playlist is shared as a static field so that other classes can access it
    static Playlist getCurrentPlaylist() 
    { return currentPlaylist ; }

    /**
     * Gives back a playlist only after an uncancelled, unfailed load that passes the age check,
     * else null. If the loader cancels or fails without throwing, the caller's LOADING status is
     * left in place.
     */
    private
    Playlist loadPlaylist( String filename, long max_age_millisecs ) {

        Playlist playlist = null ;
        
        loader = new PlaylistStorage() ;

        if ( loader != null ) {

        	try {
	        	// Read before load, so age counts from the start of the request, not the end of
	        	// reading.
	        	long now = System.currentTimeMillis() ;
	
	            loader.load( this, filename ) ;
                
	            if ( ! loader.isCancelled() && ! loader.isFailed() ) {
	            	long age = now - loader.timestamp ;
                
	                // With a positive max age, files that are too old or dated in the future are
	                // rejected; zero or less skips the check. For the default 86,400,000 and an
	                // age of 100,000,000, the status becomes STALE and null returns.
	                if ( max_age_millisecs > 0 && ( age < 0 || age > max_age_millisecs ) ) {
                    
	                    setStatus( PlaylistStatus.STALE ) ;
                    
	                }
	                else {
	                    playlist = loader.getPlaylist( this ) ;
                    
	                    setStatus( PlaylistStatus.FRESH ) ;
                    
	                }
	            }

            }
        	
        	catch ( FileNotFoundException fnfe ) {
                // Listed before IOException, its superclass, so a missing file reports NOT_FOUND;
                // Java refuses the opposite order.
                setStatus( PlaylistStatus.NOT_FOUND ) ;
            }
        	
        	catch ( IOException ioe ) {

        		// The caller sees this failure only as the ERROR_LOADING status.
        		ioe.printStackTrace() ;

                setStatus( PlaylistStatus.ERROR_LOADING ) ;

            }

        }

        return playlist ;

    }
    
    // a shared preferences file stores the current status of the Playlist manager...
    private static final String PREFS_NAME     = "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager" ;
    /**
     * Has to match PREF_NAME, the key setStatus writes; both hold "STATUS".
     */
    private static final String PREFS_KEY_NAME = "STATUS" ;
    
    /**
     * Static so any component with a ContextWrapper can query the service; gives UNKNOWN when
     * nothing is stored, and valueOf throws IllegalArgumentException for text that is not a
     * PlaylistStatus name.
     */
    static
    PlaylistStatus readStatus( ContextWrapper wrapper ) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN ;
        
        SharedPreferences prefs = wrapper.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE ) ;
        
        if ( prefs != null && prefs.contains( PREFS_KEY_NAME ) ) {

        	status = PlaylistStatus.valueOf( prefs.getString( PREFS_KEY_NAME,
                                                              PlaylistStatus.UNKNOWN.name()
                                                              )
    	                                     ) ;
        
        }
        
        return status ;

    }
    
    static
    void setCurrentPlaylist( Playlist playlist ) {
    	// Other classes can set the playlist that later EXPAND or SAVE requests use.
    	currentPlaylist = playlist ; 
    }

    // Saves the playlist to the given file and broadcasts the result.
    private void
    savePlaylist( Playlist playlist, String filename ) {

        // sanity check
        if ( playlist == null || filename == null || "".equals( filename ) ) {

            // A null filename still goes to broadcastError, which then leaves out the FILENAME
            // extra.
            setStatus( PlaylistStatus.ERROR_SAVING ) ;

            broadcastError( filename, null ) ;

            return ;

        }

        // Repeated because EXPAND arrives here with status EXPANDED; while the status is SAVING,
        // onDestroy does not stop the loader.
        setStatus( PlaylistStatus.SAVING ) ;
        
        // Replacing loader lets a CANCEL reach this save rather than an earlier load.
        loader = new PlaylistStorage( playlist ) ;

        if ( loader == null ) {
            return ;
        }

        try {

            loader.save( this, filename ) ;

            // Stored before broadcasting, so isSaving is already false for receivers.
            setStatus( PlaylistStatus.SAVED ) ;

            Intent intent = new Intent() ;

            intent.setAction( PLAYLIST_SAVED ) ;

            intent.addCategory( Intent.CATEGORY_DEFAULT ) ;

            intent.putExtra( FILENAME, filename ) ;

            sendBroadcast( intent ) ;

            // Skips the error reporting below, which only an IOException reaches.
            return ;

        }

        catch ( IOException e ) {
            e.printStackTrace() ;
        }

        setStatus( PlaylistStatus.ERROR_SAVING ) ;

        broadcastError( filename, null ) ;

    }


    /**
     * readStatus finds values only while this key equals PREFS_KEY_NAME.
     */
    private static final String PREF_NAME = "STATUS" ;

    /**
     * Sets the field first, then the PREFS_NAME file read by the static queries.
     */
    private void setStatus( PlaylistStatus status ) {
        
        this.status = status ;

        SharedPreferences prefs = getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE ) ;

        if ( prefs != null ) {

            SharedPreferences.Editor editor = prefs.edit() ;

            if ( editor != null ) {

                editor.putString( PREF_NAME, status.name() ) ;

                // commit writes synchronously, so the value is stored before the worker continues.
                editor.commit() ;

            }

        }
        
    }

    /**
     * Broadcast an error that includes the filename that the error is for
     * and the playlistID of the playlist that has become or now is erroneous.
     *
     * @param f Filename, if appropriate (indicates desire to save/load from file)
     * @param p Playlist ID, if appropriate (indicates which playlist error occurred at)
     */
    private void broadcastError( String f, String p ) {
        // STATUS comes from the field, so setStatus must run first; every caller here does so.
        Intent intent = new Intent() ;

        intent.setAction( PLAYLIST_ERROR ) ;

        intent.addCategory( Intent.CATEGORY_DEFAULT ) ;

        intent.putExtra( STATUS, status.name() ) ;

        if ( f != null ) {
            intent.putExtra( FILENAME, f ) ;
        }

        if ( p != null ) {
            intent.putExtra( PLAYLIST_ID, p ) ;
        }

        sendBroadcast( intent ) ;

    }
/*
 * Use any of these to ask the IntentService which task it is working on.
 */

    static
    boolean isExpanding( ContextWrapper wrapper ) {
        // True only while EXPANDING.
        return ( readStatus( wrapper ) == PlaylistStatus.EXPANDING ) ;
    }

    static
    boolean isLoading( ContextWrapper wrapper ) {
        PlaylistStatus s = readStatus( wrapper ) ;
        // EXPANDING is also treated as loading.
        return ( s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING ) ;
    }

    // Will return true if saving, or if expanding
    static
    boolean isSaving( ContextWrapper wrapper ) {
        
    	PlaylistStatus s = readStatus( wrapper ) ;
        
    	return ( s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING ) ;
    
    }
    
    @Override
    public void
    onCreate() {
        super.onCreate() ;
    }

    /**
     * Called when the service stops, including after stopSelf from a CANCEL.
     */
    @Override
    public void
    onDestroy() {

        // cancel any task still in progress; a save is left to finish
        if ( status != PlaylistStatus.SAVING && loader != null ) {
            if ( loader.isPending() || loader.isRunning() ) {
                // Changes the task's state field directly, matching onStartCommand.
                loader.state = TaskState.CANCELLED ;
            }
        }

        if ( expander != null ) {
            if ( expander.isPending() || expander.isRunning() ) {
                expander.cancel() ;
            }
        }

        super.onDestroy() ;

    }

    /**
     * Runs on the worker thread one intent at a time in arrival order, so each request sees the
     * currentPlaylist left by the one before.
     */
    @Override
    protected void
    onHandleIntent( Intent intent ) {

        if ( intent != null ) {

            String action = intent.getAction() ;

            if ( ACTION_LOAD.equals( action ) ) {

                // Stored first so isLoading is true throughout the load.
                setStatus( PlaylistStatus.LOADING ) ;
                
                String filename = intent.getStringExtra( FILENAME ) ;
                
                // 24 * 60 * 60 * 1000 = 86,400,000 fits in int; int math past roughly 24 days
                // would overflow before becoming long.
                long max_age_millisecs = 24 * 60 * 60 * 1000 ; // default to a one-day max age
                
                // Zero or less from the caller turns off the age check in loadPlaylist.
                max_age_millisecs = intent.getLongExtra( MAX_AGE_MILLISECS, max_age_millisecs ) ;
                
                if ( filename != null && ! "".equals( filename ) ) {

                    Playlist playlist = loadPlaylist( filename, max_age_millisecs ) ;

                    // Cancellation takes priority over a loaded playlist, so currentPlaylist stays
                    // as it was.
                    if ( cancelled
                         || ( loader != null && loader.isCancelled() )
                         || ( expander != null && expander.isCancelled() ) ) {

                        // cancelled: report it and do not publish the playlist
                        setStatus( PlaylistStatus.CANCELLED_LOADING ) ;
                        
                        broadcastError( filename, null ) ;
                    
                    }

                    else if ( playlist != null ) {

                        if ( playlist != null ) {
                            Intent i = new Intent() ;
    
                            i.setAction( PLAYLIST_LOADED ) ;
    
                            i.addCategory( Intent.CATEGORY_DEFAULT ) ;
    
                            // Set before broadcasting so receivers calling getCurrentPlaylist get
                            // this playlist.
                            currentPlaylist = playlist ;
    
                            i.putExtra( FILENAME, filename ) ;
    
                            sendBroadcast( i ) ;
    
                        }

                    }

                    else {

                        // Reached for STALE, NOT_FOUND and ERROR_LOADING, for FRESH when
                        // getPlaylist gave null, and for LOADING when the loader failed without
                        // throwing.
                        Intent i = new Intent() ;

                        i.setAction( PLAYLIST_NOT_LOADED ) ;

                        i.addCategory( Intent.CATEGORY_DEFAULT ) ;

                        i.putExtra( STATUS, status.name() ) ;

                        i.putExtra( FILENAME, filename ) ;

                        sendBroadcast( i ) ;

                    }

                }

                else {

                    // FILENAME was missing or empty.
                    setStatus( PlaylistStatus.ERROR_LOADING ) ;

                    broadcastError( filename, null ) ;

                }

            }

// --------------------------------------------------------------------------

            else if ( ACTION_EXPAND.equals( action ) ) {
                // Stored first so isExpanding, isLoading and isSaving report true while expanding.
                setStatus( PlaylistStatus.EXPANDING ) ;

                Playlist playlist = Radio48654_PlaylistManager.currentPlaylist ;

                // No current playlist means no id to send, so both extras are omitted.
                if ( playlist == null ) {
                    setStatus( PlaylistStatus.ERROR_EXPANDING ) ;
                    broadcastError( null, null ) ;
                    return ;

                }

                // Kept so later error broadcasts can name the playlist once playlist has been set
                // to null.
                String playlistid = playlist.getId() ;

                Intent inputIntent = intent ;
                // Now, extract the input data encoded into the Intent.

                int default_resource = 0 ;

                int files_res_id = default_resource ;

                // Without the extra the id is 0, and getStringArray(0) throws
                // Resources.NotFoundException on the worker thread.
                files_res_id = inputIntent.getIntExtra( FILES_RES_ID, files_res_id ) ;

                int titles_res_id = default_resource ;

                titles_res_id = inputIntent.getIntExtra( TITLES_RES_ID, titles_res_id ) ;

                int descriptions_res_id = default_resource ;

                descriptions_res_id = inputIntent.getIntExtra( DESCRIPTIONS_RES_ID, descriptions_res_id ) ;

                int track_types_res_id = default_resource ;

                track_types_res_id = inputIntent.getIntExtra( TRACK_TYPES_RES_ID, track_types_res_id ) ;

                String filename = inputIntent.getStringExtra( FILENAME ) ;

                boolean save_after_expanding = false ;

                // A null FILENAME passes too, so the flag is read and savePlaylist reports
                // ERROR_SAVING later.
                if ( ! "".equals( filename ) ) {
                    save_after_expanding = inputIntent.getBooleanExtra( SAVE_AFTER_EXPANDING, save_after_expanding ) ;
                }

                // Now that the Intent's data has been read,
                // perform the channel expansion step.

                if ( cancelled ) {

                    // cancelled before starting: do not expand the playlist
                    playlist = null ;

                    // Sees only a CANCEL received before this point; later ones show up through
                    // expander.isCancelled below.
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING ) ;

                    broadcastError( null, playlistid ) ;
                    return ;

                }
                else if ( playlist != null ) {
                    Resources resources = getResources() ;
                    if ( resources != null ) {
                        // The builder takes the current id and name, then the description, image
                        // URL, current index and tracks, before addTracks.
                        expander = new PlaylistBuilder( playlist.getId(), playlist.getName() ) ;
                        if ( expander != null ) {
                            // All four arrays are read before building begins.
                            String[] files = resources.getStringArray( files_res_id ) ;
                            String[] titles = resources.getStringArray( titles_res_id ) ;
                            String[] descriptions = resources.getStringArray( descriptions_res_id ) ;
                            String[] track_types = resources.getStringArray( track_types_res_id ) ;
                            playlist = expander.setDescription( playlist.getDescription() )
                                               .setImageUrl( playlist.getImageUrl() )
                                               .setCurrentIndex( playlist.getCurrentIndex() )
                                               .setTracks( playlist.getTracks() )
                                               .addTracks( files, titles, descriptions, track_types )
                                               .build() ;
                        }
                        else {
                            playlist = null ;
                        }
                    }
                    else {
                        playlist = null ;
                    }
                }

                // Tested after build, so a cancel during expansion drops the result and
                // currentPlaylist is unchanged.
                if ( expander != null && expander.isCancelled() ) {

                    setStatus( PlaylistStatus.CANCELLED_EXPANDING ) ;

                    broadcastError( null, playlistid ) ;

                }

                else if ( playlist != null ) {

                    setStatus( PlaylistStatus.EXPANDED ) ;

                    if ( playlist != null ) {
                        Intent i = new Intent() ;

                        i.setAction( PLAYLIST_EXPANDED ) ;

                        i.addCategory( Intent.CATEGORY_DEFAULT ) ;

                        Radio48654_PlaylistManager.currentPlaylist = playlist ;

                        i.putExtra( PLAYLIST_ID, playlist.getId() ) ;

                        sendBroadcast( i ) ;
                    }

                    // Happens after the EXPANDED broadcast; savePlaylist sets SAVING, then SAVED
                    // or ERROR_SAVING.
                    if ( save_after_expanding ) {
                        savePlaylist( playlist, filename ) ;
                    }
                }
                else {
                    // Reached if resources or the builder were missing, or build gave null.
                    setStatus( PlaylistStatus.ERROR_EXPANDING ) ;
                    broadcastError( null, playlistid ) ;
                }

            }

// --------------------------------------------------------------------------

            else if ( ACTION_SAVE.equals( action ) ) {

                // Set here, and again inside savePlaylist after its checks.
                setStatus( PlaylistStatus.SAVING ) ;

                String filename = intent.getStringExtra( FILENAME ) ;
                
                // Saves the current value of currentPlaylist, which an earlier queued LOAD or
                // EXPAND may have set.
                savePlaylist( Radio48654_PlaylistManager.currentPlaylist, filename ) ;

            }

// --------------------------------------------------------------------------

            else if ( ACTION_CANCEL.equals( action ) ) {
                // handled in onStartCommand
            }

        }

    }

	/**
	 * Called on the main thread for each arriving intent before queuing, so CANCEL acts without
	 * waiting behind the running request.
	 */
	@Override
    public int onStartCommand( Intent intent, int flags, int startId ) {

        if ( intent != null ) {
            String action = intent.getAction() ;
            if ( ACTION_CANCEL.equals( action ) ) {

        		cancelled = true ;

        		if ( loader != null ) {
        			loader.state = TaskState.CANCELLED ;
        		}

        		if ( expander != null ) {
        			expander.cancel() ;
        		}
	    		
	    		// Asks for the service to stop, leading to onDestroy; queued requests may then not
	    		// run.
	    		stopSelf() ;
	
	    }

        }

        // The intent is still queued, CANCEL included, and onHandleIntent ignores it.
        return super.onStartCommand( intent, flags, startId ) ;

    }

}
