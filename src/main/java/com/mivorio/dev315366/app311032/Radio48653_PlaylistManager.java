/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast. LOAD reads a stored playlist through
 * PlaylistStorage, rejects it when it is too old, and publishes it in the static currentPlaylist.
 * EXPAND rebuilds that playlist with PlaylistBuilder, adding tracks from string-array resources,
 * and can then save it. SAVE writes currentPlaylist to a file. Each step records a PlaylistStatus
 * in a field and in a private shared preferences file, which the static readStatus and is* queries
 * read. CANCEL is acted on in onStartCommand, before the queue reaches it.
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

public class Radio48653_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives any one service instance and is what getCurrentPlaylist returns; LOAD
	 * and EXPAND replace it only on success, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null ;
    /**
     * Latest step of this instance; setStatus keeps it equal to the shared preferences copy, and
     * error and NOT_LOADED broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN ;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile; nothing in this class sets it back to false.
     */
    private volatile boolean cancelled ;
    /**
     * Task for the latest load or save; loadPlaylist and savePlaylist each replace it, and CANCEL
     * and onDestroy stop it by setting its state.
     */
    private volatile PlaylistStorage loader ;
    /**
     * Builder for the latest expansion, kept so CANCEL and onDestroy can call cancel() on it while
     * it runs.
     */
    private volatile PlaylistBuilder expander ;

/*
 * IntentService output constants - use these to parse output broadcasts
 */
    
    // Actions broadcast by the IntentService
    public static final String PLAYLIST_LOADED     = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_LOADED" ;
    /**
     * Sent when a load yields no playlist; its STATUS extra gives the reason, such as STALE,
     * NOT_FOUND or ERROR_LOADING.
     */
    public static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" ;
    public static final String PLAYLIST_EXPANDED   = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_EXPANDED" ;
    public static final String PLAYLIST_SAVED      = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_SAVED" ;
    /**
     * Carries STATUS and, when known, FILENAME or PLAYLIST_ID; the status is whatever setStatus
     * stored last.
     */
    public static final String PLAYLIST_ERROR      = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.ERROR" ;

    // Extras added by the IntentService
    public static final String STATUS      = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS" ;
    /**
     * Used both ways: read from LOAD, EXPAND and SAVE requests, and put on LOADED, NOT_LOADED,
     * SAVED and error broadcasts.
     */
    public static final String FILENAME    = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME" ;
    public static final String PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID" ;
    
/*
 * IntentService input constants - use these to use the intent service.
 */
    
    // Actions sent to the Intent
    public static final String ACTION_LOAD   = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.LOAD" ;
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.EXPAND" ;
    public static final String ACTION_SAVE   = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.SAVE" ;
    /**
     * Acted on in onStartCommand rather than on the worker queue, so it takes effect while an
     * earlier request is still running.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.CANCEL" ;

    // Extras sent to the Intent by calling methods.
    public static final String MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS" ;
    /**
     * Each *_RES_ID extra holds the id of a string-array resource read during EXPAND; a missing
     * extra gives 0.
     */
    public static final String FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID" ;
    public static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID" ;
    public static final String TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID" ;
	public static final String TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";	
	/**
	 * When true, EXPAND passes the expanded playlist to savePlaylist with the request's FILENAME.
	 */
	public static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING" ;
    
/*
 * Implementation
 */
    
    // an IntentService needs a constructor that takes no arguments
    public
    Radio48653_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super( "Radio48653_PlaylistManager"	);
    }

    // the current playlist is shared as a static field so that other classes can access it
    static Playlist getCurrentPlaylist() 
    { return currentPlaylist ; }

    /**
     * Returns the playlist only when the load is neither cancelled nor failed and passes the age
     * check; otherwise returns null. A cancelled or failed load that throws nothing leaves the
     * caller's LOADING status unchanged.
     */
    private
    Playlist loadPlaylist( String filename, long max_age_millisecs ) {

        Playlist playlist = null ;
        
        loader = new PlaylistStorage() ;

        if ( loader != null ) {

        	try {
	        	// Taken before load, so the age is measured from when the request began, not from
	        	// when reading ended.
	        	long now = System.currentTimeMillis() ;
	
	            loader.load( this, filename ) ;
                
	            if ( ! loader.isCancelled() && ! loader.isFailed() ) {
	            	long age = now - loader.timestamp ;
                
	                // A positive max age rejects files that are too old or timestamped in the
	                // future; zero or less turns the check off. With the one-day default of
	                // 86,400,000, an age of 90,000,000 fails, so the status becomes STALE and null
	                // is returned.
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
                // Caught before IOException, its superclass, so a missing file reports NOT_FOUND;
                // Java rejects the two catch blocks in the reverse order.
                setStatus( PlaylistStatus.NOT_FOUND ) ;
            }
        	
        	catch ( IOException ioe ) {

        		// The caller learns of the failure only through the ERROR_LOADING status.
        		ioe.printStackTrace() ;

                setStatus( PlaylistStatus.ERROR_LOADING ) ;

            }

        }

        return playlist ;

    }
    
    // a shared preferences file stores the current status of the Playlist manager...
    private static final String PREFS_NAME     = "com.mivorio.dev315366.app311032.Radio48653.PlaylistManager" ;
    /**
     * Must name the same key that setStatus writes through PREF_NAME; both are "STATUS".
     */
    private static final String PREFS_KEY_NAME = "STATUS" ;
    
    /**
     * Static so any component holding a ContextWrapper can ask what the service is doing; returns
     * UNKNOWN when nothing is stored, and valueOf throws IllegalArgumentException if the stored
     * text is not a PlaylistStatus name.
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
    	// Lets other classes install the playlist that a later EXPAND or SAVE will use.
    	currentPlaylist = playlist ; 
    }

    // Saves the playlist to the given file and broadcasts the result.
    private void
    savePlaylist( Playlist playlist, String filename ) {

        // sanity check
        if ( playlist == null || filename == null || "".equals( filename ) ) {

            // A null filename is still passed on, and broadcastError then adds no FILENAME extra.
            setStatus( PlaylistStatus.ERROR_SAVING ) ;

            broadcastError( filename, null ) ;

            return ;

        }

        // Set again because EXPAND calls this while the status is EXPANDED; onDestroy leaves the
        // loader alone while the status is SAVING.
        setStatus( PlaylistStatus.SAVING ) ;
        
        // Replaces loader, so a CANCEL now reaches this save task instead of an earlier load.
        loader = new PlaylistStorage( playlist ) ;

        if ( loader == null ) {
            return ;
        }

        try {

            loader.save( this, filename ) ;

            // Stored before the broadcast, so receivers calling isSaving see false.
            setStatus( PlaylistStatus.SAVED ) ;

            Intent intent = new Intent() ;

            intent.setAction( PLAYLIST_SAVED ) ;

            intent.addCategory( Intent.CATEGORY_DEFAULT ) ;

            intent.putExtra( FILENAME, filename ) ;

            sendBroadcast( intent ) ;

            // Keeps the success path away from the error reporting below, which runs only after an
            // IOException.
            return ;

        }

        catch ( IOException e ) {
            e.printStackTrace() ;
        }

        setStatus( PlaylistStatus.ERROR_SAVING ) ;

        broadcastError( filename, null ) ;

    }


    /**
     * readStatus finds values only while this key matches PREFS_KEY_NAME.
     */
    private static final String PREF_NAME = "STATUS" ;

    /**
     * The field is set first, then the PREFS_NAME file that static readers use.
     */
    private void setStatus( PlaylistStatus status ) {
        
        this.status = status ;

        SharedPreferences prefs = getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE ) ;

        if ( prefs != null ) {

            SharedPreferences.Editor editor = prefs.edit() ;

            if ( editor != null ) {

                editor.putString( PREF_NAME, status.name() ) ;

                // commit writes synchronously, so the value is stored before the worker moves on.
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
        // STATUS is read from the field, so callers must call setStatus first; each caller in this
        // class does.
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
        // True only during EXPANDING.
        return ( readStatus( wrapper ) == PlaylistStatus.EXPANDING ) ;
    }

    static
    boolean isLoading( ContextWrapper wrapper ) {
        PlaylistStatus s = readStatus( wrapper ) ;
        // EXPANDING also counts as loading.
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
     * Runs when the service stops, including after a CANCEL calls stopSelf.
     */
    @Override
    public void
    onDestroy() {

        // cancel any task still in progress; a save is left to finish
        if ( status != PlaylistStatus.SAVING && loader != null ) {
            if ( loader.isPending() || loader.isRunning() ) {
                // Sets the task's state field directly, as onStartCommand does.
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
     * Runs on the worker thread one intent at a time, in arrival order, so each request sees the
     * currentPlaylist the previous one left.
     */
    @Override
    protected void
    onHandleIntent( Intent intent ) {

        if ( intent != null ) {

            String action = intent.getAction() ;

            if ( ACTION_LOAD.equals( action ) ) {

                // Recorded first so isLoading is true for the whole load.
                setStatus( PlaylistStatus.LOADING ) ;
                
                String filename = intent.getStringExtra( FILENAME ) ;
                
                // 24 * 60 * 60 * 1000 = 86,400,000 fits in int; int math for more than about 24
                // days would overflow before widening to long.
                long max_age_millisecs = 24 * 60 * 60 * 1000 ; // default to a one-day max age
                
                // A caller value of zero or less disables the age check in loadPlaylist.
                max_age_millisecs = intent.getLongExtra( MAX_AGE_MILLISECS, max_age_millisecs ) ;
                
                if ( filename != null && ! "".equals( filename ) ) {

                    Playlist playlist = loadPlaylist( filename, max_age_millisecs ) ;

                    // Cancellation wins over a loaded playlist, so a cancelled request never
                    // replaces currentPlaylist.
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
    
                            // Published before the broadcast so a receiver calling
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist ;
    
                            i.putExtra( FILENAME, filename ) ;
    
                            sendBroadcast( i ) ;
    
                        }

                    }

                    else {

                        // Reached for STALE, NOT_FOUND and ERROR_LOADING, for FRESH when
                        // getPlaylist returned null, and for LOADING when the loader failed
                        // without throwing.
                        Intent i = new Intent() ;

                        i.setAction( PLAYLIST_NOT_LOADED ) ;

                        i.addCategory( Intent.CATEGORY_DEFAULT ) ;

                        i.putExtra( STATUS, status.name() ) ;

                        i.putExtra( FILENAME, filename ) ;

                        sendBroadcast( i ) ;

                    }

                }

                else {

                    // Reached when FILENAME is missing or empty.
                    setStatus( PlaylistStatus.ERROR_LOADING ) ;

                    broadcastError( filename, null ) ;

                }

            }

// --------------------------------------------------------------------------

            else if ( ACTION_EXPAND.equals( action ) ) {
                // Set first so isExpanding, isLoading and isSaving all report true during
                // expansion.
                setStatus( PlaylistStatus.EXPANDING ) ;

                Playlist playlist = Radio48653_PlaylistManager.currentPlaylist ;

                // With no current playlist there is no id to report, so both extras are left out.
                if ( playlist == null ) {
                    setStatus( PlaylistStatus.ERROR_EXPANDING ) ;
                    broadcastError( null, null ) ;
                    return ;

                }

                // Captured now so error broadcasts can name the playlist after playlist is cleared
                // below.
                String playlistid = playlist.getId() ;

                Intent inputIntent = intent ;
                // Now, extract the input data encoded into the Intent.

                int default_resource = 0 ;

                int files_res_id = default_resource ;

                // A missing extra leaves 0, and getStringArray(0) then throws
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

                // A null FILENAME also passes this test, so the flag is read and savePlaylist
                // later reports ERROR_SAVING.
                if ( ! "".equals( filename ) ) {
                    save_after_expanding = inputIntent.getBooleanExtra( SAVE_AFTER_EXPANDING, save_after_expanding ) ;
                }

                // Now that the Intent's data has been read,
                // perform the channel expansion step.

                if ( cancelled ) {

                    // cancelled before starting: do not expand the playlist
                    playlist = null ;

                    // Catches only a CANCEL that came before this point; a later one is caught
                    // through expander.isCancelled below.
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING ) ;

                    broadcastError( null, playlistid ) ;
                    return ;

                }
                else if ( playlist != null ) {
                    Resources resources = getResources() ;
                    if ( resources != null ) {
                        // The builder starts from the current id and name and copies the
                        // description, image URL, current index and tracks before addTracks runs.
                        expander = new PlaylistBuilder( playlist.getId(), playlist.getName() ) ;
                        if ( expander != null ) {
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

                // Checked after build, so a cancel during expansion discards the result and
                // currentPlaylist keeps its old value.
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

                        Radio48653_PlaylistManager.currentPlaylist = playlist ;

                        i.putExtra( PLAYLIST_ID, playlist.getId() ) ;

                        sendBroadcast( i ) ;
                    }

                    // Runs after the EXPANDED broadcast; savePlaylist moves the status to SAVING,
                    // then SAVED or ERROR_SAVING.
                    if ( save_after_expanding ) {
                        savePlaylist( playlist, filename ) ;
                    }
                }
                else {
                    // Reached when resources or the builder were unavailable, or build returned
                    // null.
                    setStatus( PlaylistStatus.ERROR_EXPANDING ) ;
                    broadcastError( null, playlistid ) ;
                }

            }

// --------------------------------------------------------------------------

            else if ( ACTION_SAVE.equals( action ) ) {

                // Set here and again in savePlaylist once its checks pass.
                setStatus( PlaylistStatus.SAVING ) ;

                String filename = intent.getStringExtra( FILENAME ) ;
                
                // Saves whatever currentPlaylist holds now, possibly what an earlier queued LOAD
                // or EXPAND left.
                savePlaylist( Radio48653_PlaylistManager.currentPlaylist, filename ) ;

            }

// --------------------------------------------------------------------------

            else if ( ACTION_CANCEL.equals( action ) ) {
                // handled in onStartCommand
            }

        }

    }

	/**
	 * Runs on the main thread as each intent arrives and before it is queued, so CANCEL does not
	 * wait behind the request it stops.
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
	    		
	    		// Requests the service to stop, which leads to onDestroy; requests still queued
	    		// may then go unhandled.
	    		stopSelf() ;
	
	    }

        }

        // Still queues the intent, CANCEL included, which onHandleIntent then skips.
        return super.onStartCommand( intent, flags, startId ) ;

    }

}
