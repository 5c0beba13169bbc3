/*
 * Processes LOAD, EXPAND and SAVE requests in sequence on an IntentService worker. LOAD accepts a
 * stored playlist only if its age is within a limit, EXPAND rebuilds the current playlist with
 * tracks from four string-array resources and can then save it, and SAVE writes the current
 * playlist to a named file. Every outcome is sent as a broadcast, and a successful LOAD or EXPAND
 * swaps in a new static current playlist. Status is committed to this class's own preferences file
 * so static callers can read it, and CANCEL is intercepted in onStartCommand.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48618_PlaylistManager extends IntentService {
	// The "current" playlist, which represents the most relevant set of tracks to stream - should be static, so
	// that references are shared across instances
	private static Playlist currentPlaylist;
	
	// We need a reference to the playlist storage, so that we can cancel in onDestroy() - must be volatile if accessed across threads
	private volatile PlaylistStorage playlistStorage;
	/**
	 * Held so the main thread can cancel an ongoing build; it is left set after the build, so
	 * later intents on this instance still see it.
	 */
	private volatile PlaylistBuilder playlistExpander;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Only CANCEL sets this and nothing resets it, so each LOAD or EXPAND this instance handles
	 * afterwards ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Radio48618_PlaylistManager() {
		super("Radio48618_PlaylistManager");
	}
	
	// Package-level, to allow access from other classes in this package
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields the stored playlist only when status ends at FRESH; any other outcome yields null,
	 * with the status recording the reason.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeInMillisecs) {
		Playlist loadedPlaylist = null;
		playlistStorage = new PlaylistStorage();
		if (playlistStorage != null) {
			try {
				// Time is taken before the load, so reading the file does not add to the measured
				// age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistStorage.load(this, fileName);
				if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
					// Cancelled or failed, so don't change anything
				} else {
					long timeElapsedMillis = currentTimeMillis - playlistStorage.timestamp;
					// Zero or a negative max age skips the age check. Under the default 86,400,000
					// ms, a stamp 3,600,000 ms old is FRESH and a stamp 90,000,000 ms old is
					// STALE. A stamp later than now yields a negative age and is also STALE.
					if (maxAgeInMillisecs <= 0L) {
						loadedPlaylist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else if (timeElapsedMillis >= 0L && timeElapsedMillis <= maxAgeInMillisecs) {
						loadedPlaylist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This must come ahead of the IOException catch, since FileNotFoundException
				// extends IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
        return loadedPlaylist;
	}
	
	/**
	 * Gives the committed status, or UNKNOWN when nothing is stored yet. valueOf throws if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			// Get the status from preferences, if available - this is to allow calling source to query it with an instance that differs to that which saved the status
			if (sharedPreferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	// Package-level, to allow access from other classes in this package
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a missing or empty file name, skips the write and ends at ERROR_SAVING;
	 * an IOException from save does the same.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		//	Save the current playlist to a file
		boolean saved = false;
		if (playlist == null || fileName == null || "".equals(fileName)) {
			saved = false;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Overwrites the field, so CANCEL and onDestroy target this save.
			playlistStorage = new PlaylistStorage(playlist);
			if (playlistStorage == null) {
				return;
			}
			try {
				playlistStorage.save(this, fileName);
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			Intent playlistSavedIntent = new Intent();
			playlistSavedIntent.setAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			playlistSavedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(playlistSavedIntent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			// Save to preferences, so the status can be read from other instances
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("STATUS", status.name());
				// commit is synchronous, so whoever handles the next broadcast and calls getStatus
				// reads the updated value.
				sharedPreferencesEditor.commit();
			}
		}
	}
	
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the field's current value, so each caller sets its failure status first.
		errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING is treated as loading here and as saving in isSaving, since an EXPAND may
		// finish with a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An ongoing save is allowed to complete; only a load or a build is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStorage != null) {
				if (playlistStorage.isPending() || playlistStorage.isRunning()) {
					playlistStorage.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time, so LOAD, EXPAND and SAVE never run
	 * concurrently within an instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// The default is 86,400,000 ms, one day, computed in int range before widening to
				// long.
				long maxAgeInMillisecs = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeInMillisecs);
					// Cancellation takes priority over what the load produced, so a CANCEL during
					// the read still yields CANCELLED_LOADING. A builder remaining from a previous
					// EXPAND also triggers this branch.
					if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so getCurrentPlaylist already returns it
							// when receivers run.
							currentPlaylist = loadedPlaylist;
							playlistLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
				        	sendBroadcast(playlistLoadedIntent);
						}
					} else {
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS reflects what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
						// or LOADING when the storage failed without an exception.
						playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
			        	sendBroadcast(playlistNotLoadedIntent);
					}
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// A local reference, so a setCurrentPlaylist from another thread cannot change the
				// source during the build.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.getId();
					// A missing id defaults to 0, which getStringArray cannot resolve, so all four
					// ids are required.
					int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null name is not equal to the empty string, so the flag is still read, and
					// the later save then ends at ERROR_SAVING.
					if (!"".equals(fileName)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist == null) {
						// Don't do anything here
					} else {
						Resources resources = getResources();
						if (resources == null) {
							// Don't do anything here
						} else {
							// Assigned before building so CANCEL or onDestroy can reach it during
							// the build.
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName()); 
							if (playlistExpander == null) {
								// Don't do anything here
							} else {
								String[] arrayOfFiles = resources.getStringArray(filesResourceId);
								String[] arrayOfTitles = resources.getStringArray(titlesResourceId);
								String[] arrayOfDescriptions = resources.getStringArray(descriptionsResourceId);
								String[] arrayOfTrackTypes = resources.getStringArray(trackTypesResourceId);
								// Copies id, name, description, link, image URL and options from
								// the current playlist; only the tracks come from the resources.
								expandedPlaylist = playlistExpander
										.setDescription(playlist.getDescription())
										.setLink(playlist.getLink())
										.setImageUrl(playlist.getImageUrl())
										.setOptions(playlist.getOptions())
										.addTracks(arrayOfFiles, arrayOfTitles, arrayOfDescriptions, arrayOfTrackTypes)
										.build();
							}
						}
					}
					// Cancellation during the build overrides its result; otherwise a null build
					// is ERROR_EXPANDING.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expandedPlaylist != null) {
								Intent playlistExpandedIntent = new Intent();
								playlistExpandedIntent.setAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								playlistExpandedIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
					        	sendBroadcast(playlistExpandedIntent);
							}
							
							// Happens after the EXPANDED broadcast and moves status on to SAVING,
							// then to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, fileName);
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If there is no current playlist or no FILENAME extra, savePlaylist ends at
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Runs on the main thread for each incoming intent before it is queued, which lets CANCEL
	 * reach work already running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel requests are handled here, as onHandleIntent() only runs after the current work is done
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (playlistStorage != null) {
					// Unlike onDestroy, this cancels the storage even while a save runs.
					playlistStorage.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is still handed to super and queued; the matching onHandleIntent branch does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
