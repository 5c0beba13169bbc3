/*
 * Handles playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker
 * thread, chosen by intent action, and reports each outcome through broadcasts. All handlers share
 * the static currentPlaylist: a successful LOAD or EXPAND replaces it, while EXPAND and SAVE read
 * it, so LOAD or setCurrentPlaylist must come first for them to have input. Every status change
 * goes to a field and to a private preferences file under this class's own name, which the static
 * query methods read. CANCEL is acted on in onStartCommand on the main thread, flagging the store
 * and builder the worker thread is using.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Requests are handled serially; further intents wait in the IntentService queue until
 * onHandleIntent returns.
 */
public class Radio48648_PlaylistManager extends IntentService {

    // Static.
    private static Playlist currentPlaylist = null;

    // Dynamic (volatile).
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread inside onHandleIntent and read or changed on the main thread by
     * onStartCommand and onDestroy, hence volatile. The cancelled flag is set only by CANCEL and
     * never cleared, so it applies to every later request of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save; cancel handling acts on the most recently created store.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Created anew for each EXPAND; LOAD checks its cancelled state as well.
     */
    private volatile PlaylistBuilder playlistExpander;

    // Constructors.
    public Radio48648_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Radio48648_PlaylistManager");
    }

    // Static methods.
    static Playlist getCurrentPlaylist()
    {
        // Null until a successful LOAD or EXPAND, or a setCurrentPlaylist call, has run in this
        // process.
        return Radio48648_PlaylistManager.currentPlaylist;
    }

    // Private methods.
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // Returns null unless the load finishes neither cancelled nor failed and the file passes
        // the age test. Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays at the
        // caller's LOADING when the store reports cancelled or failed without throwing.
        Playlist playlist = null;
        this.playlistStore = new PlaylistStorage();
        if (this.playlistStore != null) {
            try {
                // Taking the time before load keeps the loading duration out of the computed age.
                long currentTime = System.currentTimeMillis();
                this.playlistStore.load(this, filename);
                if ((false == this.playlistStore.isCancelled()) && (false == this.playlistStore.isFailed())) {
                    long fileTime = currentTime - this.playlistStore.timestamp;
                    // Zero or a negative max age turns the check off. Otherwise the age must be
                    // within 0..maxAgeMillis: at the 86,400,000 ms default, a file stamped
                    // 3,600,000 ms ago is FRESH, one stamped 90,000,000 ms ago is STALE, and a
                    // future timestamp gives a negative age and counts as STALE.
                    if ((maxAgeMillis <= 0) || ((fileTime >= 0L) && (fileTime <= maxAgeMillis))) {
                        playlist = this.playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (java.io.FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException e) {
               e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Static methods.
    static PlaylistStatus readStatus(android.content.ContextWrapper context)
    {
        // UNKNOWN is returned when no status has been stored. The name and key must match
        // setStatus; valueOf throws IllegalArgumentException for text that is not a PlaylistStatus
        // constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        android.content.SharedPreferences pref = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager", Context.MODE_PRIVATE);
        if ((pref != null) && pref.contains("STATUS")) status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Lets other code provide the shared playlist that EXPAND and SAVE use.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Radio48648_PlaylistManager.currentPlaylist = playlist;
    }

    // Private methods.
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Remains false for a null playlist, a null or empty filename, or an IOException from
        // save, each leading to ERROR_SAVING and an error broadcast that includes the filename
        // when present.
        boolean saved = false;

        if ((null != playlist) && (null != filename) && (false == "".equals(filename))) {
            // With the status at SAVING, onDestroy does not flag the store, so an ongoing save is
            // not cancelled.
            setStatus(PlaylistStatus.SAVING);

            this.playlistStore = new PlaylistStorage(playlist);
            if (this.playlistStore != null) {
                try {
                    this.playlistStore.save(this, filename);
                    saved = true;
                    // Recorded before broadcasting so a receiver calling readStatus sees SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        if (false == saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set before persisting because broadcastError copies it into the STATUS extra;
     * commit is synchronous, so readStatus sees the value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
        this.status = newStatus;
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers must set the failure status beforehand. Filename and playlist id are each optional
     * extras, added only when non-null.
     */
    private void broadcastError(final String filename, final String id)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", this.status.name());
        if (null != filename) intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
        if (null != id) intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(intent);
    }

    // Static methods.
    static boolean isExpanding(android.content.ContextWrapper context)
    {
        // These static checks read the persisted status through readStatus, so they work from any
        // ContextWrapper without the service running.
        boolean isExpanding = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) isExpanding = true;
        return isExpanding;
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper context)
    {
        boolean isLoadingOrExpanding = false;
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) isLoadingOrExpanding = true;
        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper context)
    {
        boolean isSavingOrExpanding = false;
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) isSavingOrExpanding = true;
        return isSavingOrExpanding;
    }

    // android.app.IntentService.
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, including after stopSelf from a CANCEL; only
     * pending or running work is flagged, and the store is left alone during SAVING.
     */
    @Override
    public void onDestroy() {
        // Cancel processing.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistStore != null) {
                if ((false != this.playlistStore.isPending()) || (false != this.playlistStore.isRunning()))
                this.playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (this.playlistExpander != null) {
            if ((false != this.playlistExpander.isPending()) || (false != this.playlistExpander.isRunning()))
                this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * LOAD, EXPAND and SAVE each record a working status before doing anything, so the static
     * query methods see the request as in progress; CANCEL and unknown actions do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                // 60*60*1000*24 evaluates to 86,400,000 ms, well inside int range, before widening
                // to long.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 60*60*1000*24);  // Default = 24 hours.
                Playlist playlist = null;
                if ((null != filename) && (false == "".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checking cancellation first means a playlist loaded just before a CANCEL is
                    // discarded and currentPlaylist is not replaced.
                    if (cancelled ||
                            ((this.playlistStore != null) && (false != this.playlistStore.isCancelled())) ||
                            ((this.playlistExpander != null) && (false != this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent results = new Intent();
                        results.setAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        results.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the shared playlist; receivers read it
                        // through getCurrentPlaylist since only the filename is broadcast.
                        Radio48648_PlaylistManager.currentPlaylist = playlist;
                        results.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(results);
                    } else {
                        Intent results = new Intent();
                        results.setAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        results.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra explains the failure to receivers, for example STALE or
                        // NOT_FOUND.
                        results.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", this.status.name());
                        results.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(results);
                    }
                } else {
                    // A null or empty filename fails without any storage access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The shared playlist is read once, so later setCurrentPlaylist calls do not alter
                // this expansion's source.
                final Playlist sourcePlaylist = Radio48648_PlaylistManager.currentPlaylist;
                Playlist resultPlaylist = null;
                boolean savePlaylist = false;
                String playlistId = null;
                if (null != sourcePlaylist) {
                    playlistId = sourcePlaylist.getId();
                    // Absent resource ids default to 0, which names no resource, so getStringArray
                    // below throws Resources.NotFoundException unless all four are provided.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename with the save extra still sets
                    // savePlaylist; the later save then reports ERROR_SAVING after EXPANDED is
                    // broadcast.
                    if ((false == "".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
                    {
                        savePlaylist = true;
                    }
                    // A CANCEL received earlier stops the expansion here and returns before the
                    // result checks.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.playlistExpander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (this.playlistExpander != null) {
                                // Get the resource items, then expand the source playlist.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The constructor supplies the source's id and name; the chain
                                // copies the remaining metadata and appends tracks from the four
                                // arrays.
                                resultPlaylist = this.playlistExpander
                                        .setDescription(sourcePlaylist.getDescription())
                                        .setAuthor(sourcePlaylist.getAuthor())
                                        .setImageUrl(sourcePlaylist.getImageUrl())
                                        .setCategory(sourcePlaylist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A builder cancelled during build takes priority, and any built result is
                    // discarded.
                    if ((null != this.playlistExpander) && (false != this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != resultPlaylist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != resultPlaylist) {
                            Intent results = new Intent();
                            results.setAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            results.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the shared playlist before broadcasting lets receivers
                            // read the expanded one through getCurrentPlaylist.
                            Radio48648_PlaylistManager.currentPlaylist = resultPlaylist;
                            results.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", resultPlaylist.getId());
                            sendBroadcast(results);
                        }
                        // The optional save follows the EXPANDED broadcast, moving the status to
                        // SAVED or ERROR_SAVING with its own broadcast.
                        if (savePlaylist) savePlaylist(resultPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Nothing to expand, so the error broadcast has neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the current shared playlist; null playlist or filename results in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Radio48648_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread for each incoming intent before it is queued, which lets a CANCEL
     * flag the store and builder while an earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Handle the cancel action.
        //  intent  -   null if service is restarted after its process has been killed, otherwise
        //              the same intent passed to startService().
        if ((intent != null) && "com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Cancel processing.
            this.cancelled = true;
            // These are the flags onHandleIntent tests after loading or building, so the running
            // request ends as cancelled.
            if (this.playlistStore != null) this.playlistStore.state = TaskState.CANCELLED;
            if (this.playlistExpander != null) this.playlistExpander.cancel();
            stopSelf();
        }

        // Each intent, CANCEL included, is handed to super so IntentService can queue it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
