/*
 * Shows a radio playlist as a list with playback controls and drives playback through a bound
 * audio service and a bound cache service. On creation it either asks the playlist manager service
 * to load a saved playlist file, whose outcome reaches the playlist receiver as a broadcast, or
 * builds the playlist directly from resource arrays. Clicks, list taps and context-menu items
 * become intents for the audio or cache service, whose broadcasts return through the receivers and
 * the static helpers here. Services and receivers are bound and registered in onStart and released
 * in onStop.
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

/**
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate, so every
 * button press goes through onClick's switch on the view id.
 */
public class Radio48650 extends SherlockListActivity implements
                View.OnClickListener {

    private static boolean flagEnabled = true;
    /**
     * Static and shared by all instances; onCreate asks it for the list style applied to the
     * action bar.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();
    private Radio48650$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and dropped in onStop, so it does not outlive the started state.
     */
    CacheStateRefreshTask cacheStateTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState only while that
     * dialog is showing and restored in onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * The title, album, artist, year, shoutcast and description strings fill the track-info dialog
     * in onPrepareDialog, where a null or empty value hides that row, and they travel through the
     * saved-instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Item whose details are being fetched for the progress dialog; it is saved under
     * GettingTrackInfo, and a non-null value after recreation counts as a pending track-info
     * request in onCreate.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask2 trackInfoLoader;
    /**
     * True when the track resources describe a playlist that the manager service expands; it
     * decides whether onStop saves the playlist and onRestart reloads it, and it survives
     * recreation in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request consumed by refreshListView: when set, the next refresh with both a
     * playlist and a service may start track 0, then clears it.
     */
    boolean needsListRefresh;
    /**
     * Set while the system retains the instance across a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared so a later resume does not jump back.
     */
    private Parcelable savedListState;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item; the spinner helpers only touch its
     * action view when it is present.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner once the item appears; it also survives recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh item stays in the options menu; it is set from the expandable-playlist
     * check or restored from the bundle.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * Added to each list position to get the playlist index in list clicks and context menus;
     * context menu item ids hold the raw position, so the offset is added once, on selection.
     */
    private int listOffset;
    /**
     * Null until a playlist is built in onCreate or installed by the playlist receiver after a
     * load or expansion.
     */
    Playlist playlist;
    TrackInfoTask2 pendingTask;
    /**
     * seekBar and currentTimeView are looked up lazily by the helpers that use them; onStop drops
     * seekBar so the next use finds it again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Cached title view. playTrackAt and onStop set it to null, and updateNowPlaying refreshes the
     * title from the service only while it is null, so dropping it forces one fresh title on the
     * next update.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title text passed through setTrackTitle, kept even when null; the receivers compare it
     * with the no-track string, and it is saved under StatusText.
     */
    String statusText;
    /**
     * Null until the service connection hands it over and again after onDestroy, so callers check
     * it before use.
     */
    AudioService audioService;
    private Radio48650$AudioServiceReceiver audioServiceReceiver;
    /**
     * Guards the cache service bind in onStart and the unbind in onStop.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio48650$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it, and the action bar and
     * share fallback text use it.
     */
    int themeIndex = -1;
    /**
     * Reloaded from preferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Created once and reused, so rapid shuffle or repeat toggles replace the text of one toast
     * instead of queuing several.
     */
    private Toast statusToast = null;
    /**
     * serviceBound reflects the audio service connection; bindRequested marks a bind already asked
     * for, so onStart does not bind twice while it is pending. onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the set-as-sound and share context menu entries and their handlers; among
     * them only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Keeps the share action in the options menu when true; otherwise onCreateOptionsMenu removes
     * it.
     */
    private boolean shareMenuEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created on the main thread with the activity, so runnables posted during dialog preparation
     * run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection = new Radio48650AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio48650AudioCacheServiceConnection(this);
    ProgressTimer playbackTimer = new ProgressTimer(new Radio48650ProgressTimerListener(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable = new Radio48650ProgressUpdater(this);

    /*
     * Static accessors used by the receivers and listener classes of this
     * activity.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshList(Radio48650 activity, ListView listView) {
        activity.refreshListView(listView);
    }

    static boolean isSeekEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps it to; an empty URI returns false before the service is asked.
     */
    static boolean isCached(Radio48650 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                        && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Pushes newPlaylist into the audio service, first carrying over the service's current track
     * and player state when the service already holds a playlist.
     */
    static void syncWithService(Radio48650 activity, Playlist newPlaylist) {
        // Nothing happens without a service or a playlist.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // With no playlist in the service, newPlaylist is installed as it is.
            if (servicePlaylist != null) {
                Playlist.checkState();
                // If the service playlist matches the activity's playlist, index carrying is
                // skipped. Otherwise it must be the same as newPlaylist, or the method returns
                // without touching the service; in that case the current track is carried over.
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Starts from the service playlist's index, but distrusts it when it is -1 or
                    // points at an item other than the one the service reports as current.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem serviceItem = activity.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            // The service's current item is looked up in newPlaylist first as an
                            // item, then by URI; both failing gives -1, as does a service with no
                            // current item.
                            trackIndex = newPlaylist.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's player state into the new playlist, which savePlaybackState
                // later writes to preferences when this is the activity's playlist.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Reached with or without a service playlist, except after the early return above.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refreshPlaylist();
        }
    }

    /**
     * The playing flag shows the pause button only when the service also holds this playlist; see
     * updatePlayPauseButtons.
     */
    static void updateButtons(Radio48650 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * The clear and reset helpers here reset one field and return the cleared value (null, 0 or
     * false), so a caller can clear and assign in one expression.
     */
    static AudioItem clearPendingTrackItem(Radio48650 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static boolean isCachingEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio48650 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode given to every playlist the playlist receiver installs.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask2 clearTrackInfoLoader(Radio48650 activity) {
        activity.trackInfoLoader = null;
        return null;
    }

    static void updateTrackTitle(Radio48650 activity, String text) {
        activity.setTrackTitle(text);
    }

    static void updateTimeText(Radio48650 activity, String text) {
        activity.setTimeText(text);
    }

    /**
     * Starts the timer only once the time view has been looked up, and makes that view visible at
     * the same time; before any setTimeText call the view is still null and nothing starts.
     */
    static void startTimer(Radio48650 activity) {
        if (activity.playbackTimer != null && activity.currentTimeView != null) {
            activity.playbackTimer.start();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewinds the seek bar, looking it up if onStop or startup left it null, and sets the time
     * text to 0:00.
     */
    static void resetProgress(Radio48650 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    static void stopTimer(Radio48650 activity) {
        if (activity.playbackTimer != null) {
            activity.playbackTimer.stop();
        }
    }

    static void playFirstTrack(Radio48650 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearNeedsListRefresh(Radio48650 activity) {
        activity.needsListRefresh = false;
        return false;
    }

    static TrackInfoTask2 clearPendingTask(Radio48650 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Builds the share text for one item: title, then a parenthesised list of album artist, artist
     * and album, then the URI when the item asks for it, all wrapped in the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem item) {

        String text = "";
        if (item != null) {
            text = item.getTitle();
            // Without a title the URI stands in alone, with no details and no second copy of the
            // URI; with neither, the text is empty before formatting.
            if (text == null || text.length() <= 0) {
                String mediaTitle = item.getUri();
                if (mediaTitle == null || mediaTitle.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                String[] textParts = new String[3];
                textParts[0] = item.getAlbumArtist();
                textParts[1] = item.getArtist();
                textParts[2] = item.getAlbum();
                boolean hasAlbumArtist;
                if (textParts[0] != null && textParts[0].length() > 0) {
                    hasAlbumArtist = true;
                } else {
                    hasAlbumArtist = false;
                }
                boolean hasArtist;
                if (textParts[1] != null && textParts[1].length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                boolean hasAlbum;
                if (textParts[2] != null && textParts[2].length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                // Details are joined with commas in album artist, artist, album order, skipping
                // empty ones. Example: title Song, no album artist, artist A, album B gives Song
                // (A, B); with only album B it gives Song (B).
                if (hasAlbumArtist || hasArtist || hasAlbum) {
                    text += " (";
                    if (hasAlbumArtist) {
                        text += textParts[0];
                        if (hasArtist) {
                            text += ", " + textParts[1];
                        }
                        if (hasAlbum) {
                            text += ", " + textParts[2];
                        }
                    } else if (hasArtist) {
                        text += textParts[1];
                        if (hasAlbum) {
                            text += ", " + textParts[2];
                        }
                    } else if (hasAlbum) {
                        text += textParts[2];
                    }
                    text += ")";
                }
                // A space separates the URI from the text before it; in this branch the title is
                // non-empty, so the space is always added.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        // A null item still goes through the format string, with an empty value.
        text = getString(R.string.listening_to, text);

        return text;
    }

    /**
     * Hands one playlist track to SetRingtoneService as a ringtone, notification or alarm sound.
     * Each failed precondition ends in a long toast instead: no mounted external storage, no
     * playlist, an item that cannot be read, a live stream, or a ringtone request on a device
     * without telephony. The ringtone receiver is registered for the service's result broadcasts.
     */
    private void setTrackAsSound(int position, int soundType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused, naming the sound type in the message.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                                        this,
                                        getString(
                                                        R.string.unable_to_set_live_stream,
                                                        getSoundTypeName(soundType)),
                                        Toast.LENGTH_LONG).show();
                    } else {
                        // If setting a ringtone on a non-phone device (WiFi
                        // only), do nothing and toast an error.
                        if (!isPhoneDevice()
                                        && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                            this,
                                            R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item, the playlist's folder and the
                            // RingtoneManager type.
                            Intent setSoundIntent = new Intent(this,
                                            SetRingtoneService.class);
                            setSoundIntent
                                            .putExtra(
                                                            "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM",
                                                            item);
                            setSoundIntent
                                            .putExtra(
                                                            "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
                                                            playlist.getFolder());
                            setSoundIntent
                                            .putExtra(
                                                            "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE",
                                                            soundType);
                            startService(setSoundIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_no_external_storage,
                                            getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException. setTrackAsSound is only called with these three types, from the
     * context menu handler.
     */
    private String getSoundTypeName(int soundType) {
        String typeName = null;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return typeName;
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing the maximum age
     * through as MAX_AGE_MILLISECS. Callers pass 86400000, one day in milliseconds (24 × 60 × 60 ×
     * 1000), or 0. The playlist receiver handles the loaded and not-loaded broadcasts.
     */
    private void startPlaylistLoad(long attributeFileMaxAgeMillis) {
        Intent playlistLoadIntent = new Intent(
                        "com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.LOAD", null, this,
                        Radio48650_PlaylistManager.class);
        playlistLoadIntent
                        .putExtra(
                                        "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                                        "Radio48650_playlist.json");
        playlistLoadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        attributeFileMaxAgeMillis);
        startService(playlistLoadIntent);
    }

    /**
     * Shows the current playlist in the list: the first call creates the adapter, later calls swap
     * the playlist into the existing one, and the scroll position saved by savePlaybackState is
     * reapplied each time.
     */
    private void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                                R.layout.audio_list_row_radio48650));
            } else {
                // An existing adapter must be a PlaylistAdapter for this cast to hold.
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop default to 0, so a first run scrolls to the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // needsListRefresh is consumed once here. Playback starts from track 0 only if the
            // service is idle, or if it is active while holding a different
            // playlist.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean restoringCurrentPlaylist = playlist
                                .isSameAs(audioService.getPlaylist());
                if (audioService.isIdle()
                                || audioService.isActive() && !restoringCurrentPlaylist) {
                    playTrackAt(0);
                }
                // Cleared whether or not playback started, so the request fires at most once.
                needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the shuffle mode to the activity's playlist and to the service's playlist, which may
     * be a different object, then persists it as PLAYLIST_MODE in the shared AudioActivity
     * preferences with a synchronous commit. A null or empty message skips the toast, as the
     * options-menu path does.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                        "com.mivorio.dev315366.app311032.AudioActivity",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                                mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses statusToast; a null or empty message shows nothing.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service holds this playlist.
     * Example: playing true while the service plays another playlist still shows play. The stop
     * button is left alone.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playbackStarted = playing
                        && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playbackStarted) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playbackStarted) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes position the playlist's current index, pushes the playlist to the service with
     * auto-play off, and starts the service's play action for that index. The list adapter must
     * already be set, since its item is read without a check. When that item or the service is
     * null, the index is still set but nothing is sent.
     */
    private void playTrackAt(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropped so the next updateNowPlaying fetches the new track's title.
            trackTitleView = null;

            // When not yet bound, the play intent doubles as the bind intent; otherwise the
            // display is refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }

        }
    }

    private void setTimeText(String newText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(newText);
        }
    }

    /**
     * Lazily finds the title view, which may not exist yet; the text is recorded in statusText
     * regardless.
     */
    private void setTrackTitle(String newText) {
        /* Save even if null. */
        statusText = newText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(newText);
    }

    /**
     * Starts a fresh expansion. It builds a playlist with no tracks set, carrying this screen's
     * name, automatic load mode, the current shuffle mode, repeat OFF and this class as owner,
     * hands it to the manager as its current playlist, and sends the track resource array ids with
     * the file name and a save-after-expanding flag. The playlist receiver handles the expanded
     * broadcast.
     */
    final void expandPlaylist() {
        Intent playlistExpandIntent = new Intent(
                        "com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.EXPAND", null,
                        this.getApplicationContext(),
                        Radio48650_PlaylistManager.class);
        Playlist builtPlaylist = new PlaylistBuilder(this)
                        .setName("Radio48650/radio_playlist_311032_315366_48650")
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
        // If the builder returns null, the user gets a toast and the list is redrawn from the
        // current playlist.
        if (builtPlaylist != null) {
            Radio48650_PlaylistManager.setCurrentPlaylist(builtPlaylist);
            playlistExpandIntent.putExtra(
                            "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio48650_track_files);
            playlistExpandIntent.putExtra(
                            "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio48650_track_titles);
            playlistExpandIntent.putExtra(
                            "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio48650_track_descriptions);
            playlistExpandIntent.putExtra(
                            "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio48650_track_types);
            playlistExpandIntent
                            .putExtra(
                                            "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                                            "Radio48650_playlist.json");
            playlistExpandIntent.putExtra(
                            "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistExpandIntent);
            // The spinner is deferred through refreshInProgress if the refresh item is not in the
            // menu yet.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                            Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves current visible item and other playback state.
     */
    private void savePlaybackState() {
        // Stores the first visible row and its pixel offset from the top, so refreshListView can
        // restore the exact scroll; an empty list gives offset 0. playerState and currentTrack are
        // written only when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Guard used across the screen: true only when a service is bound, a playlist exists and the
     * service holds the same playlist.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Refreshes the title, time text, progress updater and buttons from the service, and only
     * while the service holds this playlist.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is fetched only while the view is uncached, so a title set by a
                // broadcast is not overwritten on every update.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // -1 means no position is known, and 0:00 is shown instead.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // The progress updater is posted a second ahead only while playing and only if
                // setTimeText above found the time view.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the playlist to the manager through its static current playlist before starting the
     * SAVE request that names the file.
     */
    final void savePlaylist() {
        Intent playlistSaveIntent = new Intent(
                        "com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.action.SAVE", null, this,
                        Radio48650_PlaylistManager.class);
        playlistSaveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                        "Radio48650_playlist.json");
        Radio48650_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistSaveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The tracker is notified before the default back handling, which may finish the activity.
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        // A null view is ignored; each control is dispatched by its view id.
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play pushes the playlist and asks for its current index, or 0 without a
                    // playlist; the player type 3 is the same value onStart sends when binding.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();

                        Intent intent = new Intent(audioService.getPlayAction(),
                                        null, this, audioService.getClass());

                        intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                                        playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE",
                                        3);
                        startService(intent);
                        Analytics.sendEvent("Radio",
                                        "Play", "Radio48650");
                    }
                    break;
                // Pause and stop go to the service whichever playlist it holds.
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // When the service plays this playlist it moves tracks itself; otherwise only
                    // the local cursor moves and the list is redrawn, without starting playback.
                    if (isServicePlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(),
                                        null, this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isServicePlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(),
                                        null, this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceMode.MANUAL);
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL counts as shuffle on, so a press switches it
                    // to SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                        "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist
                    // the mode counts as OFF, so the first press picks ONE_TRACK.
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the activity's playlist, then persists it as
     * REPEAT_MODE in the shared AudioActivity preferences with a synchronous commit before the
     * optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                        "com.mivorio.dev315366.app311032.AudioActivity",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /*
     * The group ID of a context menu item identifies the action; the item ID
     * is the list position of the selected track.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = true;
        // Item id -1 means the item carries no list position, so it goes to the default handling.
        // Example: id 4 with offset 0 addresses playlist index 4.
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            listIndex += listOffset;
            // Unknown groups return the default handler's result directly; handled groups return
            // true.
            switch (item.getGroupId()) {
                case 1: // SET_AS_RINGTONE
                    if (ringtoneAllowed) {
                        setTrackAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // SET_AS_NOTIFICATION_SOUND
                    if (notificationSoundAllowed) {
                        setTrackAsSound(listIndex,
                                        RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // SET_AS_ALARM_SOUND
                    if (alarmSoundAllowed) {
                        setTrackAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // SHARE
                    if (shareAllowed) {
                        // Share text comes from buildNowPlayingText, with the app title as
                        // fallback when that text is empty; the share activity is started only if
                        // an intent was built.
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(listIndex);
                            if (selectedItem != null) {
                                String shareText = buildNowPlayingText(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                                    ActionBarHelper.getTitle(
                                                                    this,
                                                                    themeIndex));
                                }
                                sendIntent = new Intent(
                                                android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(
                                                android.content.Intent.EXTRA_TEXT,
                                                shareText);
                            } else {
                                Toast.makeText(this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6: // TRACK_INFO
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);
                        if (selectedItem != null) {
                            // The item is remembered and the progress dialog shown;
                            // onPrepareDialog for dialog 3 starts the matching info loader.
                            selectedItem.getSource().isLiveStream();
                            pendingTrackItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Only downloadable items that are not live streams are cached, through the bound
                // cache service or else a DOWNLOAD intent; this case asks for auto-play and sends
                // a Play event.
                case 11: // CACHE
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);
                        if (selectedItem != null && selectedItem.isDownloadable()
                                        && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                                selectedItem.getUri(),
                                                false, true);
                            } else {
                                Intent intent = new Intent(
                                                "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                                "com.mivorio.dev315366.app311032.extra.FROM_URI",
                                                selectedItem.getUri());
                                intent.putExtra(
                                                "com.mivorio.dev315366.app311032.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }
                            Analytics.sendEvent("Radio",
                                            "Play", "Radio48650");
                        }
                    }
                    break;
                // Same as the previous case, but with auto-play off and no analytics event.
                case 12: // CACHE_NO_AUTOPLAY
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);
                        if (selectedItem != null && selectedItem.isDownloadable()
                                        && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                                selectedItem.getUri(),
                                                false, false);
                            } else {
                                Intent intent = new Intent(
                                                "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                                selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // CANCEL_CACHE_DOWNLOAD
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                // Both play cases start playback at the chosen index in the same way.
                case 14: // PLAY_NOW
                    playTrackAt(listIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48650");
                    break;
                case 15: // PLAY_FROM_HERE
                    playTrackAt(listIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48650");
                    break;
                case 16: // PAUSE
                    // Pause and stop act only when the selected row is the service's current track
                    // in this playlist.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService
                                        .getPlaylist())
                                        && playlist.isCurrentIndex(listIndex);
                        if (isCurrentlyPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(),
                                            null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // STOP
                    if (audioService != null && playlist != null) {
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService
                                        .getPlaylist())
                                        && playlist.isCurrentIndex(listIndex);
                        if (isCurrentlyPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(),
                                            null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // RESET
                    // Reset rewinds the service when the row is its current track and, whenever
                    // the cache service is bound, sets the item's cached progress to 0; the list
                    // is redrawn only if something changed.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService
                                        .getPlaylist())
                                        && playlist.isCurrentIndex(listIndex);
                        boolean needUpdate = false;
                        if (isCurrentlyPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                                playlist.getUri(listIndex), 0);
                            }
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                            playlist.getUri(listIndex), 0);
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19: // CLEAR_CACHE
                    // Deletes the cached copy through the bound service, else through a DELETE
                    // intent.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(selectedItem.getUri());
                            else {
                                Intent intent = new Intent(
                                                "com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                                selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1, View.NO_ID, leaves the controls layout's own root id in place.
            stub.setInflatedId(-1);
            View layout = stub.inflate();

            if (layout == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView view = (TextView) layout.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // A color the parser rejects keeps the layout's text color.
                        view.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);

        // Resolved only while still -1.
        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Long presses on the list open the context menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                            R.drawable.radio48650_background_image);
        }

        View frostingView = (View) findViewById(R.id.background_frosting);
        if (frostingView != null) {

            // ARGB 0x7f333333: dark grey at alpha 0x7f, about half opacity, over the background
            // image.
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoRequested;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                            .getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState
                            .getParcelable("GettingTrackInfo");
            // A pending fetch counts as a track-info request even if the dialog itself was not yet
            // showing.
            trackInfoRequested = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState
                            .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                            .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                            .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                            .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                            .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                            .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                            "TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restores the title text before any service broadcast arrives.
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState
                            .getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState
                            .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                            .getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }
        needsListRefresh = false;
        // Starts work only if the manager is not already loading.
        if (!Radio48650_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48650_track_types,
                            R.array.Radio48650_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Max age is one day normally and 0 when the track-info dialog is showing or
                // requested; for example a recreated activity with ShowingTrackInfo true passes 0.
                startPlaylistLoad(!showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                                .setName("Radio48650/radio_playlist_311032_315366_48650")
                                .setTracks(this, R.array.Radio48650_track_files,
                                                R.array.Radio48650_track_titles,
                                                R.array.Radio48650_track_descriptions,
                                                R.array.Radio48650_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName())
                                .build();
                // A non-expandable playlist is complete now, so the list is shown immediately.
                refreshListView(list);
            }
        } else {
            // A fresh launch recomputes the expandable flags; a recreated activity keeps the
            // values read from the bundle.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                                R.array.Radio48650_track_types, R.array.Radio48650_track_files);
            }
            // If the work in progress is an expansion, the spinner is shown, or deferred until the
            // menu exists.
            if (Radio48650_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because only the list view is registered for context menus, in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a real item; a null item gets the generic header.
                menu.add(6, info.position,
                                Menu.NONE,
                                R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone needs its flag and telephony; notification, alarm and share need only their
            // flags.
            if (ringtoneAllowed && isPhoneDevice()) {
                menu.add(1, info.position,
                                Menu.NONE,
                                R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2,
                                info.position, Menu.NONE,
                                R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, info.position,
                                Menu.NONE,
                                R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position,
                                Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        case 2:
            // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok,
                                            new DismissFlagClickListener(this))
                            .setOnCancelListener(
                                            new Radio48650DialogCancelListener(this))
                            .create();
            break;
        case 3:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog)
                            .setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog)
                            .setOnCancelListener(new CancelLoadCancelListener(
                                            this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item
                                .getActionProvider();
                provider.a("share_history.xml");
                // The provider receives a history file name and the share intent built for the
                // current track.
                provider.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // refreshMenuItem is reset to null when refresh is off, so the spinner helpers do nothing.
        if (this.refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position,
                    long id) {
        int index = position + listOffset;
        // Negative indexes are ignored; the default handling runs either way.
        if (index >= 0) {
            playTrackAt(index);
            Analytics.sendEvent("Radio",
                            "Play", "Radio48650");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // Saving the scroll first lets refreshListView restore it after the expansion
                // replaces the playlist.
                savePlaybackState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48650");
                Analytics.sendTrackerEvent("Radio",
                                "Refresh", null);
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items return false, so the item also goes to ActionBarHelper and the
                // default handler after the mode is set.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items need a playlist; without one they fall through unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This item always shows the no-current-track toast and counts as handled.
                Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result || ActionBarHelper.handleMenuItem(this, item)
                        || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        // Scroll position and playback state are stored on every pause, for refreshListView to
        // restore.
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless the dialog is marked as showing and its view was inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                                .findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the no-title string; each detail row below (heading,
                    // divider and text) is shown only with a non-empty value and hidden otherwise.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView
                                .findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView
                                .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                                .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                                .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                                && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                heading = trackInfoView
                                .findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                                && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied through a runnable posted to the
                            // scroll view, so it runs after the pending layout instead of
                            // immediately.
                            scrollView.post(new ScrollToOffsetRunnable(this,
                                            scrollView));
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {

            // Dialog 3 picks a loader by item kind: remote info for live streams, asset info for
            // packaged files, stream info for anything else; trackInfoLoader holds it so onDestroy
            // can cancel it.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                boolean isStream = item
                                .getSource()
                                .isLiveStream();
                if (isStream) {
                    this.pendingTrackItem = item;
                    Radio48650RemoteInfoCallback remoteCallback = new Radio48650RemoteInfoCallback(
                                    this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(
                                    remoteCallback);
                    trackInfoLoader = remoteTask;
                    remoteTask.execute(item.getUri());
                } else {
                    this.pendingTrackItem = item;
                    Radio48650TrackInfoCallback callback = new Radio48650TrackInfoCallback(this,
                                    item);

                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(
                                        callback);
                        this.trackInfoLoader = assetTask;
                        try {
                            String trackPath = item.getUri();
                            // Asset paths are prefixed with the playlist folder when one is set.
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null
                                            && !"".equals(assetFolder)) {
                                // Example: folder radio and URI a.mp3 give radio/a.mp3; an empty
                                // or null folder leaves the URI as it is.
                                trackPath = assetFolder + "/"
                                                + trackPath;
                            }

                            AssetFileDescriptor descriptor = this
                                            .getAssets().openFd(trackPath);
                            assetTask.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoLoader = null;
                            this.pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new IoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(
                                        callback);
                        this.trackInfoLoader = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item the null-item runnable is posted and an error event sent.
                if (uiHandler != null) {
                    uiHandler.post(new Radio48650NullItemRunnable(this));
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
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48650_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view takes it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list state, track-info state, spinner and refresh flags, and the title text,
        // for onCreate to restore.
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog shows; otherwise onCreate reads the
        // default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        /* Save even if null. */
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerMode = PodcastPreferences.getPlayerType(this);

        // The START action with player type 3 is the bind intent; bindRequested stops a second
        // bind before the connection reports back.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                            "com.mivorio.dev315366.app311032.audio.action.START",
                            null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE",
                            3);
            bindService(intent, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and nulls the field, so the next start registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                            "com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48650$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                            "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48650$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                            "com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48650.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio48650$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Updates the display immediately when the service is already connected; otherwise it does
        // nothing and broadcasts update the screen later.
        updateNowPlaying();
        Analytics.activityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        // Releases what onStart acquired.
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving one.
        if (playlistExpandable && !Radio48650_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again, and the spinner is
        // hidden so it does not linger.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    private boolean isPhoneDevice() {
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device
        // without telephony.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null
                        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds an intent for sharing, with the currently playing track in the
     * text body string. If no track is playing, the share text is the
     * "listening to" string with the app name.
     */
    private Intent buildShareIntent() {
        String trackTitle = "";
        // With a current service track, its now-playing text is used and the no-track string
        // counts as empty; otherwise the playlist's current item is formatted instead.
        if (audioService != null && audioService.hasCurrentTrack()) {
            trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!trackTitle.equals(noTrack)) {
                    trackTitle = getString(R.string.listening_to, trackTitle);
                } else {
                    trackTitle = "";
                }
            } else {
                trackTitle = "";
            }
            AudioItem item = audioService.getCurrentItem();
            // A URI is appended when the current item asks for it, after a space if text precedes
            // it.
            if (item != null && item.shouldShareUri()) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            trackTitle = buildNowPlayingText(item);
        }
        // An empty result falls back to the listening_to string with the app title.
        if (trackTitle.length() == 0) {
            trackTitle = getString(
                            R.string.listening_to,
                            ActionBarHelper
                                            .getTitle(this, themeIndex));
        }

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
        return sendIntent;
    }

    private void showRefreshProgress() {
        // Without the refresh item the request is recorded in refreshInProgress for
        // onCreateOptionsMenu to replay; with it the spinner is shown and the request cleared.
        if (refreshMenuItem != null) {
            refreshMenuItem
                            .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {
        // Clears both the visible spinner and any deferred request.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
