/*
 * Runs playlist jobs queued as intents on one background worker. LOAD reads a saved playlist and
 * rejects it when it is older than a maximum age. EXPAND rebuilds the current playlist with extra
 * tracks from string-array resources, and SAVE writes it to a file. Each step stores its status in
 * a field and in private shared preferences, where the static helpers read it, and ends with a
 * result broadcast. The playlist lives in a static field shared by all instances, so EXPAND and
 * SAVE rely on an earlier LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand, not in
 * the queue.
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

public class Radio48607_PlaylistManager extends IntentService {
    /**
     * Preferences file holding only the PREF_STATUS entry, written by setStatus and read by
     * getStatus.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES_ID = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager";

    /**
     * Outgoing broadcast actions, each sent with CATEGORY_DEFAULT and, depending on the outcome,
     * the filename, playlist ID or status extras.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.CANCEL";
    /**
     * Extra keys; the resource-ID extras read as 0 when absent.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Last status set by this instance, reported in broadcasts; onDestroy reads it on the main
     * thread while the worker writes it, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;
    /**
     * Storage object of the latest load or save; the main thread cancels it by writing its state
     * field directly.
     */
    private volatile PlaylistStorage playlistLoader;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Never cleared in this class, so after a CANCEL every later LOAD or EXPAND handled by the
     * same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Radio48607_PlaylistManager() {
        super("Radio48607_PlaylistManager");
    }

    /**
     * Reads the persisted status, so it reflects the last step recorded by any instance, even one
     * that has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus context_status = getStatus(context);

        return (context_status == PlaylistStatus.LOADING) || (context_status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus context_status = getStatus(context);

        return (context_status == PlaylistStatus.SAVING) || (context_status == PlaylistStatus.EXPANDING);
    }

    /**
     * UNKNOWN when nothing is stored yet; a stored string naming no PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_ID, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * The field is set first so a broadcast sent right after carries the new value; commit()
     * writes synchronously, so getStatus called after this returns sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_ID, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefs_editor = prefs.edit();

            if (prefs_editor != null) {
                prefs_editor.putString(PREF_STATUS, status.name());
                prefs_editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reports the current status field, so callers must set the failure status before calling;
     * filename and ID are added only when non-null.
     */
    private void broadcastError(String playlist_filename, String playlist_id) {
        Intent broadcast_error_intent = new Intent();
        broadcast_error_intent.setAction(BROADCAST_ERROR);
        broadcast_error_intent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast_error_intent.putExtra(EXTRA_STATUS, status.name());

        if (playlist_filename != null) {
            broadcast_error_intent.putExtra(EXTRA_FILENAME, playlist_filename);
        }

        if (playlist_id != null) {
            broadcast_error_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        sendBroadcast(broadcast_error_intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless a save is in progress, so
        // stopping the service does not flag a save mid-write.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = TaskState.CANCELLED;
        }

        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as the intent arrives, before it is queued, so CANCEL acts even
     * while the worker is busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    playlistLoader.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // The CANCEL intent is still handed to super below and queued, where
                // onHandleIntent ignores it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the single worker thread, one intent at a time, so load, expand and save never
     * overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename != null) && !"".equals(filename)) {
                    // Null when the file is missing, unreadable, stale, failed or cancelled;
                    // loadPlaylist has already stored the matching status.
                    final Playlist playlist = loadPlaylist(filename, max_age_millisecs);

                    // A cancel from the flag, the loader or a builder left from an earlier
                    // expansion overrides the result, even a successful load.
                    if (!cancelled && ((playlistLoader == null) || !playlistLoader.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast_playlist_loaded_intent = new Intent();
                                broadcast_playlist_loaded_intent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast_playlist_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast_playlist_loaded_intent.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(broadcast_playlist_loaded_intent);
                            }
                        }
                        else {
                            // Receivers learn why from EXTRA_STATUS: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the loader reported failure
                            // without throwing.
                            Intent broadcast_no_playlist_loaded_intent = new Intent();
                            broadcast_no_playlist_loaded_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast_no_playlist_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcast_no_playlist_loaded_intent.putExtra(EXTRA_STATUS, status.name());
                            broadcast_no_playlist_loaded_intent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcast_no_playlist_loaded_intent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    // Captured before the rebuild so error broadcasts still name the playlist.
                    String playlist_id = playlist.getId();
                    // A missing extra gives 0, and getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist.
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int description_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the save flag set still
                    // triggers savePlaylist, which then reports ERROR_SAVING.
                    final boolean save_after_expanding = (("".equals(filename) == false) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before work starts ends here and leaves the shared
                    // playlist unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // Kept in the field so CANCEL can reach it while tracks are added.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());

                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(files_res_id);
                                final String[] titles = res.getStringArray(titles_res_id);
                                final String[] descriptions = res.getStringArray(description_res_id);
                                final String[] trackTypes = res.getStringArray(track_types_res_id);

                                // Seeds the builder with the existing tracks, description, image
                                // URL and category, then appends tracks from the four resource
                                // arrays.
                                playlist = playlistExpander.setTracks(playlist.getTracks()).setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setCategory(playlist.getCategory()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }

                    // Checked after the build, so a cancel during expansion discards even a built
                    // playlist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcast_playlist_expanded_intent = new Intent();
                            broadcast_playlist_expanded_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast_playlist_expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;
                            broadcast_playlist_expanded_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(broadcast_playlist_expanded_intent);
                        }

                        // Runs on the same worker before the next intent and moves the status on
                        // to SAVED or ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Set here too so the status shows SAVING even when savePlaylist rejects its
                // input.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it was read and is fresh, else null, after recording FRESH,
     * STALE, NOT_FOUND or ERROR_LOADING; a loader that reports itself cancelled or failed leaves
     * the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;

        playlistLoader = new PlaylistStorage();

        if (playlistLoader != null) {
            try {
                // Taken before the read so the time spent loading does not count toward the age.
                final long current_time_millisecs = System.currentTimeMillis();

                playlistLoader.load(this, filename);

                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    /* Cannot load playlist */
                }
                else {
                    final long loader_timestamp = playlistLoader.timestamp;
                    // Example: now 100,000,000 and timestamp 10,000,000 give an age of 90,000,000,
                    // above the 86,400,000 default, so STALE; a timestamp later than now gives a
                    // negative age, also STALE.
                    final long playlist_age_millisecs = current_time_millisecs - loader_timestamp;

                    // A max age of 0 or less turns the check off.
                    if ((max_age_millisecs > 0) && ((playlist_age_millisecs < 0) || (playlist_age_millisecs > max_age_millisecs))) {
                        setStatus(PlaylistStatus.STALE);
                        /* Cannot load playlist becase it is stale (either too old or timestamp is invalid */
                    }
                    else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException file_not_found_exc) {
                // Caught ahead of IOException, its superclass, so a missing file gives NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException io_exc) {
                io_exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }


    /**
     * A null playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING
     * and an error broadcast; success sets SAVED and broadcasts the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // SAVING is already set, so onDestroy leaves this storage object alone.
            playlistLoader = new PlaylistStorage(playlist);

            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent broadcast_playlist_saved_intent = new Intent();
                broadcast_playlist_saved_intent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast_playlist_saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast_playlist_saved_intent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(broadcast_playlist_saved_intent);
                // Returns so the error path below runs only on bad input or a failed write.
                return;
            }
            catch (IOException io_exc) {
                io_exc.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }
}
