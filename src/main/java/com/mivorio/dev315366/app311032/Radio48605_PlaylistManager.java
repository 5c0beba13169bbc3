/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, choosing the job
 * from the incoming intent's action and reporting each outcome as a broadcast. A loaded or
 * expanded playlist is kept in a process-wide static field, so EXPAND and SAVE need an earlier
 * LOAD or a setCurrentPlaylist call. Each status change is written to private shared preferences,
 * which lets the static status queries answer from any context. Cancellation arrives through
 * onStartCommand on the main thread, which sets a volatile flag and cancels the storage or builder
 * object the worker is using.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48605_PlaylistManager extends IntentService {
	/**
	 * Last status passed to setStatus, also reported in error and not-loaded broadcasts; volatile
	 * because the worker writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set when a CANCEL intent arrives and stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Storage task of the current load or save, kept in a field so onStartCommand and onDestroy
	 * can mark it cancelled from the main thread.
	 */
	private volatile PlaylistStorage storage;
	/**
	 * Builder of the current expand job, held here so a cancel from the main thread can reach it
	 * mid-build.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Shared by every instance in the process: a successful LOAD or EXPAND replaces it, and EXPAND
	 * and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the worker thread one queued intent at a time and dispatches on the action string; a
	 * null intent or an unmatched action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Radio48605_PlaylistManager.Actions.ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filespec = intent
						.getStringExtra(Radio48605_PlaylistManager.Extras.EXTRA_FILENAME);
				// default maximum age is one day
				final long maxAge = intent.getLongExtra(
						Radio48605_PlaylistManager.Extras.EXTRA_MAX_AGE,
						86400000L);

				// A null or empty filename never reaches storage; it becomes ERROR_LOADING, and
				// the error broadcast carries no filename when it was null.
				if (filespec != null && !"".equals(filespec)) {
					final Playlist playlist = loadPlaylist(filespec, maxAge);
					// A cancel that arrived during the load is caught here through either the
					// service flag or the task's own state, and it replaces any result with a
					// CANCELLED_LOADING error.
					if (!cancelled && (storage == null || !storage.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// Broadcast a message that our job is done
							final Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending so receivers that call getCurrentPlaylist on
							// this broadcast already see the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_FILENAME,
									filespec);
							sendBroadcast(broadcastIntent);
						} else {
							// Broadcast that the playlist could not be loaded
							final Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever loadPlaylist left, such as STALE or NOT_FOUND, so
							// receivers learn why nothing was loaded.
							broadcastIntent.putExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_STATUS,
									status.name());
							broadcastIntent.putExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_FILENAME,
									filespec);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filespec, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filespec, null);
				}
			} else if (Radio48605_PlaylistManager.Actions.ACTION_EXPAND
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// Each resource id defaults to 0 when the extra is absent; all four are looked
					// up as string arrays and handed together to addTracks.
					final int filesId = intent
							.getIntExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_FILES_RES_ID,
									0);
					final int titlesId = intent
							.getIntExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_TITLES_RES_ID,
									0);
					final int descriptionsId = intent
							.getIntExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_DESCRIPTIONS_RES_ID,
									0);
					final int trackTypesId = intent
							.getIntExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_TRACK_TYPES_RES_ID,
									0);
					final String filenameToSave = intent
							.getStringExtra(Radio48605_PlaylistManager.Extras.EXTRA_FILENAME);
					// A missing filename is null, which passes the empty-string test; savePlaylist
					// then rejects it with ERROR_SAVING.
					final boolean saveExpandedPlaylist = !"".equals(filenameToSave)
							&& intent.getBooleanExtra(
									Radio48605_PlaylistManager.Extras.EXTRA_SAVE_AFTER_EXPANDING,
									false);
					Playlist expandedPlaylist = null;
					Resources r;
					String[] files = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] trackTypes = null;

					// Checked before any resource work so a cancel that came in ahead of this job
					// skips the build.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null
							&& (r = getResources()) != null
							&& (expander = new PlaylistBuilder(
									playlist.getId(), playlist.getName()))
									 != null) {
						files = r.getStringArray(filesId);
						titles = r.getStringArray(titlesId);
						descriptions = r.getStringArray(descriptionsId);
						trackTypes = r.getStringArray(trackTypesId);

						// The condition above has already stored the new builder in the expander
						// field, so a CANCEL on the main thread can stop it. The build copies the
						// current playlist's id, name, metadata and tracks, then appends the
						// resource tracks.
						expandedPlaylist = expander
								.setDescription(playlist.getDescription())
								.setImageUrl(playlist.getImageUrl()).setLoadMode(playlist.getSource())
								.setTracks(playlist.getTracks())
								.addTracks(files, titles, descriptions, trackTypes).build();
					}
					// A cancel during the build wins over any playlist the builder returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								// First broadcast a message that our job is done
								final Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast, for the same reason as after a
								// load.
								currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra(
										Radio48605_PlaylistManager.Extras.EXTRA_PLAYLIST_ID,
										expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							// Saving comes after the EXPANDED broadcast, so receivers hear of the
							// expansion even if the save then fails.
							if (saveExpandedPlaylist) {
								savePlaylist(expandedPlaylist, filenameToSave);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (Radio48605_PlaylistManager.Actions.ACTION_SAVE
					.equals(action)) {
				// Saves the current static playlist; when none is set, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = getCurrentPlaylist();
				final String filespec = intent
						.getStringExtra(Radio48605_PlaylistManager.Extras.EXTRA_FILENAME);
				savePlaylist(playlist, filespec);
			} else if (Radio48605_PlaylistManager.Actions.ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, which lets a
	 * CANCEL reach a job still running on the worker. The cancel intent is still passed on and
	 * queued, and the worker ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Radio48605_PlaylistManager.Actions.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stops unfinished tasks when the service goes away, but leaves the storage task alone while
	 * status is SAVING so a save in progress is not cut short.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && storage != null
				&& (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the stored playlist only when the load completes and is recent enough, otherwise
	 * null with the reason left in status.
	 */
	private Playlist loadPlaylist(final String filespec, final long maxAge) {
		Playlist res = null;
		storage = new PlaylistStorage();
		if (storage == null)
			return null;
		final long now = System.currentTimeMillis();

		try {
			storage.load(this, filespec);
			// If the task ends cancelled or failed without throwing, status is left as LOADING and
			// null is returned.
			if (!storage.isCancelled() && !storage.isFailed()) {
				final long age = (now - storage.timestamp);
				// A maxAge of 0 or less turns the check off. Example: with the default 86400000 ms
				// and a file stamped 90000000 ms ago, age exceeds maxAge, giving STALE and no
				// playlist; a timestamp later than now gives a negative age and is also STALE.
				if (maxAge > 0L && (age < 0L || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					res = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException fnfex) {
			// FileNotFoundException is caught ahead of its IOException superclass so a missing
			// file gets its own NOT_FOUND status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return res;
	}

	/**
	 * Writes the playlist to the named file, then sends either a SAVED broadcast with the filename
	 * or an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filespec) {
		if (playlist == null || filespec == null || "".equals(filespec)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filespec, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the storage field so a CANCEL can mark this save cancelled, while onDestroy
		// skips it because status is SAVING.
		storage = new PlaylistStorage(playlist);
		if (storage == null)
			return;

		try {
			storage.save(this, filespec);
			setStatus(PlaylistStatus.SAVED);
			// Broadcast that it has been saved
			final Intent broadcastIntent = new Intent();
			broadcastIntent
					.setAction(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(
					Radio48605_PlaylistManager.Extras.EXTRA_FILENAME, filespec);
			sendBroadcast(broadcastIntent);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filespec, null);
		}
	}

	/**
	 * Every error broadcast carries the current status name; filename and playlist id are added
	 * only when non-null, so receivers must treat them as optional.
	 */
	private void broadcastError(final String filespec, final String playlistId) {
		// Broadcast an error
		final Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction(Radio48605_PlaylistManager.Broadcasts.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent
				.putExtra(Radio48605_PlaylistManager.Extras.EXTRA_STATUS,
						status.name());
		if (filespec != null) {
			broadcastIntent.putExtra(
					Radio48605_PlaylistManager.Extras.EXTRA_FILENAME, filespec);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					Radio48605_PlaylistManager.Extras.EXTRA_PLAYLIST_ID,
					playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Prefix for action and broadcast names; the extra keys use EXTRA_PACKAGE, which has no
	 * class-specific segment.
	 */
	private static final String PLAYLIST_MANAGER_PACKAGE = "com.mivorio.dev315366.app311032.Radio48605.PlaylistManager.";
	private static final String EXTRA_PACKAGE = "com.mivorio.dev315366.app311032.PlaylistManager.";

	static class Actions {
		static final String ACTION_LOAD = PLAYLIST_MANAGER_PACKAGE + "action.LOAD";
		static final String ACTION_EXPAND = PLAYLIST_MANAGER_PACKAGE + "action.EXPAND";
		static final String ACTION_SAVE = PLAYLIST_MANAGER_PACKAGE + "action.SAVE";
		public static final String ACTION_CANCEL = PLAYLIST_MANAGER_PACKAGE + "action.CANCEL";
	}

	static class Extras {
		static final String EXTRA_FILENAME = EXTRA_PACKAGE + "extra.FILENAME";
		public static final String EXTRA_MAX_AGE = EXTRA_PACKAGE + "extra.MAX_AGE_MILLISECS";
		public static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE + "extra.FILES_RES_ID";
		public static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE + "extra.TITLES_RES_ID";
		public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE + "extra.DESCRIPTIONS_RES_ID";
		public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE + "extra.TRACK_TYPES_RES_ID";
		public static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE + "extra.PLAYLIST_ID";
		public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE + "extra.SAVE_AFTER_EXPANDING";
		public static final String EXTRA_STATUS = EXTRA_PACKAGE + "extra.STATUS";
	}

	static class Broadcasts {
		public static final String BROADCAST_ERROR = PLAYLIST_MANAGER_PACKAGE + "broadcast.ERROR";
		static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_LOADED";
		static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_NOT_LOADED";
		static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_EXPANDED";
		static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_SAVED";
	}

	/**
	 * Preferences file holding the last status, read back by readStatus from any context in the
	 * process.
	 */
	private static final String PREFS_BUCKET = "com.mivorio.dev315366.app311032.Radio48605.PlaylistManager";
	private static final String PREFS_STATUS_NAME = "STATUS";

	/**
	 * Reads the persisted status, not the instance field, so callers need only a context and no
	 * running service instance.
	 */
	static boolean isExpanding(ContextWrapper s) {
		return readStatus(s) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper s) {
		PlaylistStatus tmp = readStatus(s);
		return tmp == PlaylistStatus.LOADING || tmp == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper s) {
		PlaylistStatus tmp = readStatus(s);
		return tmp == PlaylistStatus.SAVING || tmp == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN until a status has been stored; otherwise valueOf turns the stored name back
	 * into the constant, and setStatus only ever writes enum names.
	 */
	static PlaylistStatus readStatus(ContextWrapper s) {
		PlaylistStatus outVal = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = s.getSharedPreferences(PREFS_BUCKET,
				MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS_NAME)) {
			final String statusStr = prefs.getString(PREFS_STATUS_NAME,
					PlaylistStatus.UNKNOWN.name());
			outVal = PlaylistStatus.valueOf(statusStr);
		}
		return outVal;
	}

	/**
	 * Sets the playlist that EXPAND and SAVE work on without running a LOAD.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Updates the field, then persists the name with commit, which writes synchronously, so a
	 * readStatus after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(PREFS_BUCKET,
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS_NAME, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio48605_PlaylistManager() {
		super("Radio48605_PlaylistManager");
	}
}
