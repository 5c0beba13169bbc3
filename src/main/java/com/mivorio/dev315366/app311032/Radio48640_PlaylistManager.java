/*
 * Performs loading, expanding and saving of a playlist as queued jobs on a single worker thread,
 * using its own preference file and action strings. LOAD reads a stored playlist and rejects it
 * when too old, EXPAND rebuilds the current playlist from string-array resources given by id in
 * the intent, and SAVE writes the current playlist to a named file. Results go out as broadcasts,
 * and each status change is persisted so the static query methods can report progress from any
 * context. The active playlist sits in a static field. A CANCEL intent is intercepted on the main
 * thread and flags the running job through volatile fields.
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

public class Radio48640_PlaylistManager extends IntentService {

	/**
	 * Shared across instances; changes only after a successful load or expansion, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, so it is volatile;
	 * after it is set, the LOAD and EXPAND branches of this instance take their cancelled path.
	 */
	private volatile boolean cancelled;

	/**
	 * Storage task of the latest load or save, held so a cancel request or onDestroy can mark it
	 * cancelled mid-run.
	 */
	private volatile PlaylistStorage playlistFile;

	/**
	 * Builder of the latest expansion, held so it can be cancelled from another thread.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Mirrors the last status given to setStatus and supplies the status extra of error and
	 * not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio48640_PlaylistManager() {
		// This name is given to the worker thread.
		super("Radio48640_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields the stored playlist, or null if the file is missing, reading throws, the copy is too
	 * old, or the task ends cancelled or failed; the first three set their own status, while a
	 * silent cancel or failure keeps the caller's LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// Captured before the read, so load time does not add to the age.
				long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// With the default maxAge of 86,400,000 ms and a timestamp saved 90,000,000 ms
					// ago, age is greater than maxAge and the result is STALE with no playlist; a
					// future timestamp makes age negative and is also STALE.
					long age = currentTime - playlistFile.timestamp;
					// A non-positive maximum age means the stored playlist never goes stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException extends IOException, so it must come first to be reported
				// with its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Uses the same preference file and key as setStatus and returns UNKNOWN when no status is
	 * stored; since values are written with name(), valueOf restores the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev315366.app311032.Radio48640.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio48640_PlaylistManager.currentPlaylist = playlist;
	}
	/**
	 * Saves the playlist and broadcasts PLAYLIST_SAVED with the filename; a null playlist, a null
	 * or empty filename, or an IOException leads instead to ERROR_SAVING and an error broadcast
	 * with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Needed here as well as in the SAVE action because expansion with saving also calls
			// this method.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent I = new Intent();
				I.setAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_SAVED");
				I.addCategory(Intent.CATEGORY_DEFAULT);
				I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);		
				sendBroadcast(I);
				// This return keeps a successful save from reaching the error status below.
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the field, then stores the name with commit, a synchronous write, so readStatus called
	 * right after returns the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app311032.Radio48640.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}


	/**
	 * Uses the status field, so setStatus must be called first for the broadcast to carry the
	 * right status; filename and playlist id are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent I = new Intent();
		I.setAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.ERROR");
		I.addCategory(Intent.CATEGORY_DEFAULT);
		I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(I);
	}
	
	/**
	 * Reads the persisted status, as the two queries below do, so it works without a reference to
	 * the running service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		isLoadingOrExpanding = (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		isSavingOrExpanding = (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
		return isSavingOrExpanding;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels unfinished work on teardown; a storage task is not touched while the status is
	 * SAVING, so a save in progress is not marked cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null 
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	
	/**
	 * Handles each queued intent in turn on the worker thread by its action string; a null intent
	 * or an unknown action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.LOAD".equals(action)) {
				// Set before validation, so isLoadingOrExpanding is true for the whole job,
				// including one that fails for lack of a filename.
				setStatus(PlaylistStatus.LOADING);
				final String filename = 
						intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// Without the extra the limit is 24*60*60*1000 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra(
						"com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				if (filename != null && ! "".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked once the load returns, so a cancel arriving during the read
					// overrides the status loadPlaylist set with CANCELLED_LOADING.
					if (cancelled || 
							(playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent I = new Intent();
								I.setAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_LOADED");
								I.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sending, so receivers that call
								// getCurrentPlaylist get the newly loaded playlist.
								currentPlaylist = playlist;
								I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);		
								sendBroadcast(I);
							}
						} else {
							// The status extra explains the failure: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the storage task failed without an
							// exception.
							Intent I = new Intent();
							I.setAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							I.addCategory(Intent.CATEGORY_DEFAULT);
							I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());		
							I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);		
							sendBroadcast(I);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local once, so a concurrent setCurrentPlaylist cannot swap the
				// playlist mid-job.
				Playlist toBeExpanded = currentPlaylist;
				if (toBeExpanded != null) {
					final String playlistId = toBeExpanded.getId();
					Playlist expandedPlaylist = null;
					// These ids select the string-array resources passed together to addTracks;
					// each falls back to 0 when its extra is missing.
					final int filesId = intent.getIntExtra(
							"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra(
							"com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesId = intent
					.getIntExtra(
							"com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String filename = 
							intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so saving is tried and
					// savePlaylist reports ERROR_SAVING; only an empty filename disables saving.
					final boolean saveAfterExpanding = !"".equals(filename) 
					&& intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel received before this point stops the job before any builder exists.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toBeExpanded.getId());
						return;
					} else if (toBeExpanded != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Id, name, description, modes and current index come from the source
							// playlist; only the tracks come from the resources.
							expander = new PlaylistBuilder(
									toBeExpanded.getId(), toBeExpanded.getName());
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesId);
								String[] titles = resources
										.getStringArray(titlesId);
								String[] descriptions = resources
										.getStringArray(descriptionsId);
								String[] trackTypes = 
										resources.getStringArray(trackTypesId);
								expandedPlaylist = expander
										.setDescription(toBeExpanded.getDescription())
										.setPlaylistMode(toBeExpanded.getPlaylistMode())
										.setRepeatMode(toBeExpanded.getRepeatMode())
										.setCurrentIndex(toBeExpanded.getCurrentIndex())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Tested first, so a builder cancelled while building gives
					// CANCELLED_EXPANDING even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent I = new Intent();
							I.setAction(
							"com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							I.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", 
									expandedPlaylist.getId());		
							sendBroadcast(I);
						}
						// Runs after the EXPANDED broadcast, so the status then moves through
						// SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist means no id, so the error broadcast has neither filename
					// nor playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}	
			}
			else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = 
						intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// If no current playlist is set, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
							
			} else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

    
	/**
	 * Runs on the main thread before the intent enters the queue, letting a cancel reach a job
	 * already running on the worker rather than wait behind it; the cancel intent is still queued,
	 * and onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
 		if (intent != null) {
 			final String action = intent.getAction();
 			if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.CANCEL"
 					.equals(action)) {
 				this.cancelled = true;
 				if (playlistFile != null) {
 					playlistFile.state = TaskState.CANCELLED;
 				}
 				if (expander != null) {
 					expander.cancel();
 				}
				// Stopping the service triggers onDestroy, which cancels any task still pending or
				// running.
				this.stopSelf();
 			}
 		}
		return super.onStartCommand(intent, flags, startId);
	}


}
