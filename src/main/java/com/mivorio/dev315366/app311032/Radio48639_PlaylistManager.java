/*
 * Runs playlist jobs one intent at a time on a worker thread. LOAD reads a stored playlist and
 * checks its age, EXPAND rebuilds the current playlist from string-array resources named in the
 * intent, and SAVE writes the current playlist to a file. Each outcome is announced by a
 * broadcast, and each state change is written to private shared preferences so the static queries
 * can report progress from any context. The loaded or expanded playlist lives in a static field
 * shared with callers of the static getter and setter. CANCEL is caught in onStartCommand on the
 * main thread and flags the running job through volatile fields.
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

public class Radio48639_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance; replaced only after a successful load or expansion, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * once set, the LOAD and EXPAND branches of this instance take their cancelled path.
	 */
	private volatile boolean cancelled;

	/**
	 * Storage task of the most recent load or save, kept so a cancel request or onDestroy can mark
	 * it cancelled while it runs.
	 */
	private volatile PlaylistStorage playlistFile;

	/**
	 * Builder of the most recent expansion, kept so another thread can cancel it.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * In-memory copy of the last status passed to setStatus; this is the value sent in error and
	 * not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio48639_PlaylistManager() {
		// The name passed to the superclass names the worker thread.
		super("Radio48639_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist, or null when the file is missing, reading throws, the stored
	 * copy is too old, or the task ends cancelled or failed; each case except that last one sets
	 * its own status, and a silent cancel or failure leaves the caller's LOADING in place.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// Taken before loading, so time spent reading is not counted in the age.
				long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// With maxAge at its default of 86,400,000 ms and a timestamp 90,000,000 ms
					// old, age exceeds maxAge and the result is STALE with no playlist; a
					// timestamp in the future gives a negative age and is STALE too.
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
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the same preference file and key that setStatus writes and returns UNKNOWN when
	 * nothing is stored yet; stored values come from enum name(), so valueOf maps them back to the
	 * same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev315366.app311032.Radio48639.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio48639_PlaylistManager.currentPlaylist = playlist;
	}
	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename; a null playlist, a null
	 * or empty filename, or an IOException ends instead in ERROR_SAVING and an error broadcast
	 * carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set here as well as by the SAVE action because the expansion path also calls this
			// method.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent I = new Intent();
				I.setAction("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_SAVED");
				I.addCategory(Intent.CATEGORY_DEFAULT);
				I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);		
				sendBroadcast(I);
				// Returning here keeps the success path from falling through to the error status
				// below.
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Updates the field first, then persists the name with commit, which writes synchronously so a
	 * readStatus call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app311032.Radio48639.PlaylistManager",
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
	 * Takes the status from the field, so callers set the status before calling this; filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent I = new Intent();
		I.setAction("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.ERROR");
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
	 * Like the two queries below, this reads the persisted status rather than the instance field,
	 * so it needs no reference to the running service.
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
	 * Cancels unfinished work when the service is torn down; a storage task is left alone while
	 * the status is SAVING, so an in-progress save is not marked cancelled.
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
	 * Runs on the worker thread for each queued intent in turn, dispatching on the action string;
	 * a null intent or an unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.LOAD".equals(action)) {
				// Set before any checks, so isLoadingOrExpanding reports true for the whole job,
				// even one that ends for lack of a filename.
				setStatus(PlaylistStatus.LOADING);
				final String filename = 
						intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// The default age limit is 24*60*60*1000 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra(
						"com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				if (filename != null && ! "".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns, so a cancel arriving during the read
					// replaces whatever status loadPlaylist set with CANCELLED_LOADING.
					if (cancelled || 
							(playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent I = new Intent();
								I.setAction("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_LOADED");
								I.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast goes out,
								// so receivers calling getCurrentPlaylist see the new one.
								currentPlaylist = playlist;
								I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);		
								sendBroadcast(I);
							}
						} else {
							// The status extra tells receivers why nothing loaded: STALE,
							// NOT_FOUND, ERROR_LOADING, or still LOADING when the storage task
							// failed without throwing.
							Intent I = new Intent();
							I.setAction("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
			else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local, so the rest of the job works on one playlist even if
				// setCurrentPlaylist is called meanwhile.
				Playlist toBeExpanded = currentPlaylist;
				if (toBeExpanded != null) {
					final String playlistId = toBeExpanded.getId();
					Playlist expandedPlaylist = null;
					// The four ids name string-array resources that are handed together to
					// addTracks; each is 0 when its extra is absent.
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
					// A missing filename is null and passes the empty-string test, so a save is
					// attempted and savePlaylist then reports ERROR_SAVING; an empty filename
					// turns saving off.
					final boolean saveAfterExpanding = !"".equals(filename) 
					&& intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel that arrived before this point ends the job before any builder is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toBeExpanded.getId());
						return;
					} else if (toBeExpanded != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder takes the id and name, then the description, modes and
							// current index of the source playlist, so only the tracks come from
							// the resources.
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
					// Checked first, so a builder cancelled during the build yields
					// CANCELLED_EXPANDING whether or not build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent I = new Intent();
							I.setAction(
							"com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							I.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							I.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", 
									expandedPlaylist.getId());		
							sendBroadcast(I);
						}
						// The save runs after the EXPANDED broadcast and moves the status on to
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is no id to report, so the error broadcast
					// carries neither extra.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}	
			}
			else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = 
						intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
							
			} else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

    
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a job already
	 * running on the worker instead of waiting behind it; the cancel intent is still passed on and
	 * queued, and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
 		if (intent != null) {
 			final String action = intent.getAction();
 			if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.CANCEL"
 					.equals(action)) {
 				this.cancelled = true;
 				if (playlistFile != null) {
 					playlistFile.state = TaskState.CANCELLED;
 				}
 				if (expander != null) {
 					expander.cancel();
 				}
				// Stopping the service leads to onDestroy, which cancels tasks that are still
				// pending or running.
				this.stopSelf();
 			}
 		}
		return super.onStartCommand(intent, flags, startId);
	}


}
