/*
 * Handles playlist load, expand and save requests in turn on the IntentService worker thread and
 * reports every outcome through a broadcast. A load reads a stored playlist through
 * PlaylistStorage and refuses one older than a maximum age. An expansion rebuilds the current
 * playlist with tracks from four string-array resources through PlaylistBuilder. A save writes the
 * current playlist back through PlaylistStorage. The resulting playlist is held in a static field
 * that later EXPAND and SAVE requests use. Each status change goes to shared preferences, where
 * the static checks read it. CANCEL is caught on the main thread in onStartCommand.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48622_PlaylistManager extends IntentService {

	// IntentService can perform, e.g. ACTION_LOAD
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.CANCEL";

	// Constants for the shared preferences
	private static final String PREF_NAME = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager";

	/**
	 * setStatus stores the status under this key as an enum name, and readStatus converts it back
	 * with valueOf, so only names from name() belong here.
	 */
	private static final String PREF_STATUS = "STATUS";

	// Constants for the extras
	public static final String EXTRA_LOAD_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_LOAD_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_EXPAND_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_EXPAND_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_EXPAND_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_EXPAND_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_EXPAND_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_EXPAND_OUTPUT_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";

	// Constants for the Intents that this service broadcasts
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * The storage task of the latest load or save; volatile since the worker thread writes it
	 * while onStartCommand and onDestroy read it on the main thread.
	 */
	private volatile PlaylistStorage playlistFile;

	private volatile PlaylistBuilder playlistExpander;

	/**
	 * Static, so the playlist survives this service instance and is shared by all requests and the
	 * static accessors; LOAD and EXPAND overwrite it only when they succeed.
	 */
	private static Playlist playlist = null;

	/**
	 * Holds the last status passed to setStatus; the error and NOT_LOADED broadcasts send its
	 * name, and onDestroy tests it before cancelling the storage task.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Only onStartCommand sets it and nothing resets it, so after one CANCEL each later LOAD or
	 * EXPAND in this instance ends with a cancelled status.
	 */
	private volatile boolean cancelled;

	public Radio48622_PlaylistManager() {
		// The superclass uses this name for the worker thread that runs onHandleIntent.
		super("Radio48622_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * A pending or running storage task is marked cancelled only when the status is not SAVING,
	 * letting an ongoing write complete; a pending or running expansion is cancelled regardless.
	 */
	@Override
	public void onDestroy() {
		// If loading or expanding, cancel it
		// If saving, don't cancel it
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = TaskState.CANCELLED;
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
	 * Uses the persisted status, not the field, so code without the service instance sees the last
	 * written state; the next two checks do the same.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gives back the stored playlist or null. When the task ends cancelled or failed, no status is
	 * set here and LOADING remains; stale, missing and unreadable files each set their own status.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMilliSecs) {
		Playlist plist = null;
		playlistFile = new PlaylistStorage();
		boolean isTemporaryError = false;
		boolean isDefinitiveError = false;
		if (playlistFile != null) {
			try {
				long nowMilliSecs = System.currentTimeMillis();
				// The clock is read before load, so the age counts from the start of the request;
				// the FileNotFoundException catch must precede the IOException catch, since Java
				// rejects a subclass caught after its superclass.
				playlistFile.load(Radio48622_PlaylistManager.this, fileName);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long ageMilliSecs = nowMilliSecs - playlistFile.timestamp;
					// Zero or a negative maximum turns the check off. At the default 86,400,000
					// ms, a file stamped 90,000,000 ms earlier is STALE, as is one stamped ahead
					// of now, whose age comes out negative.
					if (maxAgeMilliSecs > 0
							&& (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
						isDefinitiveError = true;
					} else {
						plist = playlistFile.getPlaylist(Radio48622_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					isTemporaryError = true;
				}
			} catch (FileNotFoundException e1) {
				// File not found
				setStatus(PlaylistStatus.NOT_FOUND);
				isDefinitiveError = true;
			} catch (IOException e2) {
				e2.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				isDefinitiveError = true;
			}
		}
		// Either error flag forces null, so the caller sees failure only through the null result
		// and the status.
		if (isTemporaryError || isDefinitiveError) {
			plist = null;
		}
		return plist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_LOAD_FILENAME);
				// 1000*60*60*24 gives 86,400,000 ms, one day, which fits in an int before widening
				// to long.
				long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_LOAD_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				Playlist plist = null;
				// A null or empty name is refused before loadPlaylist; a null name also means the
				// error broadcast has no file-name extra.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// Cancellation is tested after loading finishes, so a cancel during the load
					// overrides any result and the playlist is dropped.
					plist = loadPlaylist(fileName, maxAgeMilliSecs);
					// else fileName ok
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander
							.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (plist != null) {
							if (plist != null) {
								// Broadcast received when loaded and playlist
								// stored
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is updated before broadcasting, so a
								// receiver calling getPlaylist gets the loaded one.
								playlist = plist;
								broadcast.putExtra(EXTRA_LOAD_FILENAME,
										fileName);
								sendBroadcast(broadcast);
							}
						} else {
							// Playlist missing, stale or unreadable
							Intent broadcast = new Intent();
							broadcast
									.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers learn the cause from this name: STALE, NOT_FOUND,
							// ERROR_LOADING, LOADING when the storage task failed without setting
							// a status, or FRESH when getPlaylist returned null.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_LOAD_FILENAME, fileName);
							sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String fileName = "";
				Playlist plist = null;
				String currentPlaylistId = null;
				// Expansion builds on the static playlist, which a LOAD or setPlaylist must have
				// set; without it the request fails with ERROR_EXPANDING and no playlist id.
				Playlist currentPlaylist = playlist;
				if (currentPlaylist != null) {
					int filesResId = 0;
					int titlesResId = 0;
					int descriptionsResId = 0;
					int trackTypesResId = 0;
					currentPlaylistId = currentPlaylist.getId();
					// Each resource id falls back to 0, which names no resource, so the caller
					// must pass all four ids for getStringArray below to find the arrays.
					filesResId = intent.getIntExtra(
							EXTRA_EXPAND_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(
							EXTRA_EXPAND_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(
							EXTRA_EXPAND_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(
							EXTRA_EXPAND_TRACK_TYPES_RES_ID, 0);
					fileName = intent.getStringExtra(EXTRA_LOAD_FILENAME);
					boolean saveAfterExpanding = false;
					// A null file name passes this test, so a save can be requested without a
					// name; savePlaylist then refuses it with ERROR_SAVING.
					saveAfterExpanding = !"".equals(fileName)
							&& intent
							.getBooleanExtra(
									EXTRA_EXPAND_SAVE_AFTER_EXPANDING,
									false);
							// Returning here bypasses the check below, which looks only at the
							// builder's cancelled flag.
							if (cancelled) {
								setStatus(PlaylistStatus.CANCELLED_EXPANDING);
								broadcastError(null, currentPlaylist.getId());
								return;
							} else {
								// Expand current playlist
								if (currentPlaylist != null) {
									Resources resources = getResources();
									if (resources != null) {
										// The builder takes the current id and name and copies
										// description, author, image URL and source, so only the
										// tracks from the four parallel arrays are new.
										playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
										if (playlistExpander != null) {
											String[] files = resources
													.getStringArray(filesResId);
											String[] titles = resources
													.getStringArray(titlesResId);
											String[] descriptions = resources
													.getStringArray(descriptionsResId);
											String[] trackTypes = resources
													.getStringArray(trackTypesResId);
											plist = playlistExpander.setDescription(currentPlaylist.getDescription())
													.setAuthor(currentPlaylist.getAuthor())
													.setImageUrl(currentPlaylist.getImageUrl())
													.setLoadMode(currentPlaylist.getSource())
													.addTracks(files, titles,
															descriptions,
															trackTypes).build();
										}
									}
								}
							}
							// onStartCommand or onDestroy may cancel the builder during build; if
							// so, any playlist it returned is discarded.
							if (playlistExpander != null
									&& playlistExpander.isCancelled()) {
								setStatus(PlaylistStatus.CANCELLED_EXPANDING);
								broadcastError(null,
										currentPlaylistId);
							} else {
								if (plist != null) {
									setStatus(PlaylistStatus.EXPANDED);
									if (plist != null) {
										Intent broadcast = new Intent();
										broadcast
												.setAction(BROADCAST_PLAYLIST_EXPANDED);
										broadcast
												.addCategory(Intent.CATEGORY_DEFAULT);
										// The static playlist is swapped before the broadcast, and
										// the broadcast precedes any save, so receivers get
										// EXPANDED before SAVED or an error.
										playlist = plist;
										broadcast
												.putExtra(
														EXTRA_EXPAND_OUTPUT_PLAYLIST_ID,
														plist.getId());
										sendBroadcast(broadcast);
									}
									if (saveAfterExpanding) {
										// Save the expanded playlist
										savePlaylist(plist, fileName);
									}
				
								} else {
									setStatus(PlaylistStatus.ERROR_EXPANDING);
									broadcastError(null,
											currentPlaylistId);
								}
							}
				} else {
					// No current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
			} else {
				// SAVE takes the static playlist as it stands now, so an earlier LOAD, EXPAND or
				// setPlaylist must have filled it.
				if (ACTION_SAVE.equals(action)) {
					setStatus(PlaylistStatus.SAVING);
					Playlist plist = playlist;
					String fileName = intent.getStringExtra(EXTRA_LOAD_FILENAME);
					savePlaylist(plist, fileName);
				} else {
					if (ACTION_CANCEL.equals(action)) {
						// No status for cancel
					}
				}
			}
		}
	}

	/**
	 * Saves the playlist under fileName and ends in SAVED or ERROR_SAVING; both EXPAND and SAVE
	 * use it, and its SAVING status keeps onDestroy from cancelling the write.
	 */
	private void savePlaylist(Playlist playlistToSave, String fileName) {
		// True from the start, so a null playlist or a null or empty name goes straight to the
		// error report with no write.
		boolean isTemporaryError = true;
		if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlistToSave);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(Radio48622_PlaylistManager.this, fileName);
				setStatus(PlaylistStatus.SAVED);
				isTemporaryError = false;
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_LOAD_FILENAME, fileName);
				sendBroadcast(broadcast);
			} catch (IOException e) {
				e.printStackTrace();
				isTemporaryError = true;
			}
		}
		if (isTemporaryError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Runs on the main thread ahead of the queue, so a CANCEL reaches the task that onHandleIntent
	 * is running now; the intent is still queued and onHandleIntent later ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Get the task to kill itself
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Here, unlike onDestroy, the storage task is marked cancelled even while saving.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * With no stored key the result is UNKNOWN; valueOf throws IllegalArgumentException for a
	 * stored name that matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Read status from shared prefs
		PlaylistStatus statusRetrieved = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(PREF_STATUS)) {
				statusRetrieved = PlaylistStatus.valueOf(preferences.getString(
						PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return statusRetrieved;
	}

	/**
	 * The status name comes from the field, so callers must set the status before calling; null
	 * names and ids are omitted from the extras instead of being sent.
	 */
	private void broadcastError(String requestUrl, String otherId) {
		// Broadcast received when load, expand or save has error
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (requestUrl != null) {
			broadcast.putExtra(EXTRA_LOAD_FILENAME, requestUrl);
		}
		if (otherId != null) {
			broadcast.putExtra(EXTRA_EXPAND_OUTPUT_PLAYLIST_ID, otherId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * The field changes before the preference write, so an immediate broadcast reports the new
	 * status; commit is synchronous, so readStatus returns this value after the call.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// save status in shared prefs
		status = newStatus;
		SharedPreferences preferences = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}

	}

	/**
	 * Static access to the shared playlist; setPlaylist lets EXPAND and SAVE run without a prior
	 * LOAD.
	 */
	static Playlist getPlaylist() {
		return playlist;
	}

	static void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
	}

}
