/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * announces each outcome as a broadcast, and keeps a single shared playlist in a static field.
 * onStartCommand sees every intent first on the main thread, so a cancel request can set the flag
 * and mark the live storage or builder cancelled while a queued job is still running.
 * onHandleIntent then dispatches on the action. Every state change goes through setStatus, which
 * updates the volatile field and commits the name to shared preferences so the static query
 * methods can read progress from any context. Expand works on whatever a prior load or
 * setCurrentPlaylist left in currentPlaylist, and it can chain into a save.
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

public class Radio48619_PlaylistManager extends IntentService {

	/**
	 * Last value passed to setStatus. broadcastError and the not-loaded broadcast copy its name
	 * into the STATUS extra, so it must be set before they are called. It is volatile because
	 * onDestroy on the main thread reads it while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Storage task of the latest load or save. savePlaylist replaces it, so a later cancel or
	 * onDestroy acts on whichever operation ran last.
	 */
	private volatile PlaylistStorage loader;
	/**
	 * Builder of the current expansion, kept in a field so onStartCommand and onDestroy on the
	 * main thread can cancel it mid-build.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a cancel intent in onStartCommand. onHandleIntent checks it after a load and
	 * before an expansion builds.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by all instances and the static accessors. A successful load or expansion replaces
	 * it, and expand and save read it as their input.
	 */
	private static Playlist currentPlaylist;




	/**
	 * Constructor
	 */
	public Radio48619_PlaylistManager() {
		super("Radio48619_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Convenience method for loading a playlist handling any errors
	 * 
	 * @param filename	name of the file to load
	 * @param maxAgeMillisecs	maximum age of data (ms)
	 * @return the loaded playlist (if not stale)
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// A new storage object for each load, held in the field so a cancel arriving meanwhile can
		// flag this load.
		loader = new PlaylistStorage();
		if (loader != null) {
			try {
				// The time is taken before the read, so the age is measured from when the request
				// started.
				long timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				// If storage reports cancellation or failure without throwing, the status stays as
				// the caller set it (LOADING) and null is returned.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long ageOfData = timeNow - loader.timestamp;
					// A maxAge of zero or less accepts any age. With the 86400000 ms default, data
					// stamped 3600000 ms before timeNow is FRESH. Data stamped 90000000 ms before,
					// or stamped after timeNow (negative age), is STALE and yields null.
					if (maxAgeMillisecs <= 0 || (ageOfData >= 0 && ageOfData <= maxAgeMillisecs )) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} 
			catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Static convenience method to get the last known status of the PlaylistManager 
	 * @param context - a ContextWrapper from which the shared preferences can be retrieved 
	 * @return the stored status
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = null;
		// Same preferences name that setStatus writes to, so this reads the value the worker
		// thread last committed.
		prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// Enum.valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(s);
			}
		}
    	return status;
	}
	
	/**
	 * Static convenience method (for use out of the runtime instance)
	 * @param thisPlaylist - the current playlist to be set
	 */
	static void setCurrentPlaylist(Playlist thisPlaylist) {
		// Lets code outside a running job seed the playlist that a later expand or save request
		// works on.
		currentPlaylist = thisPlaylist;
	}
	
	/**
	 * Convenience method for saving a playlist handling any errors.
	 * 
	 * @param playlist - a playlist object
	 * @param filename	name of the file to save
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error
		// broadcast instead of a write.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// While this storage is the loader, status is SAVING, and onDestroy deliberately
			// leaves it unflagged.
			loader = new PlaylistStorage(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast a "playlist saved" intent
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
					// Sent only after save returned without an exception, with SAVED already
					// committed.
					sendBroadcast(playlistSavedIntent);
				} 
				catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					// Broadcast the error
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// Broadcast the error
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus thisStatus) {
		status = thisStatus;
		SharedPreferences prefs = null;
		prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", thisStatus.name());
				// commit writes synchronously, so the value is stored before any broadcast that
				// follows and a receiver polling getStoredStatus sees it.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, so the caller must set the error status first. Filename and playlist id
		// are added only when non-null.
		errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);

	}
	/**
	 * @param context - a ContextWrapper from which shared preferences can be retrieved
	 * @return true if the PlaylistManager is expanding a playlist otherwise false
	 */
	static boolean isExpanding(ContextWrapper context) {
		return Radio48619_PlaylistManager.getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @param context - a ContextWrapper from which shared preferences can be retrieved
	 * @return true if the PlaylistManager is loading or expanding otherwise false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Reads preferences once, so both comparisons test the same value.
		PlaylistStatus tempStatus = Radio48619_PlaylistManager.getStoredStatus(context);
		return tempStatus == PlaylistStatus.LOADING || tempStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @param context - a ContextWrapper from which shared preferences can be retrieved
	 * @return true if the PlaylistManager is saving or expanding otherwise false
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus tempStatus = Radio48619_PlaylistManager.getStoredStatus(context);
		return tempStatus == PlaylistStatus.SAVING || tempStatus == PlaylistStatus.EXPANDING;
	}
	

    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	// While SAVING, the storage is not marked cancelled; in any other state a pending or
    	// running load is, and a running expansion is always cancelled.
    	if (status != PlaylistStatus.SAVING) {
	    	if (loader != null) {
	    		if (loader.isPending() || loader.isRunning()) {
	    			loader.state = TaskState.CANCELLED;
	    		}
	    	}
    	}
    	if (expander != null) {
    		if (expander.isPending() || expander.isRunning()) {
    			expander.cancel();
    		}
    	}
    	super.onDestroy();
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel request is handled here as soon as it arrives
		if (intent != null) {
			String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent processes intents in order
			// and would see this only after the running job ended.
			if ("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id requests a stop regardless of intents still
				// queued; onDestroy then flags any remaining loader or builder work.
				stopSelf();
			}
		}
		// The cancel intent still goes to super and is queued, which is why onHandleIntent has an
		// empty branch for it.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.LOAD";
		final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.EXPAND";
		final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.SAVE";
		final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.CANCEL";
		// Default maximum age when the intent carries no MAX_AGE_MILLISECS extra: 24 × 60 × 60 ×
		// 1000 = 86400000.
		final long TWENTY_FOUR_HOURS_IN_MILLISECS = 86400000;

		// Collect the playlist to work on
		Playlist playlist = null;
    	
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", TWENTY_FOUR_HOURS_IN_MILLISECS);
				 // A missing or empty filename fails before any storage object is created.
				 if (filename == null || "".equals(filename)) {
					 setStatus(PlaylistStatus.ERROR_LOADING);
					 broadcastError(filename, null);
				 } else {
					 playlist = loadPlaylist(filename, maxAgeMillisecs);
					 // Tested before the result, so a cancel during loading wins even if a
					 // playlist was produced.
					 if (cancelled ||
						 (loader != null && loader.isCancelled()) ||
						 (expander != null && expander.isCancelled())
						) {
						 setStatus(PlaylistStatus.CANCELLED_LOADING);
						 broadcastError(filename, null);
					 } else if (playlist != null) {
						 if (playlist != null) {
							// Broadcast a "playlist loaded" intent
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so PLAYLIST_LOADED receivers can fetch it via
							// getCurrentPlaylist.
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
					 	 }
					 } else {
						 // Broadcast a "playlist not loaded" intent
						 Intent playlistNotLoadedIntent = new Intent();
						 playlistNotLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						 playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						 
						 // Carries what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
						 // still LOADING when storage flagged failure without throwing.
						 playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
						 playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
						 sendBroadcast(playlistNotLoadedIntent);
					 }
				 }
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				String filename;
				boolean shouldSave = false;

				// With no current playlist, this ends in ERROR_EXPANDING and an error broadcast
				// carrying neither filename nor id.
				Playlist playlistToExpand = currentPlaylist;

				if (playlistToExpand != null) { 
					String playlistId = playlistToExpand.getId(); // Needs to be before playlistToExpand becomes null
					// A missing resource-id extra defaults to 0, which Resources.getStringArray
					// cannot resolve (NotFoundException), so callers must supply all four ids.
					filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false. The save
					// flag is then read, and savePlaylist rejects the null name with ERROR_SAVING.
					if (!"".equals(filename)) {
						shouldSave = intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// A cancel seen before building reports CANCELLED_EXPANDING with the id and
					// leaves currentPlaylist unchanged.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						playlistToExpand = null;
						return;
					}

					if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Id and name come from the current playlist; tracks, category,
							// description and image are copied, then the resource tracks are
							// appended.
							expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
							
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Rebuild
								playlist = expander.setTracks(playlistToExpand.getTracks())
										.setCategory(playlistToExpand.getCategory())
										.setDescription(playlistToExpand.getDescription())
										.setImageUrl(playlistToExpand.getImageUrl())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
			    	// Cancellation takes priority even when build returned a playlist, and
			    	// currentPlaylist then keeps its old value.
			    	if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
			    	} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Broadcast a "playlist expanded" intent
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers read the expanded
							// playlist.
							currentPlaylist = playlist;
							playlistExpandedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(playlistExpandedIntent);
					 	 }
			    		// Runs after the expanded broadcast, moving status from EXPANDED to
			    		// SAVING, then to SAVED or ERROR_SAVING.
			    		if (shouldSave) {
			    			savePlaylist(playlist, filename);
			    		}
			    	} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
			    	}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. A null currentPlaylist or a missing filename
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Already processed on receiving the intent in onStartCommand
			}
		}
	}
}
