/*
 * Drives a radio playlist screen: a list activity that shows the tracks, binds to AudioService for
 * playback and to AudioCacheService for downloads, and relies on the Radio48654_PlaylistManager
 * service to load, expand and save the playlist. onCreate builds the controls and then either
 * builds the playlist from resource arrays or asks the manager for it. onStart binds the services
 * and registers three broadcast receivers, which call back into the package-private fields and
 * methods here. onStop reverses that and saves an expandable playlist. The playlist object is
 * shared with the service through setPlaylist, and list scroll, modes and dialog state persist
 * through preferences and the instance state bundle.
 */
package com.mivorio.dev315366.app311032;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio48654 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugFlag = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not resolved yet. onCreate replaces it with ActionBarHelper.getThemeId, and the
     * value is then used for theming and for the title in share text.
     */
    int themeColor = -1;
    /**
     * Replaced in onStart from PodcastPreferences each time the activity starts.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast reused by showToast, so a new mode message replaces the text of the previous
     * one instead of creating another toast.
     */
    private Toast toast = null;

    /**
     * True while the audio service connection is bound. onStop unbinds and clears it, and
     * startTrack binds again while it is false.
     */
    boolean serviceBound = false;
    /**
     * Null before the connection supplies it and again after onDestroy. Code here checks it before
     * calling it, or relies on isServicePlayingPlaylist having proved it non-null.
     */
    AudioService audioService;
    /**
     * Bound cache service. When it is null, download and delete requests fall back to starting
     * AudioCacheService with an intent, while cancel and progress reset are skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * Set once a bind is requested, so onStart does not bind again before the connection reports
     * back. onStop clears it only when it undoes an established binding.
     */
    private boolean bindPending = false;
    /**
     * Whether the playlist comes from the manager service rather than straight from resource
     * arrays. It decides loading in onCreate, reloading in onRestart and saving in onStop, and it
     * survives recreation in the bundle.
     */
    private boolean expandable;
    /**
     * Feature switches for the context menu; each one gates both adding its entry in
     * onCreateContextMenu and acting on it in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps and configures the share action or removes it.
     */
    private boolean shareVisible = false;
    /**
     * List view state taken in onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    int scrollY;

    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    Playlist playlist;

    /**
     * Refresh action item, present only when onCreateOptionsMenu kept it because
     * needsRefreshAction was set.
     */
    private MenuItem refreshItem;
    /**
     * Pending-progress flag: true when refresh progress was requested before the menu item
     * existed, so onCreateOptionsMenu can show it later. It is saved across recreation.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item; it is set for expandable playlists.
     */
    private boolean needsRefreshAction;

    private Radio48654$PlaylistManagerReceiver playlistManagerReceiver;
    PlaylistLoader playlistLoader;
    private Radio48654$AudioServiceReceiver audioServiceReceiver;
    private Radio48654$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retaining;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved across recreation.
     */
    String statusText;

    /**
     * Cached title view. Setting it to null makes the next setTrackTitle look the view up again
     * and makes refreshPlayback reload the now-playing text.
     */
    private TextView trackTitle;
    /**
     * Looked up lazily by resetProgress and cleared in onStop; the receivers skip it while it is
     * null.
     */
    SeekBar seekBar;
    TextView timeCurrent;

    /**
     * Item whose track info is being fetched for dialog 3. It is saved as GettingTrackInfo so a
     * recreated activity can load it again.
     */
    AudioItem trackInfoItem;
    boolean blinkVisible = false;
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Fetched track details shown by dialog 2; all six are written to and read from the instance
     * state bundle.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Cancelled and dropped in onStop.
     */
    Radio48654CacheSyncTask trackInfoWorker;
    /**
     * Background loader started when dialog 3 is prepared; onDestroy cancels it.
     */
    TrackInfoTask2 trackInfoLoader;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private ImageView backgroundImage;

    /**
     * Handler on the thread that created the activity. It posts the track-info failure runnables
     * so they run after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    /**
     * onStart binds the cache service only while this is false. onStop unbinds that connection
     * only while it is true, then clears it.
     */
    boolean pendingStart;
    /**
     * Display rotation captured at the end of onCreate; it stays -1 until then.
     */
    private int rotation = -1;
    /**
     * When true, the next updateList that finds a playlist and a bound service may start track 0,
     * then clears the flag. onCreate resets it to false.
     */
    boolean needsSelection;

    /**
     * The same audioConnection object is used for every bind and unbind of the audio service, so
     * unbindService in onStop matches the binds made in onStart or startTrack.
     */
    private ServiceConnection audioConnection = new Radio48654AudioServiceConnection(this);
    private ServiceConnection fallbackConnection = new SecondaryServiceConnection(this);
    /**
     * Started by resumeTimer and stopped by the receivers when playback pauses.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio48654ProgressTimerListener(this));

    /**
     * Builds share text for a playlist item: the title with any of album, artist and year in
     * parentheses, then the URI when the item asks to share it, all wrapped in the listening_to
     * string. For title Song, no album, artist Band and year 1999 it builds Song (Band, 1999). An
     * untitled item uses its URI alone, and a null item wraps an empty description.
     */
    private String describeItem(AudioItem item) {
        String s = "";

        // Build the track description, if available.
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The parenthetical lists the present parts in album, artist, year order,
                // separated by commas, and is left out when none is present.
                if (haveAlbum || haveArtist || haveYear) {
                    s += " (";
                    if (haveAlbum) {
                        s += album;
                        if (haveArtist) {
                            s += ", " + artist;
                        }
                        if (haveYear) {
                            s += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        s += artist;
                        if (haveYear) {
                            s += ", " + year;
                        }
                    } else if (haveYear) {
                        s += year;
                    }
                    s += ")";
                }
                // The URI is appended only in the titled branch; an untitled item already uses its
                // URI as its whole text.
                if (item.shouldShareUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            }
            else {
                // A null title also lands here, so s is reset from the URI or to empty rather than
                // staying null.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    s = item.getUri();
                }
                else {
                    s = "";
                }
            }
        }

        return getString(R.string.listening_to, s);
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if(audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * True only when both the service and the playlist exist and the service's playlist isSameAs
     * this one. The receivers and the playback controls use it to ignore a service that is busy
     * with another playlist.
     */
    final boolean isServicePlayingPlaylist() {
        boolean playing = false;

        if (audioService != null && playlist != null) {
            playing = playlist.isSameAs(audioService.getPlaylist());
        }

        return playing;
    }

    private boolean canSetRingtone() {
        TelephonyManager telephonyManager;

        // A device without a phone radio has no ringtone to set.
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as capable; only a reported PHONE_TYPE_NONE blocks
        // ringtones.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks SetRingtoneService to use the track at pos as a ringtone, notification or alarm sound.
     * The checks run in order: external storage mounted, playlist present, item at a valid index,
     * not a live stream, and for ringtones a phone-capable device; the first one that fails shows
     * a long toast. type must be one of the three RingtoneManager types, because the failure
     * toasts that name it go through getTypeLabel, which throws otherwise. The result comes back
     * as a broadcast to SetRingtoneReceiver.
     */
    private void setAsSound(int pos, int type) {
        Intent intent;
        AudioItem item;
        String state;

        // Can't use a live stream as a ringtone or alarm.
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // An invalid index becomes a null item, which is reported by the
                // could-not-get-item toast instead of throwing.
                item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                getTypeLabel(type)
                            ),
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    else {
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Plays the track at pos through the service. The playlist's current index is moved first, so
     * the service, handed the same playlist, starts there, and the play intent also carries
     * TRACK_INDEX. Auto-play is turned off before the start request. It expects the list adapter
     * to be set, since the item is read from it, and it sends nothing when that item or the
     * service is null.
     */
    void startTrack(int pos) {
        AudioItem item;
        Intent intent;

        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        item = (AudioItem)getListAdapter().getItem(pos);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", pos);
            startService(intent);
            // Clearing the view reference makes the next refreshPlayback fetch and set the
            // now-playing title again.
            trackTitle = null;
            // When not bound, the same play intent is used to bind, and bindPending stops onStart
            // from binding again in the meantime.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlayback();
            }
        }
    }

    /**
     * Asks the manager service to read the saved playlist file, passing the maximum age the caller
     * will accept. The answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent(
            "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.LOAD",
            null,
            this,
            Radio48654_PlaylistManager.class
        );

        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48654_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Rebuilds the playlist from resources through the manager service. An empty playlist shell
     * with the current playlist mode and repeat OFF is registered as the manager's current
     * playlist. The intent passes the four track resource arrays so the service can fill the shell
     * and then save it to the same file that loadPlaylist reads. PLAYLIST_EXPANDED, or an ERROR
     * with ERROR_EXPANDING, later hides the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent;
        Playlist p;

        intent = new Intent(
            "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Radio48654_PlaylistManager.class
        );

        // Unlike the non-expandable path in onCreate, no tracks are set on the builder; the
        // manager service supplies them from the resource ids passed below.
        p = (new PlaylistBuilder(this))
            .setName("Radio48654/radio_playlist_311032_315366_48654")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (p != null) {
            Radio48654_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48654_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48654_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48654_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48654_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48654_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // Without a shell nothing is sent: the user is told, and the list is redrawn with the
            // playlist already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Saves the activity's playlist to the JSON file. The save intent carries only the file name,
     * so the playlist must be set as the manager's current playlist before the service is started.
     */
    final void savePlaylist() {
        Intent intent;

        intent = new Intent(
            "com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.action.SAVE",
            null,
            this,
            Radio48654_PlaylistManager.class
        );
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48654_playlist.json");
        Radio48654_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Brings the title, time and buttons in line with the service, but only when the service is
     * bound and playing this playlist. The title is reloaded only when the title view reference
     * was cleared, as startTrack and onStop do. A position of -1 shows 0:00. While the service
     * plays, progressTask is posted on the time view to run after 1000 ms.
     */
    final void refreshPlayback() {
        int ms;

        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                ms = audioService.getPosition();
                if (ms != -1) {
                    setTimeText(TimeFormatter.format(ms));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.postDelayed(progressTask, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }

            // The buttons follow the service's playing flag even when it has no current track.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service is playing this
     * playlist; otherwise play is shown. A call with true while the service holds a different
     * playlist therefore still shows play. The buttons are looked up lazily, and missing views are
     * skipped.
     */
    void updatePlayButtons(boolean playing) {
        boolean playingPlaylist;

        playingPlaylist = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service holds a local copy of the given URI.
    boolean isCached(String uri) {
        // The cache maps the URI to a file path, and the check is only whether that file exists. A
        // null or empty URI, or an unbound cache, counts as not cached.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Puts the current playlist into the list. The first call creates a PlaylistAdapter, and later
     * calls swap the playlist into it. The scroll position saved by savePosition is restored, then
     * a pending needsSelection may auto-start track 0. A null listView makes the call do nothing.
     */
    void updateList(ListView listView) {
        PlaylistAdapter adapter;
        boolean playing;

        if (listView != null) {
            adapter = (PlaylistAdapter)getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(
    				this,
    				playlist,
    				R.layout.audio_list_row_radio48654
                );
                setListAdapter(adapter);
            }
            else {
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop default to 0, so with nothing saved the list opens at the top.
            // Saved values 5 and -20 put row 5 twenty pixels above the list's top edge.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, y);
            }

            // Track 0 is started only if the service is idle, or active on a different playlist.
            // Whenever the playlist and service are both present the flag is cleared, so this runs
            // once.
            if (needsSelection && playlist != null && audioService != null) {
                playing = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playing)) {
                    startTrack(0);
                }

                needsSelection = false;
            }
        }
    }

    /**
     * statusText is recorded before the view check, so the title survives in the bundle even when
     * the view is missing.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    /**
     * Applies a playlist mode to the activity's playlist and to the service's playlist, which may
     * be a separate object. It then stores the mode's name under PLAYLIST_MODE in the
     * AudioActivity preferences with a synchronous commit. A null or empty message skips the
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage){
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }

        preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, except that the service receives the mode
     * directly rather than through its playlist; the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage){
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Records the list scroll for updateList: the first visible row and the pixel top of that
     * row's view, or 0 when the list has no children. With a playlist it also stores the player
     * state name and the current index. It is called from onPause and before a refresh.
     */
    private void savePosition() {
        View view;
        int y;
        int index;
        SharedPreferences.Editor editor;
        SharedPreferences prefs;

        index = getListView().getFirstVisiblePosition();
        view = getListView().getChildAt(0);
        y = (view == null) ? 0 : view.getTop();
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label string and throws IllegalArgumentException for any
     * other value.
     */
    private String getTypeLabel(int type) {
        String label;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return label;
    }

    /**
     * Ignores null or empty text; otherwise it reuses one Toast, creating it on first use.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    void setTimeText(String s) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(s);
        }
    }

    /**
     * Removes the progress view from the refresh item and clears the pending flag, so a later
     * onCreateOptionsMenu will not restart it.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * With the refresh item available the spinner is shown at once. Otherwise refreshing is left
     * true so onCreateOptionsMenu shows the spinner when the item is created.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        }
        else {
            refreshing = true;
        }
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. If the service holds a
     * playlist that does not match the activity's, it must be the same playlist by isSameAs, or
     * nothing changes; the current index is then carried over. The player state is copied from the
     * service, and finally the playlist is set and refreshed on the service. The callers assign
     * activity.playlist first, so the match check and the new playlist refer to the same object.
     */
    static void syncPlaylist(Radio48654 activity, Playlist playlist) {
        int pos;
        AudioItem item;

        if (activity.audioService != null && playlist != null) {
            if (activity.audioService.getPlaylist() != null) {
                Playlist.checkState();
                if (!activity.audioService.getPlaylist().matches((Object) activity.playlist)) {
                    if (activity.audioService.getPlaylist().isSameAs(playlist)) {
                        // Update the current track position, if necessary.
                        pos = activity.audioService.getPlaylist().getCurrentIndex();
                        // The service's own index is reused when it still points at the service's
                        // current item; otherwise that item is found in the new playlist, first by
                        // object and then by URI. For example, if the service's index 3 no longer
                        // holds its current item and that item's URI sits at 5 in the new list,
                        // the new playlist moves to 5.
                        if (pos == -1 || !AudioItem.isSame(activity.audioService.getPlaylist().getItem(pos), activity.audioService.getCurrentItem())) {
                            item = activity.audioService.getCurrentItem();
                            if (item != null) {
                                pos = playlist.indexOf(item);
                                if (pos == -1) {
                                    pos = playlist.indexOfUri(item.getUri());
                                }
                            }
                            else {
                                pos = -1;
                            }
                        }
                        // An index of -1 or one out of range leaves the new playlist's index
                        // untouched.
                        if (playlist.isValidIndex(pos)) {
                            playlist.setCurrentIndex(pos);
                        }
                    }
                    else {
                        // A different playlist, so nothing can be synced.
                        return;
                    }
                }
                playlist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
    }

    /**
     * Needs both the timer and the time view; if either is missing, nothing starts and the label's
     * visibility is unchanged.
     */
    static void resumeTimer(Radio48654 activity) {
        if (activity.progressTimer != null && activity.timeCurrent != null) {
            activity.progressTimer.start();
            activity.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted on the time view by refreshPlayback, one second after playback is seen running.
     */
    Runnable progressTask = new Radio48654ProgressUpdater(this);

    /**
     * Finds the seek bar on demand because onStop clears it, then zeroes the bar and the time
     * label.
     */
    static void resetProgress(Radio48654 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Builds the plain-text share intent. With a current track in the service it uses the
     * now-playing text, unless that is the no_track string, plus the URI when the item allows it.
     * Otherwise it describes the playlist's current item. If that still gives no text, it says the
     * user is listening to the screen's title.
     */
    private Intent buildShareIntent() {
        String s = "";
        Intent intent;
        AudioItem item;

        if (audioService != null && audioService.hasCurrentTrack()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, text);
            }

            item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (s.length() > 0) {
                    s += " ";
                }
                s += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = describeItem(playlist.getCurrentItem());
        }

        if (s.length() == 0) {
            s = getString(
                    R
            .string.listening_to,
                ActionBarHelper.getTitle(this, themeColor)
            );
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, s);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the mode indicators. Play hands this playlist to the service
     * and starts it at the playlist's current index, or 0 without a playlist. Previous and next go
     * to the service only when it is playing this playlist; otherwise they move the playlist's own
     * position and redraw the list. Pause and stop are sent even when the service holds another
     * playlist.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(
                        "com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0
                    );
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio48654");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
            else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle has two
                // states.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF. With no playlist the current
                // mode reads as OFF, so a click sets ONE_TRACK on the service and in preferences
                // only.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs a context-menu action on a list row. The item id carries the row's list position, which
     * onCreateContextMenu passed when adding the entry, and the group id selects the action.
     * listOffset is added to get the playlist index. An item id of -1 and unknown groups go to the
     * superclass, and known groups report handled even when a guard skipped the work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        boolean changed = false;
        Intent intent;
        AudioItem playlistItem;

        int itemId = item.getItemId();
        if (itemId != -1) {
            int pos = listOffset + itemId;
    		switch (item.getGroupId()) {
    			case 1:
                    if (ringtoneEnabled) {
    					setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
    				}
    				break;
    			case 2:
                    if (notificationEnabled) {
    					setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
    				}
    				break;
    			case 3:
    				if (alarmEnabled) {
    					setAsSound(pos, RingtoneManager.TYPE_ALARM);
    				}
    				break;
                // Sharing builds its text from this row's item, not from the service's current
                // track as buildShareIntent does.
                case 4:
                    intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            playlistItem = playlist.getItem(pos);
                            if (playlistItem != null) {
                                String s = describeItem(playlistItem);
                                if (s.length() == 0) {
                                    s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s);
                            }
                            else {
                                Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                        else {
                            Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                            ).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item for onPrepareDialog and shows the progress dialog; the loader
                // for the item starts when that dialog is prepared.
                case 6:
                    if (playlist != null) {
                        playlistItem = playlist.getItem(pos);
                        if (playlistItem != null) {
                            playlistItem.getSource().isLiveStream();
                            trackInfoItem = playlistItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download an item that is downloadable and not a live stream,
                // with autoplay true here and false in 12. Without a bound cache the request goes
                // to AudioCacheService as an intent.
                case 11:
                    if (playlist != null) {
                        playlistItem = playlist.getItem(pos);
                        if (playlistItem != null) {
                            if (playlistItem.isDownloadable() && !playlistItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(playlistItem.getUri(), false, true);
                                }
                                else {
                                    intent = new Intent(
                                        "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                    intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        playlistItem.getUri()
                                    );
                                    intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.sendEvent("Radio", "Play", "Radio48654");
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        playlistItem = playlist.getItem(pos);
                        if (playlistItem != null) {
                            if (playlistItem.isDownloadable() && !playlistItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                                else {
                                    intent = new Intent(
                                        "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                    intent.putExtra(
                                        "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        playlistItem.getUri()
                                    );
                                    intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        playlistItem = playlist.getItem(pos);
                        if (playlistItem != null) {
                            audioCacheService.cancelDownload(playlistItem.getUri());
                        }
                    }
                    break;
                case 14:
                    startTrack(pos);
                    Analytics.sendEvent("Radio", "Play", "Radio48654");
                    break;
            	case 15:
                    startTrack(pos);
                    Analytics.sendEvent("Radio", "Play", "Radio48654");
                    break;
            	// Pause and stop act only on the row that is the current index of the playlist the
            	// service is playing.
            	case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
            	case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
            	// Resets saved progress. For the service's current row the playback position is
            	// reset and the cached progress zeroed. For any other row only the cached progress
            	// is zeroed, which needs the bound cache. The list is redrawn only if something
            	// changed.
            	case 18:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            changed = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            	// Deletes the cached copy, either directly through the bound cache or with a
            	// DELETE intent.
            	case 19:
                    if (playlist != null) {
                        playlistItem = playlist.getItem(pos);
                        if (playlistItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(playlistItem.getUri());
                            }
                            else {
                                intent = new Intent(
                                    "com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                intent.putExtra(
                                    "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                    playlistItem.getUri()
                                );
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
    		}
            handled = true;
    	}
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen and the playlist. The controls are inflated into the music_controls stub,
     * the buttons are wired to onClick, and the theme and background are applied. Saved state
     * restores the track-info and refresh flags. Unless the manager is already loading, an
     * expandable playlist is loaded from the saved file, while a fixed one is built from the four
     * resource arrays and shown. When the manager is busy, the result arrives through
     * PlaylistManagerReceiver once onStart registers it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	ListView list;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id that the inflated layout declares instead of replacing it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView)inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    // A colour parse failure is ignored, and the view keeps its default colour.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId(this);
        }
    	ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
    		ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
    	    ActionBarHelper.applyTheme(this, actionBar, themeColor);
        }
    	list = getListView();
        // The context menu on list rows feeds onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48654_background_image);
        }
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7f333333);
        }

        // If there is some saved state, get the current item and activity state.
        boolean restored = false;
        // The keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restored = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Create or load the playlist.
        needsSelection = false;
        if (!Radio48654_PlaylistManager.isLoading(this)) {
            // Decided from the track type and file arrays; an expandable playlist needs the
            // manager service to build it.
            expandable = Playlist.isExpandable(
                this,
                R.array.Radio48654_track_types,
                R.array.Radio48654_track_files
            );
            // A max age of 0 is passed instead when the track-info dialog was showing or a
            // track-info item was restored.
            if (expandable) {
                needsRefreshAction = true;

                // Load the saved playlist if it's not more than a day old.
                loadPlaylist((showingTrackInfo || restored) ? 0 : 86400000L);
            }
            else {
                // A non-expandable playlist is complete from resources, so the list is filled
                // right away without the manager service.
                playlist = (new PlaylistBuilder(this))
                    .setName("Radio48654/radio_playlist_311032_315366_48654")
                    .setTracks(
                        this,
                        R.array.Radio48654_track_files,
                        R.array.Radio48654_track_titles,
                        R.array.Radio48654_track_descriptions,
                        R.array.Radio48654_track_types
                    )
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateList(list);
            }
        }
        else {
            // On a fresh start while the manager is busy, expandable is computed here; after
            // recreation the bundle value is kept.
            if (savedInstanceState == null) {
                expandable = Playlist.isExpandable(
                    this,
                    R.array.Radio48654_track_types,
                    R.array.Radio48654_track_files
                );
                needsRefreshAction = expandable;
            }
            // If an expansion is in progress the spinner is requested; it shows once the refresh
            // item exists.
            if(Radio48654_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the row's context menu. Each entry is added with the list position as its item id and
     * the action as its group id, which onContextItemSelected decodes. Nothing is added for an
     * index outside the playlist, and the ringtone entry also requires a phone-capable device.
     */
    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View v,
        ContextMenu.ContextMenuInfo menuInfo
    ) {
        AdapterView.AdapterContextMenuInfo info;

    	super.onCreateContextMenu(menu, v, menuInfo);
        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
    		AudioItem item = playlist.getItem(pos);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
                menu.add(
                    6,
                    info.position,
                    0,
                    R.string.audio_context_menu_track_info
                );
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && canSetRingtone()) {
                menu.add(
                    1,
                    info.position,
                    0,
                    R.string.audio_context_menu_ringtone
                );
    		}
            if (notificationEnabled) {
                menu.add(
                    2,
                    info.position,
                    0,
                    R.string.audio_context_menu_notification_sound
                );
    		}
            if (alarmEnabled) {
                menu.add(
                    3,
                    info.position,
                    0,
                    R.string.audio_context_menu_alarm_sound
                );
    		}
            if (shareEnabled) {
                menu.add(
                    4,
                    info.position,
                    0,
                    R.string.audio_context_menu_share
                );
    		}
        }
    }

    /**
     * Dialog 2 inflates the track-info view and keeps it in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Dialog 3 is an indeterminate progress dialog whose cancel listener is
     * given this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                trackInfoView = (LayoutInflater.from(this)).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                        android.R.string.ok,
                        new Radio48654TrackInfoOkListener(this)
                    )
                    .setOnCancelListener(new Radio48654TrackInfoCancelListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio48654TrackInfoProgressCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu. The share action is configured with a fresh share intent only
     * when shareVisible is set, and removed otherwise. The refresh item is kept and remembered
     * only when needsRefreshAction is set, and a progress request made before the menu existed is
     * shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ShareActionProvider shareProvider;
        MenuItem item;
        MenuInflater menuInflater;

        menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                shareProvider = (ShareActionProvider)item.getActionProvider();
                shareProvider.a("share_history.xml");
                shareProvider.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(menuInflater, menu);
        if (needsRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info loader and drops references, clearing the background image's
     * drawables so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService s = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative playlist positions are ignored; the superclass still receives the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int pos = listOffset + position;

        if (pos >= 0) {
            startTrack(pos);
            Analytics.sendEvent("Radio", "Play", "Radio48654");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options items. Actions that ran set handled. The shuffle items change the mode
     * but leave it false, and the repeat items leave it false without a playlist, so those items
     * are then offered to ActionBarHelper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService s = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saving the scroll first lets updateList restore it once the expansion finishes.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48654");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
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
        }

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Persists the scroll, player state and current index each time the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePosition();
        retaining = false;
    }

    /**
     * Fills dialogs before they show. For dialog 2, the artist, album, year, shoutcast and
     * description sections each show their heading, divider line and text only when non-empty, and
     * the title falls back to track_has_no_title. For dialog 3 it starts the loader that fits the
     * item, and dialog 0 is handed to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AudioItem item;
        Runnable r;

        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Filled only while showingTrackInfo is set and the view exists; otherwise the dialog
            // keeps whatever it held before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        titleText.setText(infoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(infoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore scroll position.
                        ScrollView view = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The restore is posted so that it runs after the dialog lays out its
                        // content, using the saved scrollY.
                        if (view != null) {
                            r = new Radio48654ScrollRestoreRunnable(this, view);
                            view.post(r);
                        }
                    }
                }
                else {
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
        else if (id == 3) {
            item = trackInfoItem;
            if (item != null) {
                // Live streams are queried remotely. Other items have their metadata read, from an
                // asset or from a stream by URI.
                if (item.getSource().isLiveStream()) {
                    RemoteInfoTask x = null;
                    trackInfoItem = item;
                    Radio48654StreamInfoListener listener = new Radio48654StreamInfoListener(this, item);
                    x = new RemoteInfoTask(listener);
                    trackInfoLoader = x;
                    x.execute(new String[] {item.getUri()});
                }
                else {
                    trackInfoItem = item;
                    Radio48654TrackMetadataListener listener = new Radio48654TrackMetadataListener(this, item);
                    if (item.isAsset()) {        // Local track
                        AssetInfoTask l = null;
                        l = new AssetInfoTask(listener);
                        trackInfoLoader = l;
                        try {
                            String trackFile = item.getUri();
                            // Assets are resolved relative to the playlist folder: folder music
                            // and URI a.mp3 open music/a.mp3, while an empty or missing folder
                            // uses the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                trackFile = folder + "/" + trackFile;
                            }
                            l.execute(new AssetFileDescriptor[] {getAssets().openFd(trackFile)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the loader and item are dropped and
                            // the failure runnable is posted, so it runs after this dialog has
                            // been prepared.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                r = new TrackInfoFailedRunnable(this, item);
                                handler.post(r);
                            }
                        }
                    }
                    else {        // Streamed track
                        StreamInfoTask d = null;
                        d = new StreamInfoTask(listener);
                        trackInfoLoader = d;
                        d.execute(new String[] {item.getUri()});
                    }
                }
            }
            else {
                // A missing item is reported through a posted runnable and an analytics event.
                if (handler != null) {
                    r = new Radio48654TrackInfoMissingRunnable(this);
                    handler.post(r);
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reacts to the manager's stored status. EXPANDED starts a new
     * expansion, SAVED reloads the saved file under the same one-day limit, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        PlaylistStatus status;

        super.onRestart();
        if (expandable) {
            LifecycleTracker.onRestart();
            status = Radio48654_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {

                // Load the saved playlist if it's not more than a day old.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is kept until onResume, where the list exists to receive it.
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
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The track-info item is written only when it is
     * set, and the dialog's scroll offset only while the dialog is showing with its view present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        View scrollView;

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save scroll position.
        if (showingTrackInfo && trackInfoView != null) {
            scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds and registers for the visible lifetime. The audio service is bound unless it is
     * already bound or pending, and the cache service unless pendingStart is set. Each receiver is
     * registered only if onStop cleared it, so a start never registers one twice. The playback
     * display is then refreshed from whatever service is already available.
     */
    @Override
    protected void onStart() {
        Intent intent;

        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!pendingStart) {
            bindService(new Intent(this, AudioCacheService.class), fallbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48654$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48654$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48654$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlayback();
        Analytics.activityStart(this, "Radio");
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving. Each
     * unbind and unregister is guarded by its flag or field, which is then cleared so the next
     * onStart redoes it. Dropping the title and seek bar references forces fresh lookups, and
     * hideRefreshProgress clears any pending progress request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (expandable && !Radio48654_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (trackInfoWorker != null) {
            trackInfoWorker.cancel(true);
            trackInfoWorker = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (pendingStart) {
            unbindService(fallbackConnection);
            pendingStart = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitle = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService s = audioService;
    }
}
