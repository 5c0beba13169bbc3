/*
 * Runs playlist jobs, sent as intents, one at a time on a background worker. LOAD reads a saved
 * playlist and rejects it if it is too old. EXPAND appends tracks from string-array resources to
 * the current playlist and can then save it. SAVE writes the current playlist to a file. Results
 * go out as broadcasts in the default category, and the static currentPlaylist carries the
 * playlist from one request to the next and to other components. Each step records a
 * PlaylistStatus both in a field and in a private preferences file, where the static readStatus
 * helpers read it. CANCEL is handled in onStartCommand, ahead of the queue, by setting flags that
 * the worker checks.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48637_PlaylistManager extends IntentService {

    /**
     * The action and broadcast strings include "Radio48637" but the extra keys do not. Extras
     * therefore use the same keys as in Radio48638_PlaylistManager, while actions and broadcasts
     * stay distinct.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.CANCEL";
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_ERROR = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.ERROR";
    /**
     * updateStatus and readStatus must use this same file name and the STATUS key, or readers see
     * UNKNOWN.
     */
    public static final String PLAYLIST_MANAGER_SHARED_PREFERENCES = "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager";
    public static final String PLAYLIST_MANAGER_SHARED_PREFERENCES_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance and is shared through getCurrentPlaylist and
     * setCurrentPlaylist. EXPAND and SAVE read it as input, and a successful LOAD or EXPAND
     * replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * The worker thread's copy of the status, which broadcastError and the NOT_LOADED broadcast
     * read. It is volatile because onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage fileStore;
    private volatile PlaylistBuilder expander;
    /**
     * Only onStartCommand sets this, and nothing in the class clears it. Once it is true, every
     * later LOAD or EXPAND handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;

    public Radio48637_PlaylistManager() {
        super("Radio48637_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads through a new PlaylistStorage held in fileStore, so that a CANCEL can mark it
     * cancelled mid-load. Returns the playlist only when it is fresh; otherwise returns null and
     * leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // The clock is read before the load, so age is measured from the start of the
                // request and a slow read does not count against the file.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancelled or failed load throws nothing and returns null. It leaves status
                // unchanged, which is LOADING when called from onHandleIntent.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long age = now - fileStore.timestamp;
                    // A maxAgeMillis of 0 or less disables the age check. With the default of
                    // 86,400,000, a file stamped 90,000,000 ms before now gives age > maxAge and
                    // is STALE. A timestamp later than now gives a negative age and is STALE too.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status from the preferences file rather than the instance field, so other
     * components can call it with any context. Returns UNKNOWN when no status has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PLAYLIST_MANAGER_SHARED_PREFERENCES_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
            // constant.
            result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_SHARED_PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio48637_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist, a null or empty filename, and an IOException are all treated as errors.
     * Each one ends in ERROR_SAVING and an ERROR broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean errorSaving = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStorage(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver that calls readStatus
                    // already sees it.
                    updateStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorSaving = true;
                }
            }
        } else {
            errorSaving = true;
        }
        if (errorSaving) {
            // This must come before broadcastError, which copies the status field into
            // EXTRA_STATUS.
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field and stores the same name under the STATUS key. commit() writes synchronously,
     * so the stored value is in place before the caller's next broadcast.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString(PLAYLIST_MANAGER_SHARED_PREFERENCES_STATUS, status.name());
                prefEditor.commit();
            }
        }
    }

    /**
     * Sends ACTION_ERROR with the current status, adding the filename and playlist id only when
     * they are non-null. Receivers must allow for either extra to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(ACTION_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorBroadcast);
    }

    /**
     * These helpers test the last status written. That status may have been left by a service that
     * is no longer running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread as the service stops. A pending or running storage task is marked
     * cancelled unless status is SAVING, so a save under way is left alone. A pending or running
     * expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status becomes LOADING before the filename is checked, so readStatus reports
                // loading even for a request that fails at once.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. It fits in an int
                // before widening to long.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                Playlist loadedPlaylist = null;
                boolean errorLoading = false;
                if (filename != null && !"".equals(filename)) {
                    loadedPlaylist = loadPlaylist(filename, maxAge);
                } else {
                    errorLoading = true;
                }
                // Outcomes are checked in this order: missing filename, then any cancellation,
                // then a loaded playlist, and otherwise NOT_LOADED.
                if (errorLoading) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else if (cancelled
                    || (fileStore != null && fileStore.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                    // The expander tested above is left from an earlier EXPAND on this instance,
                    // so a cancelled expansion also turns this load into CANCELLED_LOADING.
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, so a receiver calling
                        // getCurrentPlaylist gets the loaded playlist. Status stays FRESH, as
                        // loadPlaylist left it.
                        currentPlaylist = loadedPlaylist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // Reached when loadPlaylist returns null without any cancellation. The status
                    // sent is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the storage
                    // failed without throwing.
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                boolean savedAfterExpanding = false;
                Playlist expandedPlaylist = null;
                String id = null;
                // The shared playlist is read once, so a setCurrentPlaylist call during the build
                // does not change the input.
                Playlist inputPlaylist = currentPlaylist;
                if (inputPlaylist != null) {
                    id = inputPlaylist.getId();
                    // All four array IDs are required. The default 0 names no resource, and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also passes this test, so the save flag can be set and
                    // savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename)) {
                        savedAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A CANCEL received before this point stops the job here, before any builder
                    // exists and without saving.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                        return;
                    } else if (inputPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before build, so onStartCommand
                            // and onDestroy can cancel it while it runs.
                            expander = new PlaylistBuilder(inputPlaylist.getId(), inputPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Starts from the input's id and name, copies its description,
                                // author, created time and existing tracks, then appends tracks
                                // built from the four arrays.
                                expandedPlaylist = expander.setDescription(inputPlaylist.getDescription()).setAuthor(inputPlaylist.getAuthor()).setCreatedTime(inputPlaylist.getCreatedTime()).setTracks(inputPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked after build, since a CANCEL can cancel the expander while it runs.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist == null) {
                        // Reached when there is no result, for example when getResources returned
                        // null or build returned null.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so receivers and a later SAVE use the
                            // expanded playlist. Only the id travels in the broadcast.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The EXPANDED broadcast has already been sent, so receivers see it
                        // followed by either SAVED or ERROR.
                        if (savedAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    // There was no current playlist, so the error carries neither a filename nor
                    // an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so that status passes through SAVING even
                // when savePlaylist rejects a null playlist or filename and goes straight to
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand() and onDestroy()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
        // effect while the worker is still busy. The volatile fields make these writes visible to
        // the worker.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() without a start ID stops the service even with intents still queued,
            // which leads to onDestroy.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
