/*
 * Runs playlist load, expand and save jobs sent as intents, one at a time on the IntentService
 * worker thread, and reports each outcome by broadcast. The working playlist lives in a static
 * field: LOAD and EXPAND replace it on success, and EXPAND and SAVE start from it, so a playlist
 * must be loaded or set before those run. Every state change goes through setStatus, which also
 * persists the status name so the static query helpers can read it from any context. A CANCEL
 * intent acts in onStartCommand on the main thread, flagging and cancelling the storage and
 * builder tasks the worker may be using.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48641_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives a service instance and is shared with callers through getPlaylist and
	 * setPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last storage task created for a load or save; volatile because onStartCommand and onDestroy
	 * mark it cancelled from the main thread while the worker uses it.
	 */
	private volatile PlaylistStorage store;
	/**
	 * Builder of the latest expansion, kept so a cancel from the main thread can stop it
	 * mid-build.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and never reset in this class; LOAD and EXPAND check it before
	 * reporting success.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, read when filling broadcasts; other components read the
	 * persisted copy through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio48641_PlaylistManager() {
		super("Radio48641_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only if the load was neither cancelled nor failed and its
	 * timestamp is within maxAge, else null. The reason stays in status: FRESH, STALE, NOT_FOUND,
	 * ERROR_LOADING, or unchanged if the store reports cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedPlaylist = null;
		if ( (store = new PlaylistStorage()) != null ) {
			try {
				// Read before loading, so the time spent reading does not count toward the age.
				long now = System.currentTimeMillis();	
				store.load( this, filename );
				if ( !store.isCancelled() && !store.isFailed() ) {
					long age = now - store.timestamp;
					// A maxAge of zero or less disables the check. With the default 86,400,000 ms,
					// a file stamped 2 hours ago (age 7,200,000) is fresh, one stamped 25 hours
					// ago is stale, and a future timestamp gives a negative age, also stale.
					if ( maxAge <= 0 || (age >= 0 && age <= maxAge) ) { // playlist not stale?
						loadedPlaylist = store.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					} else {
						setStatus( PlaylistStatus.STALE );
					}
				}
			} catch ( FileNotFoundException e ) {
				// Caught ahead of IOException because FileNotFoundException is its subclass and
				// gets its own status.
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN until setStatus has written once; valueOf works because setStatus stores
	 * name().
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager", 0);
		if ( prefs != null && prefs.contains("STATUS") ) {
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		return status;
	}

	static void setPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	 
	/**
	 * Any of a null playlist, a null or empty name, or an IOException falls through to
	 * ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist toBeSaved, String filename) {
		if ( toBeSaved != null && filename != null && !"".equals(filename)  ) {
			setStatus( PlaylistStatus.SAVING );
			if ( (store = new PlaylistStorage(toBeSaved)) != null ) {
				try {
					store.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					// This return keeps a successful save away from the error reporting below.
					return;
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * commit writes synchronously, so the persisted status is current before the job moves on or
	 * broadcasts.
	 */
	private void setStatus( PlaylistStatus newStatus ) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager", 0);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra tells receivers which step failed or was cancelled, so callers set the
	 * status first.
	 */
	private void broadcastError( String filename, String playlistId ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name() );
		if ( filename != null ) {
			broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename );
		}
        if ( playlistId != null ) {
        	broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
		sendBroadcast(broadcast);
	}

	/**
	 * These helpers read the persisted status, so they need no reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return ( getStatus(ctx) == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
    public void onDestroy() {
    	// A pending or running load is cancelled on destroy, but a store used while status is
    	// SAVING is left to finish its write.
    	if ( status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning() ) ) { // never cancel a save
    		store.state = TaskState.CANCELLED;
    	}
        if ( expander != null && (expander.isPending() || expander.isRunning()) ) {
        	expander.cancel();
        }
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		// LOAD keeps status LOADING during the read and ends with PLAYLIST_LOADED,
		// PLAYLIST_NOT_LOADED, or an ERROR broadcast.
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.action.LOAD".equals(action) ) {
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// Default maximum age is one day: 24*3600*1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*3600*1000);
				if ( filename != null && !"".equals(filename) ) {
					final Playlist loadedPlaylist = loadPlaylist( filename, maxAge );
					// Checked after the load returns, so a cancel arriving mid-read discards the
					// result.
					if ( !cancelled && (store == null || !store.isCancelled() ) && (expander == null || !expander.isCancelled()) ) {
						if ( loadedPlaylist != null ) {
							if ( loadedPlaylist != null ) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedPlaylist;
								broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename );
								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND,
							// telling receivers why nothing loaded.
							broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name() );
							broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename );
							sendBroadcast(broadcast);
						}
					} else {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null);
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			} else if ( "com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.action.EXPAND".equals(action)	) {
				// EXPAND appends tracks from four string-array resources, named by id in the
				// intent, to a copy of the current playlist and can save the result.
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist
					basePlaylist = currentPlaylist,
					expandedPlaylist;
				if ( basePlaylist != null ) {
					final String baseId = basePlaylist.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0),
					          titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0),
					          descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
					          trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					// Saving needs the SAVE_AFTER_EXPANDING flag and a name other than the empty
					// string; savePlaylist separately turns a null name into ERROR_SAVING.
					final boolean save = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if ( cancelled ) {
						expandedPlaylist = null;
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( (String)null, basePlaylist.getId() );
						return;
					} else if ( basePlaylist != null ) {
						Resources res = getResources();
						if ( res != null ) {
							if ( (expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName())) != null ) {
								final String[]
									files = res.getStringArray(filesResId),
								    titles = res.getStringArray(titlesResId),
								    descriptions = res.getStringArray(descriptionsResId),
								    trackTypes = res.getStringArray(trackTypesResId);
								// Built under the base playlist's id and name, copying its
								// description, tracks, settings and metadata before appending the
								// resource tracks.
								expandedPlaylist = expander
									.setDescription(basePlaylist.getDescription())
									.setTracks( basePlaylist.getTracks() )
									.setSettings( basePlaylist.getSettings() )
									.setMetadata( basePlaylist.getMetadata() )
									.addTracks( files, titles, descriptions, trackTypes )
									.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// A cancelled builder overrides any result it returned, so a cancelled
					// expansion never replaces the shared playlist.
					if ( expander != null && expander.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( (String)null, baseId );
					} else if ( expandedPlaylist != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						if ( expandedPlaylist != null ) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast, so receivers calling getPlaylist see
							// the expanded playlist.
							currentPlaylist = expandedPlaylist;
					        broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );
							sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, moving status on to SAVING, then
						// SAVED or ERROR_SAVING.
						if ( save ) {
							savePlaylist( expandedPlaylist, saveFilename );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( (String)null, baseId );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( (String)null, (String)null );
				}
			} else if ( "com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.action.SAVE".equals(action) ) {
				// SAVE writes the currently shared playlist under the FILENAME extra.
				setStatus( PlaylistStatus.SAVING );
				savePlaylist( currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME") );
			} else if ( "com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.action.CANCEL".equals(action) ) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
	 * while a long job is still running. The CANCEL intent is still passed on, and onHandleIntent
	 * ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ( intent != null )  {
            if ( "com.mivorio.dev315366.app311032.Radio48641.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
	    		cancelled = true;
				if ( store != null ) {
					store.state = TaskState.CANCELLED;
				}
	        	if ( expander != null ) {
	        		expander.cancel();
	        	}
	    		stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
