/*
 * List activity that shows a playlist of radio tracks and drives an AudioService through
 * start-service intents while bound to it. In onCreate it either builds the playlist directly from
 * resource arrays or asks Radio48613_PlaylistManager to load or expand it; the answers arrive
 * through the playlist receiver, which calls back into syncPlaylist, showPlaylist and
 * savePlaylist. onStart binds the audio and cache services and registers three receivers, and
 * onStop undoes each of these and saves the playlist when it is expandable. The playlist, service
 * and view fields are package-visible, and the static helpers exist, so that the receiver classes
 * can read and change the activity's state.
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
 * An activity representing a list of Radio48613.
 */
public class Radio48613 extends SherlockListActivity implements View.OnClickListener {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; passed as the maximum age of a saved playlist when
     * loading from onCreate or onRestart.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;

    /**
     * Keys under which applyPlaylistMode and applyRepeatMode store the enum name() in the
     * "AudioActivity" shared preferences.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_ERROR = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. onCreateContextMenu adds each item with one of these as its group
     * and the row position as its item id, and onContextItemSelected switches on the group; only
     * TRACK_INFO, RINGTONE, NOTIFICATION_SOUND, ALARM_SOUND and SHARE are added by
     * onCreateContextMenu.
     */
    private final static int CONTEXT_MENU_RINGTONE = 1;
    private final static int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private final static int CONTEXT_MENU_ALARM_SOUND = 3;
    private final static int CONTEXT_MENU_SHARE = 4;
    private final static int CONTEXT_MENU_TRACK_INFO = 6;
    private final static int CONTEXT_MENU_CACHE_AND_PLAY_TRACK = 11;
    private final static int CONTEXT_MENU_CACHE_TRACK = 12;
    private final static int CONTEXT_MENU_DELETE_CACHED_TRACK = 13;
    private final static int CONTEXT_MENU_PLAY_THIS = 14;
    private final static int CONTEXT_MENU_PLAY2_THIS = 15;
    private final static int CONTEXT_MENU_PAUSE = 16;
    private final static int CONTEXT_MENU_STOP = 17;
    private final static int CONTEXT_MENU_DELETE_CURRENT = 18;
    private final static int CONTEXT_MENU_DELETE_THIS = 19;

    private static boolean useDefaultFlag = true;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from
     * ActionBarHelper.getThemeId, and the action bar, title and share text read it.
     */
    int themeIndex = -1;

    private View trackInfoView;
    /**
     * Mirror of the last text given to setTrackTitle, kept even when the title view is missing;
     * saved and restored under "StatusText" and compared with no_track by the audio receiver.
     */
    String statusText;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * One Toast is created on first use and reused, so each new status message replaces the text
     * of the previous one.
     */
    private Toast statusToast = null;

    TrackInfoTask2 infoLoader;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The activity's own list; null until it is built or loaded. It is compared with the service's
     * shared playlist through matches() to decide whether the service is playing this list.
     */
    Playlist playlist;

    /**
     * Null until the service connection supplies it and again after onDestroy; code that uses it
     * checks for null first or relies on isPlayingThisPlaylist, which is false while it is null.
     */
    AudioService audioService;

    /**
     * True when the resource arrays describe an expandable list; it decides between loading and
     * building in onCreate, and whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;

    /**
     * onStart binds the cache service while this is false, and onStop unbinds it only when it is
     * true, then resets it.
     */
    boolean playerReady;

    /**
     * Set when a configuration change retains the instance and cleared again in onPause.
     */
    private boolean retainingConfig;

    /**
     * The ListView's saved scroll state, handed from onRestoreInstanceState to onResume and
     * cleared once applied.
     */
    private Parcelable listState;

    TrackInfoTask2 trackInfoTask;

    /**
     * Whether the track-info dialog is shown; with the trackInfo fields below it is saved in
     * onSaveInstanceState so a recreated activity can fill the dialog again in onPrepareDialog.
     */
    boolean showingTrackInfo;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Track whose info is being fetched. A non-null value survives recreation under
     * "GettingTrackInfo" and makes onCreate load the playlist with a maximum age of 0.
     */
    AudioItem pendingTrackItem;

    /**
     * serviceBound and bindingInProgress together stop duplicate binds: onStart binds only when
     * both are false, playTrack binds when not bound, and onStop resets both only after it
     * unbinds.
     */
    boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * These flags decide both whether onCreateContextMenu adds the matching item and whether
     * onContextItemSelected acts on it; the ringtone item also needs telephony.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its action
     * provider.
     */
    private boolean showShareAction = false;

    SeekBar seekBar;

    /**
     * Looked up lazily by setCurrentTime; updateNowPlaying schedules the progress task on it only
     * once it has been found, and the blink helpers need it to be non-null.
     */
    TextView currentTimeView;

    private ImageView backgroundImage;

    /**
     * Cancelled and dropped in onStop.
     */
    Radio48613LoadTask loadTask;

    private Radio48613$PlaylistManagerReceiver playlistReceiver;

    private Radio48613$AudioServiceReceiver audioReceiver;

    private Radio48613$SetRingtoneReceiver ringtoneReceiver;

    AudioCacheService audioCacheService;

    /**
     * Non-null only while the refresh action is in the menu; showRefreshProgress puts the spinner
     * on it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it and
     * it is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshing;

    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean needsRefreshAction;

    boolean blinkVisible = false;

    /**
     * When true, the next refreshList with both a playlist and a service may start track 0;
     * onCreate clears it.
     */
    boolean pendingListSync;

    /**
     * Added to a row position to form a playlist index; in this class it keeps its default 0, so
     * row 3 is playlist index 3.
     */
    private int listOffset;

    /**
     * The result comes back asynchronously; the playlist receiver registered in onStart handles
     * the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent msg = new Intent("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.LOAD", null, this,
                Radio48613_PlaylistManager.class);
        msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48613_playlist.json");
        msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(msg);
    }

    /**
     * Builds the share text for one track. A titled track gives the title plus a bracketed list of
     * whichever of album, artist and year are non-empty, e.g. title "Song", album "A", no artist,
     * year "1999" gives "Song (A, 1999)"; the result is always wrapped in the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String nowPlaying = "";
        String trackTitle = null;
        if (trackItem != null) {
            trackTitle = trackItem.getTitle();
            // Without a title the URI is used as the whole text, or empty text when the URI is
            // also empty; shouldShareUri is not consulted on this path.
            if (trackTitle == null || trackTitle.length() <= 0) {
                trackTitle = trackItem.getUri();
                if (trackTitle != null && trackTitle.length() > 0) {
                    nowPlaying = trackItem.getUri();
                } else {
                    nowPlaying = "";
                }
            } else {
                String album = trackItem.getAlbum();
                String artist = trackItem.getArtist();
                String year = trackItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // With only an artist and a year the result is "Song (Artist, 1999)"; with none of
                // the three, just the title.
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = trackTitle + " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            nowPlaying += artist;
                            if (hasYear) {
                                nowPlaying += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                nowPlaying += year;
                            }
                        }
                    }
                    nowPlaying += ")";
                } else {
                    nowPlaying = trackTitle;
                }
                // The URI follows after a space, or stands alone when the text so far is empty.
                if (trackItem.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += trackItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * The first call creates the adapter; later calls hand the current playlist to the existing
     * adapter, so setListAdapter runs once per activity instance.
     */
    private void refreshList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio48613);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Restores the row and pixel offset written by savePlaybackState; with nothing saved
            // both read as 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Starts track 0 only when the service is idle, or is active on a different playlist.
            // This way a paused or running session on this playlist is left alone. The flag is
            // cleared either way, so the check runs once.
            if (pendingListSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                pendingListSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's list and to the service's shared list, which may be a
     * different object, then stores it and shows the toast if one is given.
     */
    private void applyPlaylistMode(PlaylistMode playlistMode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist sharedPlaylist;
        if (audioService != null) {
            sharedPlaylist = audioService.getPlaylist();
        } else {
            sharedPlaylist = null;
        }
        if (sharedPlaylist != null) {
            sharedPlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
                // commit writes synchronously, so the stored mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Same pattern as applyPlaylistMode, but the service receives the repeat mode through its own
     * setter rather than through its playlist.
     */
    private void applyRepeatMode(RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Empty or null text shows nothing and does not create the toast.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The pause button is shown only when the caller reports playback and the service is playing
     * this activity's playlist; in every other case the play button is shown. Both buttons are
     * looked up lazily and either may be missing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index the current track, hands the activity's list to the service and sends a play
     * intent carrying TRACK_INDEX. The item is read from the adapter, so refreshList must have set
     * an adapter first, and nothing happens when the service is null.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // getListAdapter() is null before refreshList has run, and this call would then throw.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
                startService(audioIntent);
                // updateNowPlaying writes the title only while this cache is null, so clearing it
                // makes the next update show the new track's title.
                trackTitleView = null;
                // When not bound yet, the play intent is reused to bind; otherwise the screen is
                // refreshed at once.
                if (!serviceBound) {
                    bindingInProgress = true;
                    bindService(audioIntent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Cached UI views
    private TextView trackTitleView;

    /**
     * Caches the time view on first lookup; when the layout has no such view the call does
     * nothing.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundName;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists and the index is valid,
     * that the track is not a live stream, and for ringtones that the device has telephony; each
     * failure shows its own toast. Only when all pass is the item, the playlist folder and the
     * type sent to SetRingtoneService.
     */
    private void setSoundFor(int index, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    boolean isStreamUri = audioItem.getSource().isLiveStream();
                    if (isStreamUri) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent msg = new Intent(this, SetRingtoneService.class);
                        msg.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audioItem);
                        msg.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        msg.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(msg);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so it can still be saved and
     * compared.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Creates a playlist with name, modes and owner but no tracks, passes it to the manager's
     * static holder, and sends an EXPAND request naming the resource arrays to read. The answer
     * arrives as PLAYLIST_EXPANDED or ERROR at the playlist receiver, which hides the spinner
     * shown here.
     */
    final void expandPlaylist() {
        Intent msg = new Intent("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio48613_PlaylistManager.class);
        Playlist theFullList = new PlaylistBuilder(this).setName("Radio48613/radio_playlist_311032_315366_48613")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // When no playlist could be built the user is told and the list view is refreshed with the
        // current playlist instead.
        if (theFullList != null) {
            Radio48613_PlaylistManager.setPlaylist(theFullList);
            msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio48613_track_files);
            msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio48613_track_titles);
            msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio48613_track_descriptions);
            msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio48613_track_types);
            msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                    "Radio48613_playlist.json");
            msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(msg);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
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
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top edge in pixels, e.g. row 5 scrolled up by 20 px
     * gives listIndex 5 and listTop -20, which refreshList hands to setSelectionFromTop. With no
     * child view the top is 0. The player state and current track are saved only when a playlist
     * exists.
     */
    private void savePlaybackState() {
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
     * False when either the service or the playlist is missing; otherwise the result of matches()
     * against the service's shared list.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThis = false;
        if (audioService != null && playlist != null) {
            Playlist sharedPlaylist = audioService.getPlaylist();
            playingThis = playlist.matches(sharedPlaylist);
        }
        return playingThis;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes first from the service's current track, then from the local playlist's
     * current item, and finally from the activity title; the first one that yields text wins.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        // The service's text is used only when it differs from no_track; the URI is appended when
        // the item asks for it.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                if (!trackTitle.equals(getString(R.string.no_track))) {
                    nowPlayingText = getString(R.string.listening_to, trackTitle);
                }
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Empty text at this point falls back to "listening to" plus the action bar title.
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Before the menu exists the request is remembered in refreshing, and onCreateOptionsMenu
     * replays it once the refresh item is found; when the spinner is shown directly, refreshing is
     * cleared.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    /**
     * Clears refreshing as well, so a deferred spinner request is dropped too.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Refreshes the screen only while the service plays this playlist. A position of -1 shows
     * "0:00". While playing, the progress task runs again 1000 ms later, posted on the time view
     * when it has been found.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(updateProgressTask, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist travels to the manager through its static holder rather than in the intent, so
     * setPlaylist has to run before the SAVE request is sent.
     */
    final void savePlaylist() {
        Intent msg = new Intent("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.SAVE", null, this,
                Radio48613_PlaylistManager.class);
        msg.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48613_playlist.json");
        Radio48613_PlaylistManager.setPlaylist(playlist);
        startService(msg);
    }

    // Static accessors used by the receiver classes and the activity's helper classes.
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Lets the receivers reach the private refreshList.
     */
    static void showPlaylist(Radio48613 radio, ListView listView) {
        radio.refreshList(listView);
    }

    static boolean isSeekEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI.
     */
    static boolean isCached(Radio48613 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    static void syncPlaylist(Radio48613 radio, Playlist newList) {
        // Merges a freshly loaded list into the service. If the service holds an unrelated
        // playlist, with another id than the new one, the method returns without touching the
        // service.
        if (radio.audioService != null && newList != null) {
            Playlist sharedPlaylist = radio.audioService.getPlaylist();
            if (sharedPlaylist != null) {
                // In the playlist receiver, radio.playlist already refers to newList when this
                // runs, so the two match tests compare against the same list.
                Playlist.checkState();
                if (!sharedPlaylist.matches(radio.playlist)) {
                    if (!sharedPlaylist.isSameAs(newList)) {
                        return;
                    }
                    // When the shared list's current index no longer points at the service's
                    // current item, the item is looked up in the new list by identity and then by
                    // URI. For example, a playing item at shared index 4 that sits at index 2 in
                    // the new list makes the new list's current index 2.
                    int index = sharedPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(sharedPlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newList.indexOf(currentItem);
                            if (index == -1) {
                                index = newList.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A lookup that found nothing leaves -1, and the new list then keeps its own
                    // current index.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever it holds a playlist, matching or
                // not.
                newList.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newList);
            radio.audioService.refreshPlaylist();
        }
    }

    static void updateButtons(Radio48613 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * Static helpers that reset one field on the given activity and return the reset value, so the
     * receivers and other helper classes can clear private state.
     */
    static AudioItem clearPendingTrackItem(Radio48613 radio) {
        radio.pendingTrackItem = null;
        return null;
    }

    static boolean isCachingEnabled() {
        return false;
    }

    static int resetTrackInfoScroll(Radio48613 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask2 clearTrackInfoTask(Radio48613 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void updateTrackTitle(Radio48613 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void updateTimeText(Radio48613 radio, String time) {
        radio.setCurrentTime(time);
    }

    /**
     * Restarts the progress ticker and makes the time view visible; nothing happens unless both
     * the ticker and the time view exist.
     */
    static void stopTimeBlink(Radio48613 radio) {
        if (radio.progressTicker != null && radio.currentTimeView != null) {
            radio.progressTicker.start();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar lazily, then zeroes both the bar and the time text.
     */
    static void resetProgress(Radio48613 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTime("0:00");
    }

    /**
     * Stops the progress ticker, freezing the time text; used when playback pauses.
     */
    static void startTimeBlink(Radio48613 radio) {
        if (radio.progressTicker != null) {
            radio.progressTicker.stop();
        }
    }

    static void playFirstTrack(Radio48613 radio) {
        radio.playTrack(0);
    }

    static boolean clearPendingListSync(Radio48613 radio) {
        radio.pendingListSync = false;
        return false;
    }

    static TrackInfoTask2 clearInfoLoader(Radio48613 radio) {
        // Drops the infoLoader task reference and always returns null.
        radio.infoLoader = null;
        return null;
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
     * Handles the player controls. Play, pause and stop are sent to the service as intents;
     * previous and next go to the service only when it plays this playlist, and otherwise move the
     * local current index and redraw the rows. The shuffle and repeat boxes toggle and cycle the
     * modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int resId = v.getId();
            if (resId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    audioIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                    Analytics.sendEvent("Radio", "Play", "Radio48613");
                }
            } else if (resId == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (resId == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (resId == R.id.prev) {
                // isPlayingThisPlaylist being true also proves audioService is non-null here.
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (resId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (resId == R.id.indicator_shuffle_box) {
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (resId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist the cycle
                // starts from OFF.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position set in onCreateContextMenu, so index = listOffset +
     * position. Every known group returns true even when its guard skips the action; unknown
     * groups and the -1 id go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int menuId = item.getItemId();
        if (menuId != -1) {
            int groupId = item.getGroupId();
            int index = listOffset + menuId;
            switch (groupId) {
                case CONTEXT_MENU_RINGTONE:
                    if (allowRingtone) {
                        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                        setSoundFor(index, ringtoneType);
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (allowNotificationSound) {
                        int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                        setSoundFor(index, ringtoneType);
                    }
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (allowAlarmSound) {
                        int ringtoneType = RingtoneManager.TYPE_ALARM;
                        setSoundFor(index, ringtoneType);
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    if (allowShare) {
                        // A missing playlist or item shows a toast and no chooser is started.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_PLAY_THIS:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48613");
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // The item is stored for onPrepareDialog, which starts the lookup when
                            // the progress dialog is shown.
                            trackItem.getSource().isLiveStream();
                            pendingTrackItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_MENU_PLAY2_THIS:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48613");
                    break;
                case CONTEXT_MENU_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the list
                        // the service is playing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_CACHE_AND_PLAY_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        // Only downloadable, non-live tracks are cached. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent is sent, with AUTOPLAY true
                        // here and false in the next case.
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        trackItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48613");
                        }
                    }
                    break;
                case CONTEXT_MENU_CACHE_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        trackItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE_CACHED_TRACK:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // Cancels the track's download through the bound cache service; when
                            // it is not bound nothing happens.
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE_CURRENT:
                    if (audioService != null && playlist != null) {
                        boolean deleted = false;
                        // When the row is the track being played, the service's current track is
                        // cleared before its cache progress is reset to 0. Any other row is reset
                        // only when the cache service is bound.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            deleted = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            deleted = true;
                        }
                        if (deleted) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE_THIS:
                    // A bound cache service deletes directly; otherwise a DELETE intent carrying
                    // the URI is sent.
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        trackItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires buttons, theme and background, restores saved dialog and title
     * state, then obtains the playlist: directly from the resource arrays when it is not
     * expandable, through the manager otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Wire up the player interface
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout and
            // can be found by them.
            stub.setInflatedId(-1);
            View inflatedControls = stub.inflate();
            if (inflatedControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflatedControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A colour that fails to parse leaves the layout's default text colour.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);

        // Resolved only once per instance while still at the -1 default.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48613_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean gettingTrackInfo = false;
        // A pending item means a track-info lookup was interrupted; gettingTrackInfo makes the
        // load below bypass the saved copy.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingListSync = false;
        boolean readPlaylist = false;
        // When the manager is idle, an expandable list is loaded with a maximum age of 0 while
        // track info is shown or pending, and one day otherwise; a plain list is built at once.
        // When the manager is busy no new request is made, and only a running expansion shows the
        // spinner.
        if (!Radio48613_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48613_track_types,
                    R.array.Radio48613_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                long limit = (showingTrackInfo || gettingTrackInfo) ? 0 : MILLISECS_PER_DAY;
                loadPlaylist(limit);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio48613/radio_playlist_311032_315366_48613")
                        .setTracks(this, R.array.Radio48613_track_files,
                                R.array.Radio48613_track_titles,
                                R.array.Radio48613_track_descriptions,
                                R.array.Radio48613_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                readPlaylist = true;
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48613_track_types,
                        R.array.Radio48613_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Radio48613_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Only the directly built list is shown here; a loaded list is shown later by the playlist
        // receiver.
        if (readPlaylist) {
            refreshList(listView);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        // Records the current rotation in lastRotation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items are offered only for a valid playlist index. Each added item carries the row position
     * as its id, which onContextItemSelected turns back into a playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasTelephony()) {
                menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the error dialog, the track-info dialog built on trackInfoView, or an indeterminate
     * progress dialog whose cancel is handled by Radio48613ProgressCancelListener; other ids go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                        .setOnCancelListener(new CancelClickListener(this));
                dialog = builder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio48613ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps the share item only when showShareAction is set and gives it a share intent built now.
     * Keeps the refresh item only when needsRefreshAction is set, replaying a deferred spinner
     * request; otherwise the item is removed and refreshMenuItem cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.a("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops the pending item and the service reference;
     * the background image's drawables are cleared as well.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored, while the click is still passed on to the superclass.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48613");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position before expanding, so refreshList can restore it
     * afterwards. The shuffle cases leave handled false, so those items also go to ActionBarHelper
     * and the superclass. The repeat cases count as handled only when a playlist exists, and
     * goto_current_track always shows no_current_track.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48613");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio48613.this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and playback state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For the info dialog, fills the title and shows the artist, album, year, shoutcast and
     * description rows only when their text is non-empty. For the progress dialog, starts a lookup
     * task picked by the track's kind: remote for live streams, asset for bundled files, stream
     * for the rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                // Each row is a heading, a divider line and a text view; an empty value hides all
                // three, so the dialog shows no blank sections.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the new text has been laid out.
                            scrollView.post(new ScrollToBottom(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                // A live stream gets a RemoteInfoTask reporting to StreamInfoCallback; other
                // tracks report to a TrackInfoResultHandler.
                boolean isStreamUri = trackItem.getSource().isLiveStream();
                if (isStreamUri) {
                    pendingTrackItem = trackItem;
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new StreamInfoCallback(this, trackItem));
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[]{trackItem.getUri()});
                } else {
                    pendingTrackItem = trackItem;
                    TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(resultHandler);
                        trackInfoTask = assetInfoTask;
                        try {
                            String source = trackItem.getUri();
                            // A non-empty folder is prefixed, e.g. folder
                            // "Radio48613" and URI "a.mp3" give "Radio48613/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                source = folder + "/" + source;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(source);
                            assetInfoTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowErrorRunnable(this, trackItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(resultHandler);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{trackItem.getUri()});
                    }
                }
            } else {
                // With no pending item an error runnable is posted and an analytics event records
                // the case.
                if (uiHandler != null) {
                    uiHandler.post(new ShowNoItemRunnable(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ERROR) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies only to expandable lists: an EXPANDED status triggers a new expansion, and SAVED
     * reloads the saved copy if it is at most one day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48613_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MILLISECS_PER_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the scroll state saved during recreation once, then clears it so later resumes keep
     * the user's scroll position.
     */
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the scroll state, any pending info lookup, the info dialog content and its scroll
     * offset, the refresh flags and the title text; onCreate and onRestoreInstanceState read these
     * keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a bind is already done or in progress, binds the cache
     * service while playerReady is false, and registers each of the three receivers once, keeping
     * the instance in its field so onStop can unregister it. The screen is refreshed at the end.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent audioIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!playerReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio48613$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                this.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48613$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio48613$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updateNowPlaying();
        Analytics.activityStart(this, "Radio");
    }

    /**
     * Undoes onStart. An expandable list is saved first unless the manager is already saving or
     * expanding. Each service is unbound and each receiver unregistered only when its flag or
     * field shows it is active. The cached title view and seek bar are dropped so they are looked
     * up again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio48613_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (playerReady) {
            unbindService(cacheConnection);
            playerReady = false;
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
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Main-thread handler used by onPrepareDialog to post the error runnables.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Connections passed to bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new Radio48613AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio48613CacheServiceConnection(this);
    /**
     * Started by stopTimeBlink and stopped by startTimeBlink.
     */
    ProgressTimer progressTicker = new ProgressTimer(new Radio48613TickerCallback(this));
    /**
     * Posted on the time view by updateNowPlaying, 1000 ms ahead, while the service is playing.
     */
    Runnable updateProgressTask = new UpdateProgressRunnable(this);
}
