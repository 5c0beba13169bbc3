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
 * Manages loading, expanding and saving of playlists on a background thread.
 * <p>A playlist is loaded from internal storage and becomes the current playlist.</p>
 * <p>The current playlist can be expanded with tracks taken from string array resources.
 * A broadcast is sent when the playlist is expanded (or when an error is encountered).</p>
 * <p>The current playlist can be saved to internal storage. A broadcast is sent
 * when the playlist is saved (or when an error is encountered).</p>
 * <p>The last status is kept in shared preferences so that clients can query it.</p>
 */

public class Radio48632_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and read by other code through the static accessors; a LOAD or
	 * EXPAND that succeeds replaces it, and a failed one leaves it unchanged.
	 */
	private static Playlist currentPlaylist = null;
	
	// kept as fields so that onDestroy and a cancel request can stop running work
	private volatile PlaylistStorage storage = null;
	private volatile PlaylistBuilder expander = null;
	
	/**
	 * Mirrors the last value written by setStatus, so broadcastError and onDestroy can read it
	 * without going back to shared preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL in onStartCommand, which runs on the main thread while onHandleIntent
	 * runs on the worker thread; volatile makes the write visible there. Once set, it is never
	 * cleared for the life of this instance.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Creates the service with the name of its worker thread
	 */
	public Radio48632_PlaylistManager() {
		super("Radio48632_PlaylistManager");
	}
	
	/**
	 * 
	 * @return the current play list
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a play list from internal storage
	 */
private Playlist loadPlaylist(String storageFile, long maxAgeMilliSeconds) {
		
	Playlist newPlaylist = null;
			
		// kept in a field so that a cancel request can stop the loading
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				long currMilliSecs = System.currentTimeMillis();
				storage.load(this, storageFile);
				// A cancelled or failed load that throws nothing leaves the status at LOADING and
				// returns null.
				if (!storage.isCancelled() && !storage.isFailed()) {
					// The clock is read before load, so the time the load takes does not count
					// toward the age.
					long age = currMilliSecs - storage.timestamp;
					// A max age of zero or less turns the age check off. A negative age means the
					// stored timestamp lies in the future, and that is treated as stale too. With
					// the default of 86400000 ms, a file saved 90000000 ms ago is STALE and gives
					// no playlist.
					if (maxAgeMilliSeconds > 0 && (age < 0 || age > maxAgeMilliSeconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						newPlaylist = storage.getPlaylist(Radio48632_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// no playlist stored yet
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		
		return newPlaylist;
	}

	/**
	 * Returns UNKNOWN until a status has been written. valueOf throws if the stored string names
	 * no PlaylistStatus constant.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager", Context
						.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
		currentPlaylist = newCurrentPlaylist;
	}
	
	/**
	 * Saves a play list to internal storage
	 */
	private void savePlaylist(Playlist toSave, String storageFile) {
		if (toSave == null || storageFile == null || "".equals(storageFile)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(storageFile, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// kept in a field so that a cancel request can stop the saving
			storage = new PlaylistStorage(toSave);
			if (storage == null) {
				return;  // avoids "may be null" warnings
			}
			try {
				storage.save(Radio48632_PlaylistManager.this, storageFile);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", storageFile);
				sendBroadcast(i);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(storageFile, null);
			}
		}
	}
	
	/**
	 * Sets the current status
	 * @param newStatus
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so a client calling getSavedStatus after a
				// broadcast sees the status it was sent with.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error has occurred
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(i);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getSavedStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = getSavedStatus(context);
		boolean result = (savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING);
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = getSavedStatus(context);
		boolean result = (savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING);
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// stop loading if in the middle; a save is allowed to finish
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		
		// stop expanding if in the middle
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}	
	
	/**
	 * Handles intent passed in startService.
	 * <p>On receiving an intent, this IntentService does the work of loading, expanding or saving the playlist
	 *  on a background thread and broadcasts the result.</p>
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.LOAD".equals(action)) {
				// Load playlist on a background thread
				setStatus(PlaylistStatus.LOADING);
				Playlist newPlaylist = null;
				String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (playlistFilename == null || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);					
				} else {
					// actually load the playlist
					newPlaylist = loadPlaylist(playlistFilename, maxAgeMillis);
					
					// only publish result if not cancelled
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (newPlaylist != null){
						// Broadcast that Internal Service finished loading the Playlist
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist becomes current only once the cancel checks have
							// passed, and only just before the broadcast goes out.
							Radio48632_PlaylistManager.currentPlaylist = newPlaylist;
							i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", playlistFilename);
							sendBroadcast(i);
						}
						
					} else {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING as set by
						// loadPlaylist, or LOADING if the load stopped without an exception.
						i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", playlistFilename);
						sendBroadcast(i);
					}
				} 
			} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand current playlist on a background thread
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				Playlist bcastForPlaylist = null;
				Playlist currentPlaylist = Radio48632_PlaylistManager.currentPlaylist;
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);	
				} else {
					String bcastForPlaylistId = currentPlaylist.getId();
					// Zero is not a valid resource id, so a missing extra makes getStringArray
					// throw Resources.NotFoundException, and nothing here catches it.
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, but savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean doSave = !"".equals(playlistFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// actually expand the playlist
					if (cancelled) {
						bcastForPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						android.content.res.Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions  = res.getStringArray(descriptionsResId);
								String[] trackTypes  = res.getStringArray(trackTypesResId);
								// create a new playlist that is a copy of the first with the expanded list of tracks added
								newPlaylist =
										expander
											.setDescription(currentPlaylist.getDescription())
											.setSettings(currentPlaylist.getSettings())
											.setTracks(currentPlaylist.getTracks())
											.setOptions(currentPlaylist.getOptions())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
							}
						}
					}
						
					// only publish result if not cancelled
					if ((expander!= null) && expander.isCancelled()) {
						bcastForPlaylist = null;	
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, bcastForPlaylistId);
					} else if (newPlaylist != null){
						// Broadcast that Internal Service has finished expanding the Playlist
						bcastForPlaylist = newPlaylist;
						setStatus(PlaylistStatus.EXPANDED);
						if (bcastForPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							Radio48632_PlaylistManager.currentPlaylist = bcastForPlaylist;
							i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", bcastForPlaylist.getId());
							sendBroadcast(i);
						}
						// save the expanded playlist if requested
						if (doSave) {
							// This runs only after the EXPANDED broadcast, so clients hear about
							// the expansion even if the save then fails.
							savePlaylist(newPlaylist, playlistFilename);
						}
					} else {
						bcastForPlaylist = null;
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, bcastForPlaylistId);
					}
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.SAVE".equals(action)) {
				// Save current playlist on a background thread
				setStatus(PlaylistStatus.SAVING);
				String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				savePlaylist(Radio48632_PlaylistManager.currentPlaylist, playlistFilename);
			} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
		}
	}
    
	/**
	 * Overridden to set the cancelled flag if appropriate
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This is handled here on the main thread because onHandleIntent would only see CANCEL
		// after the queued work ahead of it had run.
		if (intent != null && "com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) storage.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			// stopSelf leads to onDestroy, which cancels again unless a save is in progress.
			stopSelf();
		}
		
    	return super.onStartCommand(intent, flags, startId);
    }
}
