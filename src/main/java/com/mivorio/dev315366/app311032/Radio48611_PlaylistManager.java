/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. LOAD reads a stored playlist and keeps it only if its
 * timestamp is within a maximum age. EXPAND builds a full playlist from the held one plus four
 * string-array resources, and SAVE writes the held playlist to a file. The result lives in a
 * static field, so a LOAD or setPlaylist must come before EXPAND or SAVE has anything to work on.
 * Every status change goes both to a field and to private shared preferences, which readStatus and
 * its helpers poll; a CANCEL intent is acted on at once from onStartCommand on the main thread.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48611_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance and getPlaylist still returns it after the
     * service stops. It is assigned before each success broadcast is sent, so a receiver calling
     * getPlaylist sees the new value.
     */
    private static Playlist playlist;

    /**
     * These are volatile because onHandleIntent writes them on the worker thread while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;   // current status, also kept in shared preferences
    /**
     * Set by a CANCEL intent and never cleared in this class, so it affects every later LOAD and
     * EXPAND handled by the same service instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each loadPlaylist and savePlaylist call, so a cancel or onDestroy reaches the
     * storage task of the current request.
     */
    private volatile PlaylistStorage store;
    /**
     * Stays set after its build finishes, so a later LOAD also checks whether this builder was
     * cancelled.
     */
    private volatile PlaylistBuilder expander;

    public Radio48611_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio48611_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }

    /**
     * Returns UNKNOWN until updateStatus has stored something. Any context can call it, so other
     * components can follow progress without binding to the service. A stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;

        prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * The stored status outlives the service, so a run that ended without a final update keeps
     * reporting LOADING or EXPANDING here.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the storage task is left running so the file write can finish as the
        // service is torn down; the builder is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            // A save in progress is not cancelled
            if (store != null &&  (store.isPending() || store.isRunning())) {
                // cancel any reading or writing
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // CANCEL is handled here because onHandleIntent would only reach it after the current
            // request finished. The intent is still queued through super and then ignored in
            // onHandleIntent.
            if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop self after cancelling load or save
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Action strings carry this class's name, while the extra keys are shared by the
            // playlist managers.
            if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.CANCEL".equals(action)) {
                // Already handled in onStartCommand
            } else if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the file is touched, so isLoadingOrExpanding reports
                // the work at once.
                updateStatus(PlaylistStatus.LOADING);

                // Read and load the instructions
                String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                // Default is 86,400,000 ms; a value of 0 or less turns off the age check in
                // loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L); // default to 1 day
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading returns, because a CANCEL from the main thread can
                    // land while loadPlaylist runs; a set flag, a cancelled store or a cancelled
                    // builder discards the result.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        // Notify successful load of latest playlist
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Radio48611_PlaylistManager.playlist = playlist;  // shared statically
                                broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Notify playlist not found or could not be loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or still LOADING when the store failed without
                            // throwing.
                            broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Cancelled loading
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        // updateStatus must come first because broadcastError copies the status
                        // field into the intent.
                        broadcastError(filename, null);
                    }
                } else {
                    // Invalid filename
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.EXPAND".equals(action)) {
                String playlistId = null;
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist expanded = null;
                // Expand the instructions
                Playlist instructions = playlist; // shared statically
                // Without a held playlist the result is ERROR_EXPANDING, and the error broadcast
                // has no FILENAME or PLAYLIST_ID extra.
                if (instructions != null) {
                    Resources resources;
                    playlistId = instructions.getId();
                    // A missing extra yields 0, which is not a resource id, so the getStringArray
                    // call below would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME is null, which passes the empty-string test; with the
                    // flag on, savePlaylist then reports ERROR_SAVING after a successful
                    // expansion.
                    boolean saveAfterExpansion = intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) && !"".equals(filename);

                    // Checked once before building; a CANCEL that lands during the build is seen
                    // through the builder instead.
                    if (cancelled) {
                        // Cancelled expanding before it started
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, instructions.getId());
                        return;
                    } else if (instructions != null && (resources = getResources()) != null) {
                        // Stored in the field before building so onStartCommand and onDestroy can
                        // cancel it while build runs.
                        expander = new PlaylistBuilder(instructions.getId(), instructions.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Category, author, link and image URL come from the held playlist,
                            // and the tracks come from the four resource arrays.
                            expanded = expander.setCategory(instructions.getCategory())
                                    .setAuthor(instructions.getAuthor())
                                    .setLink(instructions.getLink())
                                    .setImageUrl(instructions.getImageUrl())
                                    .addTracks(
                                            files,
                                            titles,
                                            descriptions,
                                            trackTypes
                                    ).build();
                        }
                    }

                    // Cancellation wins over a finished build: the static playlist keeps its old
                    // value and CANCELLED_EXPANDING is reported with the playlist id.
                    if (expander != null && expander.isCancelled()) {
                        // Cancelled expanding after it started
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // Notify successful use of latest playlist
                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio48611_PlaylistManager.playlist = expanded; // shared statically
                            broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Save after expanding, if required
                        if (saveAfterExpansion) {
                            // savePlaylist moves the status on to SAVED or ERROR_SAVING and sends
                            // its own broadcast, so after expand-and-save the stored status is the
                            // save's.
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Notify unsuccessful completion of expanding into a playable playlist
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Notify unsuccessful completion of expanding into a playable playlist
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.SAVE".equals(action)) {
                // If no playlist is held, savePlaylist reports ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                // Get the latest playlist
                Playlist playlistToSave = playlist;  // shared statically

                // Save the latest playlist
                String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistToSave, filename);
            }
        }
    }

    /**
     * Returns the stored playlist only when its timestamp is within maxAgeMillis; otherwise
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loaded = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                long now;
                // Taken before loading, so the load's own duration does not count toward the age.
                now = System.currentTimeMillis();
                store.load(this, filename);

                // A cancelled or failed load leaves the status at LOADING for the caller to
                // handle.
                if (store.isCancelled() || store.isFailed()) {
                    // Nothing to use
                } else {
                    long age = now - store.timestamp;
                    // With the default of 86,400,000 ms, a file saved 90,000,000 ms ago is over
                    // the limit, so STALE and null; one saved 3,600,000 ms ago is used. A future
                    // timestamp gives a negative age and also counts as stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // The playlist is too old
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist will be used
                        loaded = store.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Returns early after the PLAYLIST_SAVED broadcast; a null playlist, a null or empty filename,
     * or an IOException falls through to ERROR_SAVING and the error broadcast.
     */
    private void savePlaylist(Playlist toSave, String filename) {
        if (toSave != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replacing store lets onDestroy see the save task, which it leaves alone while status
            // is SAVING.
            store = new PlaylistStorage(toSave);
            if (store == null) return;

            try {
                store.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Notify unsuccessful save
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field first, since both broadcasts read it, then persists the name for readStatus.
     */
    private void updateStatus(final PlaylistStatus status) {
        this.status = status;

        // Save enumeration as the status
        SharedPreferences prefs;
        prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus sees the new value before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Used by the failure and cancel paths; receivers tell cases apart by the STATUS extra, and
     * FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
