/*
 * Serves playlist load, expand and save requests on the IntentService worker thread and announces
 * each result by broadcast. Load pulls a stored playlist through PlaylistStorage and keeps it only
 * when it is young enough. Expand rebuilds the current playlist with PlaylistBuilder, appending
 * tracks from four string-array resources, and can save the outcome. Save writes the current
 * playlist to a named file. The current playlist is a static field, so expand and save use
 * whatever the latest successful load or expand stored. Every status change goes to private
 * SharedPreferences for the static helpers, while cancel requests are intercepted in
 * onStartCommand before queuing.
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

/**
 * An IntentService subclass to handle asynchronous task requests in
 * a service on a separate handler thread.
 */
@SuppressWarnings("WeakerAccess")
public class Radio48644_PlaylistManager extends IntentService {

    /**
     * The Radio48644 prefix in these actions keeps this manager's requests apart from those
     * handled by Radio48643_PlaylistManager.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.action.CANCEL";

    /**
     * The extra keys are shared, unprefixed strings, identical to those in
     * Radio48643_PlaylistManager, so one caller can build extras for either service.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * These resource ids name four string arrays that are handed together to
     * PlaylistBuilder.addTracks.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The flag matters only for an expand, and only after a build that completed and was not
     * cancelled.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Each service has its own preferences file name, so the two managers track status
     * independently.
     */
    public static final String PLAYLIST_PREFERENCES_FILE_NAME = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager";
    public static final String PLAYLIST_STATUS_PREFERENCE = "STATUS";

    /**
     * Result broadcasts use CATEGORY_DEFAULT and include the request's filename or playlist id;
     * the ERROR and NOT_LOADED broadcasts add the status name.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_MANAGER_ERROR = "com.mivorio.dev315366.app311032.Radio48644.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so the playlist persists across service instances and is reachable in-process via
     * getCurrentPlaylist and setCurrentPlaylist; load and expand overwrite it, and expand and save
     * consume it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The flag is volatile because onStartCommand sets it on the main thread while the worker
     * thread reads it.
     */
    private volatile boolean cancelRequested;

    /**
     * Holds the most recent status passed to setStatus; error and NOT_LOADED broadcasts copy it,
     * and onDestroy uses it to avoid interrupting a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The task objects live in fields so that main-thread callbacks can reach and cancel what the
     * worker is running.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder expander;

    public Radio48644_PlaylistManager() {
        super("Radio48644_PlaylistManager");
    }

    /**
     * Queries the persisted status, so it answers from any context without needing a live service
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {

        PlaylistStatus status = readStatus(wrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper wrapper) {

        PlaylistStatus status = readStatus(wrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {

        PlaylistStatus status = readStatus(wrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Yields UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException for a stored
     * name that matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
                wrapper.getSharedPreferences(PLAYLIST_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        if(preferences != null && preferences.contains(PLAYLIST_STATUS_PREFERENCE)) {

            String status = preferences.getString(PLAYLIST_STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name());

            result = PlaylistStatus.valueOf(status);
        }

        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller set or clear the playlist that the next expand or save operates on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio48644_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * A store in the middle of a save is not touched, so the write can complete. A pending or
     * running load is marked cancelled, and an unfinished builder is cancelled, before teardown.
     */
    @Override
    public void onDestroy() {

        if((status != PlaylistStatus.SAVING) && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning())) {

            playlistStore.state = TaskState.CANCELLED;
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {

            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onHandleIntent(Intent intent) {

        // Intents arrive one at a time here, so only one branch is active per call. A cancel
        // intent also lands here, after onStartCommand has handled it.
        if(intent != null) {

            final String action = intent.getAction();

            if(ACTION_LOAD.equals(action)) {

                // The status is set at the start so that isLoadingOrExpanding is true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the limit is 86,400,000 ms (1000 × 60 × 60 × 24, one day); 0 or a
                // negative value disables the age check.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                Playlist loadedPlaylist = null;

                if(filename != null && !"".equals(filename)) {

                    loadedPlaylist = loadPlaylist(filename, maxAge);

                    // A cancel seen after loadPlaylist returns discards any loaded playlist. The
                    // builder check also picks up a cancel directed at an earlier expand on this
                    // instance.
                    if(cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if(loadedPlaylist != null) {

                        if(loadedPlaylist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is swapped in before the broadcast, so a
                            // receiver that calls getCurrentPlaylist gets the fresh one. The
                            // status remains FRESH from loadPlaylist.
                            currentPlaylist = loadedPlaylist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }

                    } else {

                        // Reached when nothing was loaded and no cancel occurred. The status gives
                        // the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the store
                        // failed without an exception.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if(ACTION_EXPAND.equals(action)) {

                // Without a current playlist from a load or setCurrentPlaylist, the expand ends
                // with ERROR_EXPANDING and no playlist id.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = Radio48644_PlaylistManager.currentPlaylist;

                if(playlist != null) {

                    final String playlistId = playlist.getId();
                    // Missing extras leave a resource id of 0, so all four arrays need to be
                    // specified.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, since only an empty one is excluded;
                    // savePlaylist then fails it with ERROR_SAVING.
                    final boolean saveAfter = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that is already flagged stops the expand before any builder is
                    // created.
                    if(cancelRequested) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;

                    } else if(playlist != null) {

                        Resources res = getResources();

                        if(res != null) {

                            // Assigned to the field before building, so a cancel from
                            // onStartCommand can stop it partway. It copies the source playlist's
                            // id, name, description, tracks, image and options, then appends the
                            // resource tracks.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());

                            if(expander != null) {

                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descs = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);

                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setTracks(playlist.getTracks())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setOptions(playlist.getOptions()).addTracks(files, titles, descs, types).build();
                            }
                        }
                    }

                    // The cancel check comes first, so a builder cancelled mid-build gives
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if(expander != null && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if(expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if(expandedPlaylist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs synchronously on this worker thread, so SAVING then SAVED
                        // or ERROR_SAVING overwrite EXPANDED, and a second broadcast is sent.
                        if(saveAfter) {

                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if(ACTION_SAVE.equals(action)) {

                // savePlaylist sets the status again and downgrades it to ERROR_SAVING when there
                // is no current playlist or no filename.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = Radio48644_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if(ACTION_CANCEL.equals(action)) {

                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every incoming intent before it is queued, so a cancel takes
     * effect while the worker is still busy. The cancel intent still goes to super and is queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null) {

            String action = intent.getAction();

            if(ACTION_CANCEL.equals(action)) {

                cancelRequested = true;

                if(playlistStore != null) {

                    playlistStore.state = TaskState.CANCELLED;
                }

                if(expander != null) {

                    expander.cancel();
                }

                // Stopping the service triggers onDestroy, which cancels any task that is still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * Produces a playlist only if the store finished without a cancel or failure and the data is
     * within the age limit; otherwise it returns null and the status records the cause.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist result = null;

        playlistStore = new PlaylistStorage();

        if(playlistStore != null) {

            try {

                // Taking the time before load keeps the load's own duration out of the age.
                long startTime = System.currentTimeMillis();

                playlistStore.load(this, filename);

                if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {

                    // Example: with startTime 500,000, timestamp 420,000 and maxAge 100,000, the
                    // age is 80,000, which is within the limit, so the playlist is returned and
                    // the status is FRESH. If maxAge were 60,000, the status would be STALE and
                    // null returned.
                    long age = startTime - playlistStore.timestamp;

                    if(maxAge > 0 && (age < 0 || age > maxAge)) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch(FileNotFoundException ex) {

                // FileNotFoundException must precede its superclass IOException in the catch
                // order, giving NOT_FOUND for a missing file.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch(IOException ex) {

                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * A null playlist or a null or empty filename fails with ERROR_SAVING. Otherwise a new
     * PlaylistStorage wrapping the playlist does the write and replaces the field's previous
     * store.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if(playlist == null || filename == null || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);

        } else {

            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStorage(playlist);

            if(playlistStore != null) {

                try {

                    // The SAVED status and its broadcast follow only when save completes without
                    // throwing.
                    playlistStore.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(broadcastIntent);

                } catch(IOException ex) {

                    ex.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);

                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the field and then persists the name using commit, which blocks the worker until the
     * write to storage completes.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        SharedPreferences preferences =
                getSharedPreferences(PLAYLIST_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if(editor != null) {

                editor.putString(PLAYLIST_STATUS_PREFERENCE, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends whatever the status field currently holds, so a caller must set the failure status
     * before calling this. A null filename or playlist id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_MANAGER_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if(filename != null) {

            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if(playlistId != null) {

            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }
}
