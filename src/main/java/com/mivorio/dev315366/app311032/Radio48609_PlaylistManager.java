/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each outcome as a broadcast and tracking progress as a PlaylistStatus. The working
 * playlist sits in a static field shared with callers: a successful load or expand replaces it,
 * expand uses it as the skeleton to add tracks to, and save writes it out. Status changes go
 * through setStatus, which also commits them to private SharedPreferences so the static getStatus,
 * isLoading, isSaving and isExpanding queries can read them from any Context. Cancellation arrives
 * through onStartCommand on the main thread and reaches the worker through volatile fields.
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
 * An {@link IntentService} subclass for loading, expanding and saving a playlist.
 */
public class Radio48609_PlaylistManager extends IntentService {
  /**
   * Static, so it outlives any one service instance; the expand and save actions read it, and a
   * successful load or expand, or setCurrentPlaylist, replaces it.
   */
  private static Playlist currentPlaylist;

  /*
   * NOTE: These private variables are accessed by multiple threads,
   * so they are marked volatile.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
   * broadcast copy it out, and onDestroy checks it to spare a save in progress.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Storage task of the latest load or save; onStartCommand and onDestroy set its state to
   * CANCELLED from the main thread.
   */
  private volatile PlaylistStorage store;
  /**
   * Builder of the latest expand; it is kept after that request ends, so a later load also treats
   * its cancelled state as a cancellation.
   */
  private volatile PlaylistBuilder expander;

  /**
   * The name given to the superclass labels the worker thread that runs onHandleIntent.
   */
  public Radio48609_PlaylistManager() {
    super("Radio48609_PlaylistManager");
  }

  /**
   * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Returns the playlist read from filename, or null when the read is cancelled, fails, throws, or
   * finds data older than maxAgeMillis; apart from a cancelled or failed read it records STALE,
   * FRESH, NOT_FOUND or ERROR_LOADING. A maxAgeMillis of zero or less turns the age test off.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    Playlist pl = null;

    store = new PlaylistStorage();

    if (store != null) {
      try {
        // Taken before the read, so time spent loading does not count toward the age.
        long curTime = System.currentTimeMillis();

        store.load(this, filename);

        // Load the playlist unless it is older than the maximum age
        if (!store.isCancelled() && !store.isFailed()) {
          if (maxAgeMillis > 0) {
            // Example: with the default limit of 86,400,000 ms, data stamped 25 hours ago has an
            // age of 90,000,000 ms and is STALE; a timestamp later than now gives a negative age,
            // which is also STALE.
            long age = curTime - store.timestamp;

            if ((age < 0) || (age > maxAgeMillis)) {
              setStatus(PlaylistStatus.STALE);
            } else {
              pl = store.getPlaylist(this);
              setStatus(PlaylistStatus.FRESH);
            }
          } else {
            pl = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (final FileNotFoundException ex) {
        // FileNotFoundException is a subclass of IOException, so its handler has to come first; it
        // maps to NOT_FOUND instead of ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return pl;
  }

  /**
   * Reads the status last committed by setStatus, so any Context can query it without a service
   * instance; returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus getStatus(final ContextWrapper cw) {
    PlaylistStatus ps = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48609.PlaylistManager", Context.MODE_PRIVATE);

    if ((sp != null) && sp.contains("STATUS")) {
      // valueOf throws IllegalArgumentException if the stored text does not name a PlaylistStatus
      // constant.
      ps = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return ps;
  }

  /**
   * Lets a caller supply the playlist that the next EXPAND_ACTION uses as its skeleton or
   * SAVE_ACTION writes out.
   */
  static void setCurrentPlaylist(final Playlist pl) {
    Radio48609_PlaylistManager.currentPlaylist = pl;
  }

  /**
   * Writes pl to filename and reports SAVED with PLAYLIST_SAVED_ACTION, or ERROR_SAVING with an
   * error broadcast when pl or filename is null or empty or the write throws IOException.
   */
  private void savePlaylist(final Playlist pl, final String filename) {
    if ((pl == null) || (filename == null) || ("".equals(filename))) {
      // The status is set before broadcastError because that method copies the current status into
      // the broadcast.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    store = new PlaylistStorage(pl);
    if (store == null) return;

    try {
      store.save(this, filename);

      // Notify client that the playlist has been saved
      setStatus(PlaylistStatus.SAVED);

      Intent bcast = new Intent();

      bcast.setAction(PLAYLIST_SAVED_ACTION);
      bcast.addCategory(Intent.CATEGORY_DEFAULT);
      bcast.putExtra(EXTRA_FILENAME, filename);

      sendBroadcast(bcast);
    } catch (final IOException ex) {
      ex.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * commit() writes synchronously, so a getStatus call made right after, from any component, sees
   * the new value.
   */
  private void setStatus(final PlaylistStatus ps) {
    status = ps;

    final SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48609.PlaylistManager", Context.MODE_PRIVATE);

    if (sp != null) {
      SharedPreferences.Editor ed = sp.edit();

      if (ed != null) {
        ed.putString("STATUS", ps.name());
        ed.commit();
      }
    }
  }

  /**
   * Receivers must treat filename and playlist id as optional, since each is added only when
   * non-null; the status name is always included.
   */
  private void broadcastError(final String filename, final String playlistId) {
    Intent bcast = new Intent();

    bcast.setAction(PLAYLIST_ERROR_ACTION);
    bcast.addCategory(Intent.CATEGORY_DEFAULT);
    bcast.putExtra(EXTRA_STATUS, status.name());

    if (filename != null) bcast.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null) bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

    sendBroadcast(bcast);
  }

  static boolean isExpanding(final ContextWrapper cw) {
    PlaylistStatus ps = getStatus(cw);

    return (ps == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING counts as loading here, as well as LOADING.
   */
  static boolean isLoading(final ContextWrapper cw) {
    boolean isLoading = false;
    PlaylistStatus ps = getStatus(cw);

    if ((ps == PlaylistStatus.LOADING) || (ps == PlaylistStatus.EXPANDING)) {
      isLoading = true;
    }

    return isLoading;
  }

  /**
   * EXPANDING counts as saving too, so this is true for the whole expand step whether or not a
   * save follows it.
   */
  static boolean isSaving(final ContextWrapper cw) {
    boolean isSaving = false;
    PlaylistStatus ps = getStatus(cw);

    if ((ps == PlaylistStatus.SAVING) || (ps == PlaylistStatus.EXPANDING)) {
      isSaving = true;
    }

    return isSaving;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // NOTE: A save in progress is not cancelled
    if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
      // A pending or running load is marked CANCELLED; a save is left alone because status is
      // SAVING while it runs.
      store.state = TaskState.CANCELLED;
    }

    // An unfinished expand is stopped through the builder's own cancel method.
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time in arrival order; the load, expand and save
   * branches each set their in-progress status before doing any work.
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (LOAD_ACTION.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the limit is 86,400,000 ms; a caller can pass zero or less to accept a
        // playlist of any age.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000L * 60L * 60L * 24L)); // Default max. age is 1 day

        // A null or empty filename skips the read and is reported as ERROR_LOADING.
        if ((filename != null) && (!"".equals(filename))) {
          Playlist pl = loadPlaylist(filename, maxAgeMillis);
          // A cancel seen through the flag, the storage task or a leftover expand builder turns
          // the result into CANCELLED_LOADING, even if a playlist was read.
          if (!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
            if (pl != null) {
              // Notify client that the playlist has been loaded
              if (pl != null) {
                Intent bcast = new Intent();

                bcast.setAction(PLAYLIST_LOADED_ACTION);
                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Only a successful load replaces the shared playlist; a stale or failed one
                // leaves the previous playlist in place.
                Radio48609_PlaylistManager.currentPlaylist = pl;
                bcast.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(bcast);
              }
            } else {
              Intent bcast = new Intent();

              bcast.setAction(PLAYLIST_NOT_LOADED_ACTION);
              bcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The status tells why: STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or
              // still LOADING when storage reported a failure without throwing.
              bcast.putExtra(EXTRA_STATUS, status.name());
              bcast.putExtra(EXTRA_FILENAME, filename);

              sendBroadcast(bcast);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (EXPAND_ACTION.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // The current playlist is the skeleton whose id, name, description, image URL, link and
        // tracks carry over into the expanded one.
        Playlist skelPlaylist = Radio48609_PlaylistManager.currentPlaylist;

        if (skelPlaylist != null) {
          Playlist pl = null;
          String plId = skelPlaylist.getId();
          // Each id defaults to 0 when its extra is absent; 0 is never a valid resource id, so
          // getStringArray would throw Resources.NotFoundException for it.
          int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int playlistDescrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int playlistTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs the flag and a filename other than the empty string; a missing filename
          // still passes this test, and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(playlistFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // A cancel received before the build starts ends the request here, leaving the shared
          // playlist unchanged.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, skelPlaylist.getId());
            return;
          } else if (skelPlaylist != null) {
            Resources res = getResources();

            if (res != null) {
              expander = new PlaylistBuilder(skelPlaylist.getId(), skelPlaylist.getName());

              if (expander != null) {
                String[] files = res.getStringArray(playlistFilesResId);
                String[] titles = res.getStringArray(playlistTitlesResId);
                String[] descrs = res.getStringArray(playlistDescrsResId);
                String[] types = res.getStringArray(playlistTypesResId);
                // The builder starts from the skeleton's fields and existing tracks, then appends
                // tracks made from the four string arrays.
                pl = expander
                        .setDescription(skelPlaylist.getDescription())
                        .setImageUrl(skelPlaylist.getImageUrl())
                        .setLink(skelPlaylist.getLink())
                        .setTracks(skelPlaylist.getTracks())
                        .addTracks(files, titles, descrs, types)
                        .build();
              }
            }
          }

          // Cancellation is checked before success, so a playlist built while a cancel arrived is
          // dropped.
          if ((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, plId);
          } else if (pl != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // Notify client that the playlist has been expanded
            if (pl != null) {
              Intent bcast = new Intent();

              bcast.setAction(PLAYLIST_EXPANDED_ACTION);
              bcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Assigned before the broadcast goes out, so a receiver calling getCurrentPlaylist
              // gets the expanded playlist.
              Radio48609_PlaylistManager.currentPlaylist = pl;
              bcast.putExtra(EXTRA_PLAYLIST_ID, pl.getId());

              sendBroadcast(bcast);
            }

            // Save the playlist immediately if required
            if (saveAfterExpanding) {
              // Runs after the EXPANDED broadcast, so the status then moves on to SAVING and SAVED
              // or ERROR_SAVING.
              savePlaylist(pl, playlistFilename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, plId);
          }
        } else {
          // With no skeleton there is nothing to expand, so the error carries neither filename nor
          // id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (SAVE_ACTION.equals(action)) {
        // Saves whatever the shared playlist holds when this intent is reached, which earlier
        // queued loads or expands may have replaced.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(Radio48609_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (CANCEL_ACTION.equals(action)) {
        // Nothing to do here; cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives and before it is queued, so a cancel acts while
   * an earlier request is still inside onHandleIntent; the cancel intent itself is queued too and
   * does nothing there.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      if (CANCEL_ACTION.equals(action)) {
        // The flag is never cleared, so every later load or expand handled by this instance
        // reports a cancellation.
        cancelled = true;
        if (store != null) store.state = TaskState.CANCELLED;
        if (expander != null) expander.cancel();
        // Once the service stops, onDestroy also cancels any storage or expand work still
        // unfinished.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Request actions; CANCEL_ACTION is acted on in onStartCommand rather than in onHandleIntent.
   */
  public static final String LOAD_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.action.LOAD";
  public static final String EXPAND_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.action.EXPAND";
  public static final String SAVE_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.action.SAVE";
  public static final String CANCEL_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.action.CANCEL";

  /**
   * Broadcast actions sent back to clients, each with CATEGORY_DEFAULT.
   */
  public static final String PLAYLIST_LOADED_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String PLAYLIST_NOT_LOADED_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String PLAYLIST_EXPANDED_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String PLAYLIST_SAVED_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String PLAYLIST_ERROR_ACTION = "com.mivorio.dev315366.app311032.Radio48609.PlaylistManager.broadcast.ERROR";

  /**
   * Extra keys used both in incoming requests and in outgoing broadcasts.
   */
  public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";
  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
