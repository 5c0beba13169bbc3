/*
 * Runs load, expand and save requests for one shared playlist on the IntentService worker thread,
 * one queued intent at a time, and reports each outcome as a broadcast. onHandleIntent dispatches
 * on the intent action. Load and save go through a PlaylistStorage task and expand goes through a
 * PlaylistBuilder, both kept in fields so that onStartCommand and onDestroy, which run on the main
 * thread, can cancel them. Each step records a PlaylistStatus in a field and in a private
 * preferences file, so other components can query progress through the static helpers without
 * holding the service. The loaded or expanded playlist lives in a static field that outlives the
 * service instance.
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

/**
 * A service for loading, saving, and expanding a Playlist. 
 */

public class Radio48615_PlaylistManager extends IntentService {

	/**
	 * Name of the private preferences file that holds the last status; loadStatus and setStatus
	 * must use the same name for queries to see updates.
	 */
	private static final String PREFERENCES_FILE = "com.mivorio.dev315366.app311032.Radio48615.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
    /**
     * Static, so the playlist survives the service stopping between intents; it is the seed for
     * EXPAND and the source for SAVE.
     */
    private static Playlist currentPlaylist;
	/**
	 * volatile because these fields are written on the worker thread in onHandleIntent and read or
	 * cancelled on the main thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStorage storage; 
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it after loading and
     * before expanding.
     */
    private volatile boolean cancelled;

	public Radio48615_PlaylistManager() {
		super("Radio48615_PlaylistManager");
	}
	
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	Radio48615_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Reads the persisted status rather than the instance field, so it works from any component
     * with a context, even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = loadStatus(context);
    	return ( 	status == PlaylistStatus.LOADING || 
    				status == PlaylistStatus.EXPANDING ) ;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = loadStatus(context);
    	return ( 	status == PlaylistStatus.SAVING || 
    				status == PlaylistStatus.EXPANDING ) ;
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf needs the stored text to be a
     * constant name, which holds while setStatus is the only writer of the key.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
        		Radio48615_PlaylistManager.PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
	        status = PlaylistStatus.valueOf(
	    			preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())
	    	); 
        }
    	return status;
    }
	
    @Override
    public void onCreate() {
    	super.onCreate();
    }

    @Override
    public void onDestroy() {
		// A storage task is marked cancelled only when the status is not SAVING, so a pending or
		// running save is left alone while a load is stopped.
		if ( 	status != PlaylistStatus.SAVING	&& 
				storage != null					&& 
				(storage.isPending() || storage.isRunning())		) {
			storage.state = TaskState.CANCELLED;
		}
		// The builder is cancelled whenever it is pending or running, whatever the status.
		if ( expander != null && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel(); 
		}
		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
			final String action = intent.getAction();
			if ( 	"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.LOAD"
															.equals(action)) {
    			// The status is persisted before the extras are read, so isLoadingOrExpanding
    			// reports true for the whole load.
    			setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day; loadPlaylist treats zero or a negative value
				// as no age limit.
				long maxAgeMillis = intent.getLongExtra(
    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    					86400000L );
    			// A null or empty filename skips storage entirely and reports ERROR_LOADING.
    			if (filename != null && ! "".equals(filename)) {
	    			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	    			// Checked after the load returns, because a CANCEL during the load only sets
	    			// the flag and marks the task. A cancelled load reports CANCELLED_LOADING even
	    			// if a playlist came back.
	    			if (cancelled
	    					|| (storage != null && storage.isCancelled())
	    					|| (expander != null && expander.isCancelled())) {
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	    			}
					else if (playlist != null) {
	    				// Successfully loaded playlist from file
	            		// Update current playlist
	            		if (playlist != null) {
			    			Intent intentNotFound = new Intent();
			    			intentNotFound.setAction(
			    				"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    			intentNotFound.addCategory(Intent.CATEGORY_DEFAULT);
			    			// The shared playlist is replaced before the broadcast is sent, so
			    			// receivers that call getCurrentPlaylist see the new one.
			    			setCurrentPlaylist(playlist);
			    			intentNotFound.putExtra(
			    				"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", 
			    				filename);
			    			sendBroadcast(intentNotFound);
	            		}
					}
	    			else {
		    			// The status extra tells receivers why no playlist came back: STALE,
		    			// NOT_FOUND or ERROR_LOADING from loadPlaylist, or still LOADING if
		    			// storage reported failure without throwing.
		    			Intent intentNotFound = new Intent();
		    			intentNotFound.setAction(
		    				"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    			intentNotFound.addCategory(Intent.CATEGORY_DEFAULT);
		    			intentNotFound.putExtra(
		    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS",
		    					status.name());
		    			intentNotFound.putExtra(
		    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", 
		    					filename);
		    			sendBroadcast(intentNotFound);
	    			}    				
    			} else {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			}
    		}
			else if ( "com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.EXPAND"
															.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
				// EXPAND builds on whatever playlist is currently set; if there is none, it
				// reports ERROR_EXPANDING with neither a filename nor an id.
				Playlist seedPlaylist = currentPlaylist;
    			if (seedPlaylist != null) {
    				final String seedPlaylistId = seedPlaylist.getId();
					// Each id defaults to 0 when its extra is absent; getStringArray needs every
					// id to name a string-array resource.
					int filesResourceId = intent.getIntExtra(
	    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 
	    					0);
					int titlesResourceId = intent.getIntExtra(
	    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 
	    					0);
					int descriptionsResourceId = intent.getIntExtra(
	    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
	    					0);
					int trackTypesResourceId = intent.getIntExtra(
	    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
	    					0);
    				final String filename = intent.getStringExtra(
	    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename still passes this test;
					// savePlaylist later rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = 
							! "".equals(filename) &&
	    					intent.getBooleanExtra(
	    						"com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
								false
							);
	    			Playlist expandedPlaylist = null;
	    			// A CANCEL that arrived before expansion began stops here, before any builder
	    			// is created.
	    			if (cancelled) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError((String) null, seedPlaylist.getId());
	    				return;
	    			} else if (seedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
	    		            // The builder is stored in the field before building, so a CANCEL
	    		            // during the build can reach it through expander.cancel().
	    		            expander = new PlaylistBuilder(
	    		            							seedPlaylist.getId(), 
	    		            							seedPlaylist.getName() );
		            		if (expander != null) {
								String[] filePaths = resources
										.getStringArray(filesResourceId);
								String[] trackTitles = resources
										.getStringArray(titlesResourceId);
								String[] trackDescriptions = resources
										.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResourceId);
			                    // The result keeps the seed's id, name, description, tracks,
			                    // category and metadata, then appends the tracks read from the
			                    // four resource arrays.
			                    expandedPlaylist = expander
			                    		.setDescription(seedPlaylist.getDescription())
			                    		.setTracks(seedPlaylist.getTracks())
			                    		.setCategory(seedPlaylist.getCategory())
			                    		.setMetadata(seedPlaylist.getMetadata())
			                    		.addTracks(filePaths, 
			                    			trackTitles,
			                            	trackDescriptions, 
			                            	trackTypes)
			                    		.build();
		            		}
						}
	    			}
    				// A cancel during the build is reported even if build returned a playlist;
    				// that result is discarded and the shared playlist stays the seed.
    				if (expander != null && expander.isCancelled()) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError((String) null, seedPlaylistId);
    				}
    				else if (expandedPlaylist != null) {
	        			setStatus(PlaylistStatus.EXPANDED);
			    		if (expandedPlaylist != null) {
			    			Intent intentSuccess = new Intent();
			    			intentSuccess.setAction(
			    				"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							intentSuccess.putExtra(
				    				"com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", 
				    				expandedPlaylist.getId());
							sendBroadcast(intentSuccess);
			    		}
			    		// Saving follows the EXPANDED broadcast, so receivers can see EXPANDED
			    		// before the file is written; the save outcome arrives as a separate SAVED
			    		// or ERROR broadcast.
			    		if (saveAfterExpanding) {
			    			savePlaylist(expandedPlaylist, filename);
			    		}
    				} 
    				else {
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError((String) null, seedPlaylistId);
    				}
    			} 
    			else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError((String) null, (String) null);
    			}
    		}
			else if ( 	"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.SAVE"
															.equals(action) ) {
    			// SAVE writes whatever playlist is current when this intent is handled, which can
    			// be the result of an EXPAND queued ahead of it.
    			setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(
    					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
    		}
			else if ( 	"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.CANCEL"
														.equals(action) ) {
				// Cancellation is handled in onStartCommand
			}
    	}
	}    

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
			// effect while an earlier intent is still being handled instead of waiting its turn.
			if ( 	"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.CANCEL"
														.equals(action) ) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf asks the system to stop the service, which leads to onDestroy
				// cancelling any task still pending or running.
				this.stopSelf();
			}			
		}
        // Every intent, CANCEL included, is still passed on and queued for onHandleIntent, where
        // CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
	}

    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// A new storage task for each load replaces the field, so cancellation targets the task
		// for the current load.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not count
				// toward the file's age.
				long timeNowMillis = System.currentTimeMillis();
				storage.load(this, filename);
				if ( ! storage.isCancelled() && ! storage.isFailed() ) {
					long fileAgeMillis = timeNowMillis - storage.timestamp;
					// Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms ago, the
					// age exceeds the limit, so the status is STALE and no playlist is returned. A
					// timestamp in the future gives a negative age and is also STALE.
					if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis) ) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
				// must stay ahead of the IOException catch, since FileNotFoundException is its
				// subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist, an empty or null filename, or an IOException all fall through to
    	// ERROR_SAVING and an ERROR broadcast; only a completed save returns early.
    	if (playlist != null) {
    		if (filename != null && ! "".equals(filename)) {
    			// SAVING is set before the task exists, so onDestroy leaves this save running.
    			setStatus(PlaylistStatus.SAVING);
				storage = new PlaylistStorage(playlist);
				if (storage != null) {
		        	try {
						storage.save(this, filename);
			    		setStatus(PlaylistStatus.SAVED);

			    		// Broadcast success event
			            Intent intent = new Intent();
			            intent.setAction(
			            	"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_SAVED");
			            intent.addCategory(Intent.CATEGORY_DEFAULT);
			            intent.putExtra(
					        "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
							filename);			    		
			            sendBroadcast(intent);
			    		// Returning here skips the error reporting below.
			    		return;
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
				}
    		}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    private void setStatus(PlaylistStatus status) {
    	// The field is set first so broadcastError reads the new value. commit writes
    	// synchronously, so loadStatus in another component sees the value as soon as this
    	// returns.
    	this.status = status;
    	String statusName = status.name(); 
    	
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, 
        														Context.MODE_PRIVATE);
        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	if (editor != null) {
        		editor.putString(PREF_STATUS, statusName);
        		editor.commit();
        	}
        }
	}
    /**
     * The status extra carries the current status name, for example CANCELLED_LOADING or
     * ERROR_SAVING; the filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
				"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
		        "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS",
		        status.name());
		if (filename != null) {
			intent.putExtra(
			        "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
			    		filename);
		}
		if (playlistId != null) {
			intent.putExtra(
			        "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID",
			    		playlistId);
		}
		sendBroadcast(intent);    	
    }
}
