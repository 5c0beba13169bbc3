/*
 * Runs playlist load, expand and save requests one at a time on a background worker, chosen by the
 * intent action, and reports each outcome as a broadcast carrying the filename, playlist id or
 * status. Every state change goes through setStatus, which keeps it in a field and in private
 * SharedPreferences, so the static getStatus and is helpers can read it from any ContextWrapper.
 * One static Playlist is shared by all requests: LOAD replaces it, EXPAND uses it as a template
 * and replaces it with the result, and SAVE writes it out. A CANCEL intent sets flags in
 * onStartCommand that a running load or expand checks.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48630_PlaylistManager extends IntentService {

	/**
	 * Action strings contain the class name, so each manager class answers only its own actions,
	 * while the EXTRA_ keys below are the same for both classes.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";	
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.ERROR";	
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read with a default of 86400000 when absent; zero or a negative value turns off the age
	 * check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";

	/**
	 * The preferences file name contains the class name, so each manager class keeps its own
	 * STATUS entry.
	 */
	public static final String PREFS = "com.mivorio.dev315366.app311032.Radio48630.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";	
	
	/**
	 * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND on this service
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Hold the task of the current or last request so that onStartCommand and onDestroy, which run
	 * on the main thread, can flag it; volatile makes the worker thread's assignments visible
	 * there.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;
	/**
	 * In-memory copy of the last status written by setStatus; the error and NOT_LOADED broadcasts
	 * report it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives a service instance and is shared with other code through
	 * getPlaylist and setPlaylist.
	 */
	private static Playlist playlist;
	
	public Radio48630_PlaylistManager() {
		super("Radio48630_PlaylistManager");
	}
	
	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Returns the playlist only when the file loads and is fresh; otherwise returns null and
	 * records the reason in the status. A failed or cancelled load that throws nothing leaves the
	 * status as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist playlist = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Taken before load, so time spent reading the file does not count toward the age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long ageInMilliseconds = now - storage.timestamp;
					// Example: maxAge 86400000 and a file stamped two days ago gives age
					// 172800000, so STALE and null is returned; a timestamp in the future gives a
					// negative age and is treated as stale too.
					if (maxAgeInMillisecs > 0 && (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so it works with no running instance and returns UNKNOWN when
	 * nothing was stored; a stored string that is not a PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setPlaylist(Playlist playlist) {
		Radio48630_PlaylistManager.playlist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips storage and falls through to ERROR_SAVING
	 * plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			// Set again here because the EXPAND path arrives with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					// The return skips the error reporting below, which is reached only on invalid
					// input or an IOException from save.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is assigned first so broadcastError sees the new value; commit writes
	 * synchronously, so the status is stored before the next step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		} 		
	}

	/**
	 * Sends the current status, so callers call setStatus first; filename and id extras are added
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers read the stored status, so a value such as LOADING stays reported until a
	 * later setStatus replaces it.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Storage is not flagged while SAVING, so a write in progress is not marked cancelled when
		// the service is destroyed.
		if(status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED; 
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel(); 
		}				
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before validation so isLoadingOrExpanding turns true at once.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // Defaults: 1 day
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist p = loadPlaylist(filename, maxAgeInMillisecs);
					// expander may still hold the builder from an earlier EXPAND on this instance,
					// so its cancelled state also ends the load.
					if (cancelled || (storage != null && storage.isCancelled()) ||
									 (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);							
					} 
					else if (p != null) {
						if(p != null) {
							Intent msg = new Intent();
							msg.setAction(BROADCAST_PLAYLIST_LOADED);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only on a successful, uncancelled
							// load.
							playlist = p;
							msg.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(msg);
						}
					}
					else {
						Intent msg = new Intent();
						msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
						// when storage failed without throwing.
						msg.putExtra(EXTRA_STATUS, status.name());
						msg.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(msg);
					}	
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so this run keeps the same template even if setPlaylist
				// changes the static field meanwhile.
				Playlist playlistToBeExpanded = playlist;
				if(playlistToBeExpanded != null) {
					String templatePlaylistId = playlistToBeExpanded.getId();
					// Missing resource ids default to 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean savePlaylist = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// Checked before building so an earlier CANCEL skips the work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.getId());							
						return;
					} 
					else if (playlistToBeExpanded != null) {
						Resources res = getResources();
						if(res != null) {
							// The new playlist keeps the template's id, name, description, modes
							// and current index; only the tracks come from the four resource
							// arrays.
							expander = new PlaylistBuilder(playlistToBeExpanded.getId(), playlistToBeExpanded.getName());
							if(expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = expander.setDescription(playlistToBeExpanded.getDescription()).setPlaylistMode(playlistToBeExpanded.getPlaylistMode()).
																						setRepeatMode(playlistToBeExpanded.getRepeatMode()).
																						setCurrentIndex(playlistToBeExpanded.getCurrentIndex()).
																						addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build because onStartCommand can cancel the builder from the
					// main thread while it runs.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylistId);							
					} 
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null) {
							Intent msg = new Intent();
							msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the template as the shared playlist, so a later SAVE writes
							// the expanded one.
							playlist = expandedPlaylist;
							msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());								
							sendBroadcast(msg);
						}
						// Saving follows the EXPANDED broadcast, so listeners get EXPANDED before
						// SAVED or an error.
						if(savePlaylist) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templatePlaylistId);
					}
				}
				else {
					// Reached when no LOAD or setPlaylist has provided a template.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set before validation; savePlaylist then overwrites it with SAVED or
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}			
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			// Asks the system to stop the service, which leads to onDestroy.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
