/*
 * Handles load, expand and save requests arriving as intents, processing them in order on the
 * IntentService worker thread and announcing results through broadcasts. A static playlist field
 * is the shared working copy: successful LOAD and EXPAND jobs overwrite it, while EXPAND and SAVE
 * read it, so something must load or set it first. setStatus records each step both in memory and
 * in a private preferences file, which the static status helpers read. CANCEL is handled early in
 * onStartCommand on the main thread by setting a flag and cancelling the active storage and
 * builder tasks.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48642_PlaylistManager extends IntentService {
	/**
	 * Static, shared across service instances and with callers via getPlaylist and setPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Storage task of the current load or save; volatile since main-thread callbacks cancel it
	 * while the worker thread runs it.
	 */
	private volatile PlaylistStorage store;
	/**
	 * Most recent expansion builder, kept so a cancel can reach it during build.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by CANCEL and never cleared here; checked by LOAD and EXPAND before they report success.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest status for filling broadcasts; getStatus reads the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio48642_PlaylistManager() {
		super("Radio48642_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields the stored playlist only when the load ended neither cancelled nor failed and its age
	 * is within maxAge; otherwise null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or
	 * left as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedPlaylist = null;
		if ( (store = new PlaylistStorage()) != null ) {
			try {
				// Taken before the read so reading time is excluded from the age.
				long now = System.currentTimeMillis();	
				store.load( this, filename );
				if ( !store.isCancelled() && !store.isFailed() ) {
					long age = now - store.timestamp;
					// maxAge at or below zero skips the check. Under the one-day default, age
					// 3,600,000 (one hour) passes, 90,000,000 (25 hours) is stale, and a negative
					// age from a future timestamp is stale too.
					if ( maxAge <= 0 || (age >= 0 && age <= maxAge) ) { // playlist not stale?
						loadedPlaylist = store.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					} else {
						setStatus( PlaylistStatus.STALE );
					}
				}
			} catch ( FileNotFoundException e ) {
				// Must precede the IOException handler, since FileNotFoundException extends it.
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Yields UNKNOWN before any status has been stored; stored strings come from name(), so
	 * valueOf can parse them.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager", 0);
		if ( prefs != null && prefs.contains("STATUS") ) {
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		return status;
	}

	static void setPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	 
	/**
	 * A null playlist, a null or empty file name, or an IOException all end in ERROR_SAVING plus
	 * an ERROR broadcast.
	 */
	private void savePlaylist(Playlist toBeSaved, String filename) {
		if ( toBeSaved != null && filename != null && !"".equals(filename)  ) {
			setStatus( PlaylistStatus.SAVING );
			if ( (store = new PlaylistStorage(toBeSaved)) != null ) {
				try {
					store.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					// Prevents a successful save from reaching the error path below.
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
	 * commit is synchronous, so readers of the preferences see the new status before the job
	 * continues.
	 */
	private void setStatus( PlaylistStatus newStatus ) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager", 0);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reports the current status in the STATUS extra, so it must be set before calling; optional
	 * extras are added only when non-null.
	 */
	private void broadcastError( String filename, String playlistId ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.ERROR");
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
	 * Based on the persisted status, so any ContextWrapper can ask.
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
    	// Cancels an unfinished load on destroy but leaves a store alone while status is SAVING,
    	// so a write is not cut short.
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
		if ( intent != null ) {
			final String action = intent.getAction();
			// LOAD: status stays LOADING during the read; outcome is PLAYLIST_LOADED,
			// PLAYLIST_NOT_LOADED or ERROR.
			if ( "com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.LOAD".equals(action) ) {
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// One day by default: 24*3600*1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*3600*1000);
				if ( filename != null && !"".equals(filename) ) {
					final Playlist loadedPlaylist = loadPlaylist( filename, maxAge );
					// A cancel seen through the flag or either task's state after loading discards
					// whatever was read.
					if ( !cancelled && (store == null || !store.isCancelled() ) && (expander == null || !expander.isCancelled()) ) {
						if ( loadedPlaylist != null ) {
							if ( loadedPlaylist != null ) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedPlaylist;
								broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename );
								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Passes on the reason loadPlaylist recorded, for example NOT_FOUND.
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
			} else if ( "com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.EXPAND".equals(action)	) {
				// EXPAND appends tracks from four string-array resources given by id to a copy of
				// the shared playlist, then saves it if asked.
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
					// Requires the SAVE_AFTER_EXPANDING flag and a name other than "";
					// savePlaylist still rejects null.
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
								// Copies the base playlist's id, name, description, tracks,
								// settings and metadata, then appends the resource tracks.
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
					// Cancellation outranks a returned result, so a cancelled build never becomes
					// the shared playlist.
					if ( expander != null && expander.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( (String)null, baseId );
					} else if ( expandedPlaylist != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						if ( expandedPlaylist != null ) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so getPlaylist already returns the expanded
							// playlist to receivers.
							currentPlaylist = expandedPlaylist;
					        broadcast.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );
							sendBroadcast(broadcast);
						}
						// Save follows the EXPANDED broadcast, taking status through SAVING to
						// SAVED or ERROR_SAVING.
						if ( save ) {
							savePlaylist( expandedPlaylist, saveFilename );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( (String)null, baseId );
					}
				} else {
					// Without a current playlist there is neither file name nor id to report.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( (String)null, (String)null );
				}
			} else if ( "com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.SAVE".equals(action) ) {
				// Saves whatever playlist is currently shared, to the FILENAME extra.
				setStatus( PlaylistStatus.SAVING );
				savePlaylist( currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME") );
			} else if ( "com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.CANCEL".equals(action) ) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread on each intent's arrival, ahead of the queue, letting CANCEL stop a
	 * running job; the CANCEL intent is still queued and does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ( intent != null )  {
            if ( "com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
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
