/*
 * Shows a radio playlist as a list and drives playback through a bound AudioService, with
 * AudioCacheService bound alongside for downloads and cached files. The playlist is either built
 * straight from string-array resources or, when those make it expandable, obtained from
 * Radio48626_PlaylistManager through LOAD, EXPAND and SAVE intents. PlaylistManagerReceiver turns
 * the manager's broadcast replies into a new playlist, a list refresh and a hand-off to the
 * service. Buttons, list clicks and context menus send intents to the service, and
 * AudioServiceReceiver mirrors its state, position and text back only while the service holds this
 * playlist. Binding and receiver registration start in onStart and end in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener: onCreate registers it on the play, pause and stop
 * buttons, and onClick also recognises the prev, next, shuffle and repeat ids.
 */
public class Radio48626 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean debugFlag = true;

    /**
     * Static, so one helper serves every instance of the screen; onCreate asks it for the "list"
     * action-bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Created and registered in onStart, then unregistered and set back to null in onStop; the
     * null check in onStart relies on that pairing so a second registration is never made.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    PlaylistTask loadTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * Refresh action found in onCreateOptionsMenu; null before the menu is built or when the
     * refresh item was removed, in which case a spinner request is deferred through
     * progressShowing.
     */
    private MenuItem refreshMenuItem;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only in that case, and the
     * value is then used for the action bar theme and for its title in share text.
     */
    int themeId = -1;
    /**
     * True when refresh progress was requested before the menu item existed; onCreateOptionsMenu
     * replays it, and it is saved as StartProgressWhenActionReady so the request survives
     * recreation.
     */
    private boolean progressShowing;
    /**
     * Whether the options menu keeps the refresh item; it follows playlistExpandable and is
     * carried across recreation in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Gates the manager round trips in onRestart and onStop, so a resource-built playlist is never
     * reloaded or saved as a file.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList with both a playlist and a service present may autoplay
     * track 0 and then clears the flag; onCreate starts it at false.
     */
    boolean needsPlaylistSync;
    /**
     * Added to adapter positions in the list and context menu handlers to turn them into playlist
     * indexes.
     */
    private int listOffset;

    /**
     * These flags gate the ringtone, notification, alarm and share context entries, both when the
     * menu is built and when a selection is handled; as initialised, only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    boolean serviceBound = false;
    /**
     * Set when a bind request is issued so onStart does not send another before the connection
     * reports; onStop clears it together with serviceBound.
     */
    private boolean bindingStarted = false;
    boolean cacheServiceBound;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Connection objects hold a reference to this activity; the same instances are passed to
     * bindService and unbindService.
     */
    private ServiceConnection audioServiceConnection = new RadioPlayerConnection48626(this);
    private ServiceConnection playlistServiceConnection = new RadioCacheConnection48626(this);

    private boolean hasShareAction = false;

    boolean blinkVisible = false;
    /**
     * One Toast reused by showToast, so quick successive mode changes replace the text on screen
     * instead of queueing separate toasts.
     */
    private Toast toast = null;

    /**
     * Main-thread handler used by onPrepareDialog to post the track-info fallback and error tasks
     * instead of running them inline.
     */
    private final Handler handler = new Handler();

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Playlist shown by the list; PlaylistManagerReceiver replaces it wholesale, and several paths
     * pass this same object to the service.
     */
    Playlist playlist;
    PlaylistLoader pendingTask;
    /**
     * Item whose track info is being fetched; set before showDialog(3), saved as GettingTrackInfo
     * across recreation, and cleared on an asset failure or in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Running track-info fetch started from onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask2 infoTask;

    /**
     * Null whenever no service instance is available; nearly every control path checks it before
     * sending an intent.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText and dropped in onStop along with the other cached views.
     */
    TextView timeView;
    private TextView titleView;
    /**
     * Last text passed to setTrackTitle; saved as StatusText and compared against the no_track
     * string before the receiver blanks the title.
     */
    String statusText;

    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled field by field in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Track-info dialog state and contents are kept in fields rather than only in the view, so
     * onSaveInstanceState can carry them across recreation and onCreate can restore them.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;

    /**
     * The ticker is started on Stopped, Preparing and Playing broadcasts and stopped on Paused;
     * positionUpdater is posted on the time view one second out by updateNowPlaying while the
     * service plays.
     */
    ProgressTimer progressTicker = new ProgressTimer(new RadioBlinkTask48626(this));
    Runnable positionUpdater = new RadioProgressUpdater48626(this);

    /**
     * Rotation of the default display, read at the end of onCreate; stays -1 if no display is
     * returned.
     */
    private int displayRotation = -1;

    /**
     * Builds share text for one item and wraps it in the listening_to string. An empty title falls
     * back to the URI alone with no metadata; otherwise non-empty track title, artist and album
     * follow in parentheses and the URI is appended when the item allows sharing it. Example:
     * title "Jazz Live", track title "So What", no artist, album "Kind" gives "Jazz Live (So What,
     * Kind)", then " " plus the URI if shouldShareUri is true. A null item yields listening_to
     * around an empty string.
     */
    private String describeItem(final AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            // On this branch the share-URI rule below is never applied; the URI already is the
            // whole description.
            if (description == null || description.length() <= 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            } else {
                String fileTitle = item.getTrackTitle();
                String fileArtist = item.getArtist();
                String fileAlbum = item.getAlbum();
                final boolean hasTitle = (fileTitle != null && fileTitle.length() > 0);
                final boolean hasArtist = (fileArtist != null && fileArtist.length() > 0);
                final boolean hasAlbum = (fileAlbum != null && fileAlbum.length() > 0);
                // The parenthesised list keeps the order title, artist, album and joins only the
                // parts present with ", ", so no stray separators appear.
                if (hasTitle || hasArtist || hasAlbum) {
                    description += " (";
                    if (hasTitle) {
                        description += fileTitle;
                        if (hasArtist) {
                            description += ", " + fileArtist;
                        }
                        if (hasAlbum) {
                            description += ", " + fileAlbum;
                        }
                    } else if (hasArtist) {
                        description += fileArtist;
                        if (hasAlbum) {
                            description += ", " + fileAlbum;
                        }
                    } else if (hasAlbum) {
                        description += fileAlbum;
                    }
                    description += ")";
                }
                if (item.shouldShareUri()) {
                    // The space is added only when something precedes the URI.
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }

        // The format result is never empty, so callers that test its length for zero never see
        // that case through this method.
        return getString(R.string.listening_to, description);
    }

    /**
     * Hands the item at position to SetRingtoneService, whose result comes back as RINGTONE_SET or
     * ERROR broadcasts. Each refusal shows a long toast instead: no mounted external storage, no
     * playlist, an invalid position, a live stream, or a ring tone on a device without telephony.
     * The type name in the messages comes from getRingtoneTypeName, which throws for any type
     * other than the three RingtoneManager ones.
     */
    private void setAsRingtone(final int position, final int type) {
        // Storage is checked before anything else, so with no mounted external storage no other
        // condition is even looked at.
        final boolean mounted =
                "mounted".equals(Environment.getExternalStorageState());

        if (mounted) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves item null, which falls through to the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams have no file behind them, so they are refused with a
                    // type-specific message.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        final boolean hasTelephony = hasTelephony();
                        // Only ring tones require telephony; notification and alarm sounds go
                        // ahead on any device.
                        if (hasTelephony || type != RingtoneManager.TYPE_RINGTONE) {
                            // The item, the playlist folder and the type travel as extras; the
                            // service runs independently of this screen.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge in milliseconds;
     * callers pass 86,400,000 (24 hours) or 0. The reply arrives as PLAYLIST_LOADED, handled by
     * replacing the playlist, or PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist
     * from resources instead.
     */
    private void loadPlaylist(final long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.action.LOAD",
                null, this, Radio48626_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                "Radio48626_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first call and otherwise swaps the playlist into the existing
     * adapter, then restores the scroll position that savePlaybackState wrote. A null list view
     * makes it do nothing. The sync step runs only once both a playlist and a service exist; if
     * either is missing the flag stays set for a later call.
     */
    void refreshList(final ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                        new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48626));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the list at its top when nothing has been saved yet.
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);

                // Example: stored index 5 and top -20 put row 5 first, with its top 20 pixels
                // above the list edge, as it was when saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsPlaylistSync) {
                if (playlist != null && audioService != null) {
                    boolean playlistsMatch = false;
                    // The service may hold no playlist, in which case matches receives null.
                    playlistsMatch = (playlist.matches(audioService.getPlaylist()));

                    // Autoplay of the first track happens only when the service has nothing
                    // loaded, or when it is busy with a different playlist; a busy service
                    // already on this playlist is left alone so its position is not lost.
                    if (audioService.isIdle() || (audioService.isActive() && !playlistsMatch)) {
                        playTrack(0);
                    }

                    // Cleared only after a service and playlist were both present, so the autoplay
                    // decision is taken exactly once per request.
                    needsPlaylistSync = false;
                }
            }
        }
    }

    /**
     * Applies the shuffle mode to this screen's playlist and to the service's playlist, stores its
     * name under PLAYLIST_MODE in the shared AudioActivity preferences, and shows message when
     * given. Both playlists are set because they can be different objects. commit writes
     * synchronously, so the stored value is in place before the method returns.
     */
    private void setPlaylistMode(final PlaylistMode newMode, final String message) {
        Playlist cached = null;
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        if (audioService != null) {
            cached = audioService.getPlaylist();
        }
        if (cached != null) {
            cached.setPlaylistMode(newMode);
        }
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the mode is set on the service itself rather than on
     * its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(final RepeatMode newMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored, which is how the options menu handlers change modes
     * silently by passing null.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // Created once with empty text; later calls only change the text, so a newer
                // message replaces an older one still on screen.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows pause instead of play only when the service is playing and holds this playlist;
     * otherwise play is visible, so playback from another playlist never shows a pause button
     * here. Buttons are looked up lazily and skipped if absent from the layout.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        boolean ourTrack = false;
        if (playing && isPlayingThisPlaylist()) {
            ourTrack = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(
                    R.id.play);
        }
        if (playButton != null) {
            int visibility = (ourTrack) ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibility);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(
                    R.id.pause);
        }
        if (pauseButton != null) {
            int visibility = (ourTrack) ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibility);
        }
    }

    // Whether the given stream already has a cached file on disk.
    boolean isCached(final String uri) {
        // False with no cache service or a null or empty URI; otherwise checks that a file exists
        // at the path the cache service gives for the URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands a freshly loaded playlist to the service, keeping its current track if possible.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // With no service playlist the new one is handed over directly, with no index or state
            // carried across.
            Playlist cached = audioService.getPlaylist();
            if (cached != null) {
                Playlist.checkState();
                // Index recovery runs only when the service playlist does not match; a matching
                // one only gets its player state copied below.
                if (!cached.matches(playlist)) {
                    // A service playlist with another id than the new one belongs to something
                    // else, so the service is left untouched and nothing is committed.
                    if (!cached.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keeps the service playlist's index when it still points at the item the
                    // service is playing; otherwise the new playlist is searched for that item,
                    // first with indexOf and then by URI. Example: the service plays item X while
                    // its playlist's index 4 holds another item; if X is at index 2 in the new
                    // playlist, 2 becomes current.
                    int current = cached.getCurrentIndex();
                    if (current == -1
                            || !AudioItem.isSame(cached.getItem(current), audioService.getCurrentItem())) {
                        AudioItem candidate = audioService.getCurrentItem();
                        if (candidate != null) {
                            current = newPlaylist.indexOf(candidate);
                            if (current == -1) {
                                current = newPlaylist.indexOfUri(candidate.getUri());
                            }
                        } else {
                            // No current item in the service means no position to carry over.
                            current = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves the new playlist's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(current)) {
                        newPlaylist.setCurrentIndex(current);
                    }
                }
                // Copies the service's player state so the new object reports the same playing or
                // paused state the old one had.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // setPlaylist followed by refreshPlaylist is the same pairing used before every play
            // request in this class.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Makes position current, hands the playlist to the service and starts it with the play action
     * and TRACK_INDEX. The item is read from the list adapter, so refreshList must have set one
     * first. Nothing is sent when the adapter returns null for the position or no service instance
     * is available, though the playlist's current index has already moved.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached title view makes the next updateNowPlaying call
                // setTrackTitle again, since it only refreshes the title when titleView is null.
                titleView = null;

                // When not yet bound, the same play intent is used to bind; bindingStarted keeps
                // onStart from issuing a second bind meanwhile.
                if (!serviceBound) {
                    bindingStarted = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * The text is kept in statusText even when the view is missing, so it is still saved and
     * compared later.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    /**
     * The view is looked up once and cached; positionUpdater is later posted on this same view.
     */
    void setTimeText(final String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers pass only the three types used by the context menu.
     */
    private String getRingtoneTypeName(final int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
        }
        if (typeName == null)
            throw new IllegalArgumentException("Invalid type: " + type);

        return typeName;
    }

    /**
     * Builds a playlist with AUTOMATIC loading, the current shuffle mode and repeat off, registers
     * it in the manager's static slot, and asks the manager to fill it from the four resource
     * arrays and save the result to the JSON file. The spinner shows until a PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast appears and the
     * list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio48626_PlaylistManager.class);

        // This local playlist shadows the field; the field changes only when the manager's
        // broadcast arrives and the receiver reads the slot back.
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio48626/radio_playlist_311032_315366_48626")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            // Registered before the intent is sent, and read back from the same static slot by
            // PlaylistManagerReceiver.
            Radio48626_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra(
                    "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio48626_track_files);
            intent.putExtra(
                    "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio48626_track_titles);
            intent.putExtra(
                    "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio48626_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio48626_track_types);
            intent.putExtra(
                    "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                    "Radio48626_playlist.json");
            // Saving right after expansion lets later starts load the file instead of expanding
            // again.
            intent.putExtra(
                    "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            refreshList(getListView());
        }
    }

    /**
     * Fallback order is this screen's playlist, then the service, then SEQUENTIAL, which is used
     * only when neither a playlist nor a service is present.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode pm = null;
        if (pm == null) {
            if (playlist != null) {
                pm = playlist.getPlaylistMode();
            } else if (audioService != null) {
                pm = audioService.getPlaylistMode();
            } else {
                pm = PlaylistMode.SEQUENTIAL;
            }
        }
        return pm;
    }

    /**
     * Records the first visible row and its top offset in this activity's private preferences for
     * refreshList to restore, plus the playlist's player state name and current index. A list with
     * no children stores a top of 0. Called on every pause and before a refresh expansion.
     */
    private void savePlaybackState() {
        final int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View v = getListView().getChildAt(0);
        listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is available and its playlist matches this screen's; callers that
     * then use audioService rely on this being false whenever audioService is null.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlaying = false;

        if (audioService != null) {
            if (playlist != null) {
                isPlaying = playlist.matches(audioService.getPlaylist());
            }
        }

        return isPlaying;
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; only PHONE_TYPE_NONE reports false.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager tm =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    /**
     * Picks share text in priority order: the service's now-playing text when it has a track,
     * ignoring the no_track placeholder, plus a shareable URI; else describeItem of this
     * playlist's current item; else listening_to with the action bar title. The result is a
     * plain-text ACTION_SEND intent, used by the share action provider and the share menu item.
     */
    private Intent createShareIntent() {
        String shareDescription = "";
        // This branch is taken whenever the service has a current track, whichever playlist it
        // belongs to.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                shareDescription = getString(R.string.listening_to, trackName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareDescription.length() > 0) {
                    shareDescription += " ";
                }
                shareDescription += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareDescription = describeItem(playlist.getCurrentItem());
        }

        // Covers a service whose track has only the placeholder text and no shareable URI.
        if (shareDescription.length() == 0) {
            shareDescription = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDescription);

        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate spinner when the menu exists; otherwise it
     * sets progressShowing so onCreateOptionsMenu applies the spinner once the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Clears both the visible spinner and any deferred request; onStop calls it so no spinner
     * survives a stop.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Refreshes the controls from the service, but only while it holds this playlist. The title is
     * fetched only when titleView is null; time shows the service position, or 0:00 when the
     * position is -1 or there is no track. While playing, positionUpdater is queued one second out
     * on the time view so the displayed time keeps advancing.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            boolean ours = isPlayingThisPlaylist();
            if (ours) {
                if (audioService.hasCurrentTrack()) {
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        if (timeView != null) {
                            timeView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Publishes this playlist through the manager's static slot and asks it to save the JSON file;
     * the reply is PLAYLIST_SAVED, which the receiver leaves without action.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.action.SAVE",
                null, this, Radio48626_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                "Radio48626_playlist.json");

        Radio48626_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Notified before super, which by default finishes the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id; play, pause and stop need a service instance, while prev and next
     * still move the list cursor without one.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands this screen's playlist to the service first, replacing
                    // whatever playlist it held.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Resumes at the playlist's current index, which can be -1 when none is set; 0
                    // is used only without a playlist.
                    int index = playlist != null
                            ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
                    // Player type 3 matches the value sent with the binding intent in onStart.
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.sendEvent("Radio", "Play", "Radio48626");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it changes the track; otherwise only the
                // list cursor moves and rows redraw, with no playback. A true result here also
                // guarantees audioService is non-null.
                boolean matches = isPlayingThisPlaylist();
                if (matches) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as prev: the service skips when it holds this playlist, otherwise the
                // cursor advances in MANUAL mode.
                boolean matches = isPlayingThisPlaylist();
                if (matches) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles: SEQUENTIAL goes to SHUFFLE and any other mode goes back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist the cycle
                // starts from OFF.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids are adapter positions set in onCreateContextMenu, offset by listOffset to get
     * playlist indexes, and the group id picks the action. An id of -1 and unknown groups go to
     * the superclass; every known group reports handled even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = itemId + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        final int type = RingtoneManager.TYPE_RINGTONE;
                        setAsRingtone(position, type);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        final int type = RingtoneManager.TYPE_NOTIFICATION;
                        setAsRingtone(position, type);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        final int type = RingtoneManager.TYPE_ALARM;
                        setAsRingtone(position, type);
                    }
                    break;
                case 4:
                    // Shares one row's description instead of the now-playing text that
                    // createShareIntent uses.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(position);
                            if (ai != null) {
                                String shareDescription = describeItem(ai);
                                if (shareDescription.length() == 0) {
                                    shareDescription = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareDescription);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Starts the track-info flow: the item is kept in pendingItem and dialog 3 shows
                // the spinner, whose onPrepareDialog then starts the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            ai.getSource().isLiveStream();
                            pendingItem = ai;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable, non-live item; 11 asks for autoplay
                // and 12 does not. With the cache service bound the call is direct, otherwise a
                // DOWNLOAD intent starts the service.
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable()
                                && !item2.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument follows the group's autoplay choice, as the
                                // AUTOPLAY extra does on the intent path.
                                audioCacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent intent =
                                        new Intent(
                                                "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        item2.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48626");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable()
                                && !item2.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, false);
                            } else {
                                Intent intent =
                                        new Intent(
                                                "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        item2.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the selection does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row through playTrack.
                case 14:
                    playTrack(position);

                    Analytics.sendEvent("Radio", "Play", "Radio48626");
                    break;
                case 15:
                    playTrack(position);

                    Analytics.sendEvent("Radio", "Play", "Radio48626");
                    break;
                // Groups 16 and 17 pause or stop only when the row is the current track of the
                // playlist the service holds; any other row leaves playback alone.
                case 16:
                    if (audioService != null && playlist != null) {
                        final boolean isPlaying = (playlist.matches(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(position));
                        if (isPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean isPlaying = (playlist.matches(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(position));
                        if (isPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Group 18 sets the row's saved progress to 0, and for the current track also
                // resets the service position. Rows redraw only when something changed, which
                // without a cache service means only the current-track case.
                case 18:
                    if (audioService != null && playlist != null) {
                        final boolean isPlaying = (playlist.matches(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(position));
                        boolean updated = false;
                        if (isPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            updated = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                updated = true;
                            }
                        }
                        if (updated) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Group 19 deletes the cached file, through the bound cache service or a DELETE
                // intent.
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());
                            } else {
                                Intent intent =
                                        new Intent(
                                                "com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the UI, restores track-info state from the bundle, and decides how the playlist
     * arrives: from the manager when expandable, or built at once from resources otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls layout is swapped into the ViewStub at runtime; NO_ID lets the inflated
        // root keep its own id.
        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.radio_controls);
            placeholder.setInflatedId(View.NO_ID);
            View controlsView = placeholder.inflate();
            if (controlsView == null) {
                // If inflation yields no view, the stub is hidden rather than left taking space.
                placeholder.setVisibility(View.GONE);
            } else {
                TextView statusTextView =
                        (TextView) controlsView.findViewById(R.id.track_title);
                if (statusTextView != null) {
                    try {
                        statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the layout's default text color.
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(
                    R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(
                    R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(
                    R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);

        // An id already set is kept; only the -1 sentinel triggers a lookup.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage =
                (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio48626_background_image);
        }

        View background =
                findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        // True when a track-info fetch was in progress at recreation; it makes the load below
        // request a max age of 0.
        boolean showTrackInfoAfterSync = false;
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; missing strings come back null and
            // the scroll offset defaults to 0.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showTrackInfoAfterSync = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;
        // When the manager is already loading, no new request is sent and the playlist arrives
        // through its broadcast instead.
        final boolean existing =
                Radio48626_PlaylistManager.isLoading(this);
        if (!existing) {
            // Expandable playlists come from the manager: maxAge is 86,400,000 ms (24 hours)
            // normally, and 0 when track info was showing or pending.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio48626_track_types,
                    R.array.Radio48626_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final long maxAge =
                        (showingTrackInfo || showTrackInfoAfterSync)
                                ? 0 : 1000 * 60 * 60 * 24;
                loadPlaylist(maxAge);
            } else {
                // Otherwise the playlist is built synchronously from the four resource arrays and
                // shown at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48626/radio_playlist_311032_315366_48626")
                        .setTracks(this,
                                R.array.Radio48626_track_files,
                                R.array.Radio48626_track_titles,
                                R.array.Radio48626_track_descriptions,
                                R.array.Radio48626_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // Flags are recomputed only on a fresh start; after recreation they were already
            // restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio48626_track_types,
                        R.array.Radio48626_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the spinner when expansion is still running; before the menu exists this
            // only sets progressShowing.
            if (Radio48626_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers track info for an existing item, plus the enabled ringtone, notification, alarm and
     * share entries; each entry's id is the raw adapter position, which onContextItemSelected
     * offsets again. Nothing is added for an invalid index or without a playlist, and the ringtone
     * entry also needs telephony, matching setAsRingtone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // List long presses carry AdapterContextMenuInfo, whose position is the adapter row.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1,
                            info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2,
                            info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3,
                            info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Ids: 3 is a cancellable progress spinner shown during a track-info fetch, 2 is the
     * track-info dialog whose content view is kept in trackInfoView, and 0 comes from
     * DialogFactory. Managed dialogs are created once and reused, so their contents are filled in
     * onPrepareDialog each time they show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                result = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new RadioDialogCancelHandler48626(this));
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new RadioDialogClickListener48626(this))
                        .setOnCancelListener(
                                new RadioCancelListener48626(this)).create();
                break;
            case 0:
                result = DialogFactory.createDialog(this);
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share entry stays only when hasShareAction is set; its provider is given a history
        // file name and the current share intent through its a methods.
        if (hasShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.a("share_history.xml");
                shareProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Keeping the refresh item lets showRefreshProgress find it; a spinner requested before
        // the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch and drops references to the pending item, the service and
     * the background image, clearing the image's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService cached = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes after adding listOffset are ignored; the superclass is called either
        // way.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);

            Analytics.sendEvent("Radio", "Play", "Radio48626");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Cases that leave handled false, including both shuffle items and the repeat items without a
     * playlist, are offered to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Scroll position is saved before expansion so refreshList can restore it when the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();

                Analytics.sendEvent("Radio", "Refresh", "Radio48626");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);

                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // With no current track to jump to, this entry only reports that there is none.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
        }

        if (!handled) {
            if (ActionBarHelper.handleMenuItem(this, item)) {
                handled = true;
            }
        }

        boolean result = false;
        if (handled) {
            result = true;
        } else if (super.onOptionsItemSelected(item)) {
            result = true;
        }

        return result;
    }

    /**
     * Saves scroll and playback state on every pause, so refreshList can restore the position
     * after a reload.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        savePlaybackState();

        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set. Each optional field hides its
        // heading, separator and text together when empty, while the title falls back to
        // track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText =
                            (TextView) trackInfoView.findViewById(
                                    R.id.title_text);
                    if (titleText != null) {
                        titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(
                            R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(
                            R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(
                            R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(
                            R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(
                            R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(
                            R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);

                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // Posted to the scroll view's queue rather than run at once;
                            // trackInfoScrollY holds the offset saved in onSaveInstanceState.
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView
                                        .post(new RadioScrollRunnable48626(this,
                                                scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that suits the item: RemoteInfoTask with the URI for live
            // streams, AssetInfoTask with an asset file descriptor for packaged files, and
            // StreamInfoTask with the URI otherwise. Results return through the callback objects,
            // which hold the item.
            AudioItem item = pendingItem;
            if (item != null) {
                boolean isStream = item.getSource().isLiveStream();
                pendingItem = item;
                if (isStream) {
                    RadioStreamInfoCallback48626 callback =
                            new RadioStreamInfoCallback48626(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    RadioMetadataCallback48626 callback =
                            new RadioMetadataCallback48626(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String fileName = item.getUri();
                            // Asset paths are prefixed with the playlist folder when it is
                            // non-empty: folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                            String folder = (playlist != null) ? playlist
                                    .getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new RadioTrackInfoTask48626(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, an error task is posted and an error event goes to the
                // tracker.
                if (handler != null) {
                    handler.post(new RadioTrackInfoErrorTask48626(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        if (super.onPrepareOptionsMenu(menu)) {
            result = true;
        }

        return result;
    }

    /**
     * For expandable playlists, reloads according to the status the manager stored: EXPANDED
     * expands again from resources, SAVED reloads the file with a 24-hour max age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48626_PlaylistManager
                    .getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only stored here; onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The track-info scroll
     * offset is captured only while the dialog shows; otherwise the key is absent and onCreate
     * defaults it to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView
                        .findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with the START action unless already bound or binding, binds the
     * cache service, registers the three receivers, and refreshes the controls. Each receiver is
     * created only when its field is null and onStop unregisters and nulls it, so registrations
     * stay balanced across start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingStarted) {
            bindingStarted = true;
            Intent intent = new Intent(
                    "com.mivorio.dev315366.app311032.audio.action.START",
                    null, this, AudioService.class);
            // Player type 3 is the same value onClick sends with play.
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // State, text, position, track and error broadcasts from the audio service all go to
            // one receiver, which sorts them by action.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast"
                    + ".NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast"
                    + ".POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app311032.SetRingtoneService" +
                            ".RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // All five manager replies share one receiver; SAVED is accepted but causes no change.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager" +
                            ".broadcast.PLAYLIST_LOADED"
            );
            filter.addAction("com.mivorio.dev315366.app311032.Radio48626.PlaylistManager" +
                    ".broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager" +
                            ".broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager" +
                            ".broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev315366.app311032.Radio48626.PlaylistManager" +
                            ".broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Has effect only when audioService is already set; a new binding's connection callback
        // cannot run before this main-thread method returns.
        updateNowPlaying();

        Analytics.activityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio48626_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);

            serviceBound = false;
            bindingStarted = false;
        }
        if (cacheServiceBound) {
            unbindService(playlistServiceConnection);
            cacheServiceBound = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up again after the screen restarts.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService cached = audioService;
    }

    /**
     * Handles the playlist manager's replies. Loaded and expanded playlists are read from the
     * manager's static slot, given repeat OFF and the current shuffle mode, synced into the
     * service and shown; a failed load falls back to expanding from resources.
     */
    class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio48626 activity;

        public PlaylistManagerReceiver(Radio48626 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Computed before activity.playlist is replaced, so the comparison is against the
                // previous playlist.
                boolean syncService = false;
                if (activity.audioService != null) {
                    Playlist cached = activity.audioService.getPlaylist();
                    if (cached == null || (cached.matches(activity.playlist))) {
                        syncService = true;
                    }
                }

                RepeatMode repeatMode = RepeatMode.OFF;

                // Read before replacement as well, so the shuffle mode of the previous playlist,
                // or of the service, carries over.
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist newPlaylist = Radio48626_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());
                    // Only the loaded path saves the playlist back through the manager; the
                    // expanded path does not.
                    activity.savePlaylist();
                    if (syncService) {
                        activity.audioService
                                .setPlaylist((activity.playlist));
                        activity.audioService.refreshPlaylist();
                    }

                    activity.updateNowPlaying();

                    // A paused service on this playlist has its ticker stopped after the refresh.
                    if (activity.audioService != null) {
                        if (activity.isPlayingThisPlaylist()) {
                            if (activity.audioService
                                    .getState() == PlayerState.Paused) {
                                if (activity.progressTicker != null) {
                                    activity.progressTicker.stop();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved file was loaded, so the playlist is rebuilt from resources.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean syncService = false;
                if (activity.audioService != null) {
                    Playlist cached = activity.audioService.getPlaylist();
                    if (cached == null || (cached.matches(activity.playlist))) {
                        syncService = true;
                    }
                }

                RepeatMode repeatMode = RepeatMode.OFF;

                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist newPlaylist = Radio48626_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());
                    if (syncService) {
                        activity.audioService
                                .setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                // Progress is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to update once the playlist is saved.
            } else if ("com.mivorio.dev315366.app311032.Radio48626.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status name is parsed with valueOf, which throws on a name PlaylistStatus
                // lacks; only ERROR_EXPANDING hides the spinner.
                String statusText = intent
                        .getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager" +
                                ".extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus
                            .valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Receives the ringtone service's result broadcasts registered in onStart.
     */
    class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio48626 activity;

        public SetRingtoneReceiver(Radio48626 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both results are accepted without further feedback.
            if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio48626 activity = null;

        public AudioCacheServiceReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Radio48626 cached = activity;
        }

    }

    /**
     * Mirrors service broadcasts into the controls, ignoring all of them while the service holds
     * another playlist or none.
     */
    class AudioServiceReceiver extends BroadcastReceiver {
        final Radio48626 activity;

        public AudioServiceReceiver(Radio48626 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            AudioService cached = activity.audioService;

            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED"
                        .equals(action)) {
                    // The state name is parsed with valueOf, which throws on a null or unknown
                    // name.
                    String statusText = intent
                            .getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                    switch (PlayerState.valueOf(statusText)) {
                        // Stopped resets seek bar and time, shows play, starts the ticker, and
                        // blanks the title unless it already shows the no_track text.
                        case Stopped:
                            // Only this case looks the seek bar up; POSITION_CHANGED uses it only
                            // once found.
                            if (activity.seekBar == null) {
                                activity.seekBar =
                                        (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setTimeText("0:00");

                            activity.updatePlayPauseButtons(false);

                            if (activity.progressTicker != null) {
                                if (activity.timeView != null) {
                                    activity.progressTicker.start();
                                    activity.timeView.setVisibility(View.VISIBLE);
                                }
                            }

                            String s = activity.statusText;
                            if (s != null && !s.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        // Preparing takes the title from the service and shows pause before any
                        // audio plays.
                        case Preparing:
                            if (cached != null) {
                                activity.setTrackTitle(cached.getNowPlayingText());
                            }

                            activity.updatePlayPauseButtons(true);

                            if (activity.progressTicker != null) {
                                if (activity.timeView != null) {
                                    activity.progressTicker.start();
                                    activity.timeView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setTimeText("0:00");
                            break;
                        // Playing refreshes title and time through updateNowPlaying, which also
                        // queues the position updater.
                        case Playing:
                            activity.updateNowPlaying();
                            activity.updatePlayPauseButtons(true);

                            if (activity.progressTicker != null) {
                                if (activity.timeView != null) {
                                    activity.progressTicker.start();
                                    activity.timeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);

                            if (activity.progressTicker != null) {
                                activity.progressTicker.stop();
                            }
                            break;
                        default:
                            break;
                    }

                    // Rows redraw on every state change so the adapter can show the current
                    // track's new state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    // The SEEK_POSITION extra, default 0, drives both the seek bar and the
                    // formatted time; without a seek bar only the time changes.
                    if (activity.seekBar != null) {
                        int duration = intent.getIntExtra(
                                "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(duration);
                        activity.setTimeText(TimeFormatter.format(duration));
                    } else {
                        int duration = intent.getIntExtra(
                                "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(duration));
                    }
                } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String statusText = intent
                            .getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track; while the service is stopped, new text is
                    // blanked unless the title shows no_track.
                    if (statusText == null || statusText.length() == 0) {
                        statusText = activity.getString(R.string.no_track);
                    } else {
                        if (cached != null) {
                            if (cached.getState() == PlayerState.Stopped) {
                                String s = activity.statusText;
                                if (s != null
                                        && !s.equals(activity.getString(R.string.no_track))) {
                                    statusText = "";
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(statusText);
                } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED"
                        .equals(action)) {
                    // Track changes are reflected through the state and text broadcasts.
                } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR"
                        .equals(action)) {
                    String errorMessage = intent
                            .getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                    // Errors replace the title; a missing message leaves it as it was.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }
}
