/*
 * Serves playlist requests queued to this IntentService: loading a stored playlist if it is recent
 * enough, expanding the current playlist with tracks from string-array resources, and saving it.
 * Each request is handled one at a time on the worker thread. Results travel as broadcasts whose
 * actions carry this class's Radio48624 prefix. The loaded or expanded playlist goes into a static
 * field that other code reads through getCurrentPlaylist. Progress is persisted as a
 * PlaylistStatus in private preferences so the static query helpers work without an instance.
 * CANCEL is acted on in onStartCommand, ahead of the queue.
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

public class Radio48624_PlaylistManager extends IntentService {
	/**
	 * Mirrors the status last persisted by setStatus. Error and NOT_LOADED broadcasts copy it, so
	 * it is set before they are sent. It is volatile because the main thread and the worker both
	 * touch it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the task of the current or most recent load or save, so cancellation from
	 * onStartCommand or onDestroy can reach it across threads.
	 */
	private volatile PlaylistStorage playlistFile;
	/**
	 * Left set after an expansion finishes. A LOAD handled later by this instance therefore counts
	 * an earlier cancelled builder as cancellation.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Becomes true only through a CANCEL intent and is not cleared here, so each later LOAD and
	 * EXPAND on this instance reports cancellation. SAVE ignores it.
	 */
	private volatile boolean cancelled;
	/**
	 * Process-wide and independent of any service instance. LOAD and EXPAND overwrite it; EXPAND
	 * and SAVE consume it.
	 */
	private static Playlist currentPlaylist;

	public Radio48624_PlaylistManager() {
		super("Radio48624_PlaylistManager");
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Yields a playlist only when the storage ends neither cancelled nor failed and the file is
	 * young enough. Otherwise it yields null and leaves STALE, NOT_FOUND or ERROR_LOADING as the
	 * status. If the storage fails or is cancelled without an exception, the status stays as it
	 * was.
	 */
	private Playlist loadPlaylist(String filename, long validityPeriod) {
		Playlist playlist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				long t = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long elapsedTime = t - playlistFile.timestamp;
					// If validityPeriod is not positive, any age is accepted. A stored timestamp
					// in the future gives a negative age and is stale. Example: period 3,600,000
					// ms, file written 1,800,000 ms ago; the age is within the period, so the
					// playlist is read and the status becomes FRESH.
					if (validityPeriod > 0 && (elapsedTime < 0 || elapsedTime > validityPeriod)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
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
	 * Reads the status that setStatus committed to this class's own preferences file, or UNKNOWN
	 * before any has been written. The stored text must match a PlaylistStatus constant name for
	 * valueOf to accept it.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * Success ends in SAVED and a PLAYLIST_SAVED broadcast naming the file. Missing input (null
	 * playlist, null or empty filename) or an IOException ends in ERROR_SAVING plus an error
	 * broadcast. The new storage task replaces playlistFile, and onDestroy will not cancel it
	 * while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * The field and the preference are updated together. commit is synchronous, so a readStatus
	 * call made after this returns already sees the change.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	/**
	 * Takes its STATUS extra from the field, so it must follow the matching setStatus. Filename
	 * and playlist id are attached only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	/**
	 * Each of these queries checks the committed preference, not this instance, so it answers
	 * correctly from any component.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// Leaves a save task untouched: while the status is SAVING, playlistFile is the save and
		// is not flagged. Only a pending or running load is flagged as cancelled.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			// cancel a running playlist load
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// cancel a running playlist expansion
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Marks LOADING before touching storage. The maximum age defaults to 24 * 60 * 60 *
			// 1000 = 86,400,000 ms when the extra is missing.
			if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				long validityPeriod = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					// the playlist is only returned if it is not older than the maximum age
					Playlist playlist = loadPlaylist(filename, validityPeriod);
					// Checked even after a successful read. Any CANCEL that landed meanwhile, on
					// the flag, the storage task or a leftover builder, turns the outcome into
					// CANCELLED_LOADING.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							//now this is a fresh playlist
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sendBroadcast so that receivers fetching the
								// current playlist get this one.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Reports why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
							// LOADING if the storage failed quietly.
							broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Reached with a null or empty filename; storage is not consulted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Callers must pass all four string-array IDs, since each is handed to
					// getStringArray. Missing extras read as 0.
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int tracktypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
					// Only an empty filename blocks saving. With FILENAME missing and
					// SAVE_AFTER_EXPANDING true, the save is attempted and ends in ERROR_SAVING,
					// and the error broadcast has no filename.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL processed before this point stops the expansion early and leaves
					// expander as it was.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);	// no filename here
						return;
					} else {
						if(null != playlist) {
							Resources resources = getResources();
							if(null != resources) {
								expander = playlist != null ? new PlaylistBuilder(playlist.getId(), playlist.getName()) : null;
								if(null != expander) {
									String[] trackFiles = resources.getStringArray(filesResId);
									String[] trackTitles = resources.getStringArray(titlesResId);
									String[] trackDescriptions = resources.getStringArray(descrResId);
									String[] trackTypes = resources.getStringArray(tracktypesResId);
									// Copies the current playlist's fields into a new builder and
									// passes the resource arrays to addTracks. currentPlaylist
									// stays unchanged unless the result passes the checks that
									// follow.
									expandedPlaylist = expander.setDescription(playlist.getDescription()).setCategory(playlist.getCategory()).setTracks(playlist.getTracks()).setImageUrl(playlist.getImageUrl()).addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancellation raised during the build overrides the built result. No result
					// and no cancellation gives ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);	// no filename here
					} else if (expandedPlaylist != null) {
						//now this is an expanded playlist
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so a receiver reading the current playlist
							// gets the expanded one.
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast, so pollers then see SAVING followed
						// by SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);	// no filename here
					}
				} else {
					// No current playlist exists yet, so neither a filename nor a playlist id can
					// be reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);	// no filename and no playlistId here
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.SAVE".equals(action)) {
				// Writes the last published playlist. With none published, savePlaylist ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			} else if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent) {
			String action = intent.getAction();
			// Runs on the main thread at delivery time, not in queue order, so the cancel reaches
			// a load or expansion the worker is running right now.
			if("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.CANCEL".equals(action)) {
				// cancel all operations and stop this IntentService
				cancelled = true;
				if(null != playlistFile) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if(null != expander) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Passing the intent on queues it, and onHandleIntent treats CANCEL as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
