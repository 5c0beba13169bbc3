/*
 * Shows a radio playlist as a list with playback controls, and drives playback through a bound
 * AudioService and downloads through a bound AudioCacheService. onCreate either asks
 * Radio48649_PlaylistManager to load a saved playlist, when the tracks are expandable, or builds
 * one from resource arrays. Manager results return through Radio48649$PlaylistManagerReceiver,
 * which installs the playlist, hands it to the service and fills the list. Clicks and menus become
 * service intents, and Radio48649$AudioServiceReceiver turns service broadcasts into title, time
 * and button updates. onStart binds both services and registers three receivers; onStop undoes
 * this and drops the cached views.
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

public class Radio48649 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by every instance; onCreate asks it for the "list" style that is passed to the action
     * bar setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean sInitialized = true;
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper only in that case. It is
     * then used for theming and for the fallback share title.
     */
    int themeId = -1;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
     * and kept across recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * True when the tracks can be expanded by the playlist manager; it decides whether onRestart
     * and onStop talk to the manager at all.
     */
    private boolean playlistExpandable;
    /**
     * Set when showRefreshProgress runs before the menu exists, so that onCreateOptionsMenu starts
     * the spinner once the refresh item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Null until the options menu is built, and also null when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * The playlist shown by the list. It is replaced by the manager receiver and handed to the
     * service before each play request.
     */
    Playlist playlist;
    PlaylistLoader pendingLoader;
    private Radio48649$PlaylistManagerReceiver playlistReceiver;

    /**
     * Created on the thread that creates the activity, so track-info error runnables are posted
     * back to that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Started by the audio receiver when playback is preparing, playing or stopped, and stopped on
     * pause.
     */
    ProgressTimer controlsHelper = new ProgressTimer(new BlinkRunnableB(this));
    /**
     * Posted on the time view one second after refreshPlaybackUi finds the service playing.
     */
    Runnable positionUpdater = new PositionRunnable(this);
    /**
     * List scroll state saved in onSaveInstanceState and restored once in onResume, after which it
     * is cleared.
     */
    private Parcelable listState;
    /**
     * The last text passed to setTrackTitle. It is kept even when no title view exists, compared
     * with no_track by the receiver, and saved in the instance state.
     */
    String statusText;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast; its text is replaced before each show.
     */
    private Toast statusToast = null;
    private boolean retainingConfig;
    /**
     * Added to list positions to turn them into playlist indexes in item clicks and context menus.
     */
    private int positionOffset;
    /**
     * Filled by the service connection once binding completes and cleared in onDestroy. Most
     * callers check it for null because binding finishes after onStart returns.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;
    private Radio48649$AudioServiceReceiver audioReceiver;
    private Radio48649$SetRingtoneReceiver ringtoneReceiver;
    private ServiceConnection audioConnection = new RadioServiceConnectionB(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
    /**
     * serviceConnected marks a live binding. bindingStarted marks a bind already requested, and
     * stops onStart or playTrack from binding twice; both are reset in onStop.
     */
    boolean serviceConnected = false;
    private boolean bindingStarted = false;
    /**
     * Looked up lazily with findViewById. trackTitleView and seekBar are cleared in onStop and the
     * title view also in playTrack, so they are fetched again later.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrentView;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    /**
     * Switches for the context-menu entries; only the share entry is on by default, and
     * shareActionEnabled decides whether the share item stays in the options menu.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    /**
     * Context-menu group ids. Each item's id carries the list position, so onContextItemSelected
     * uses the group to choose the action and the id to find the track.
     */
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_PLAY_STREAM = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_RESET_PROGRESS = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;
    /**
     * The item whose details are being fetched; it is saved as a parcelable so that a recreated
     * activity can go on showing its info.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info lookup; it is cancelled in onDestroy.
     */
    TrackInfoTask2 trackInfoLoader;
    boolean showingTrackInfo;
    /**
     * Detail strings for the track-info dialog, read by onPrepareDialog. All except trackInfoImage
     * are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    private View trackInfoView;
    int trackInfoScrollY;
    Radio48649CacheSyncTask trackInfoTask;
    /**
     * When true, the next updateList with a service and playlist present may start track 0, then
     * clears the flag; onCreate sets it false.
     */
    boolean listReloadPending;
    private int displayRotation = -1;

    /**
     * Asks the manager to read Radio48649_playlist.json, passing the age limit on unchanged.
     * onCreate passes 0 while track info is involved, and one day (1000*60*60*24 = 86,400,000 ms)
     * otherwise. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMSec) {
        Intent load = new Intent("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.action.LOAD", null, this,
                Radio48649_PlaylistManager.class);
        load.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48649_playlist.json");
        load.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMSec);
        startService(load);
    }

    /**
     * With a null list view nothing happens. Otherwise the first call creates the PlaylistAdapter
     * and later calls only swap its playlist, so the adapter object outlives playlist reloads.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48649);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by saveListState, defaulting to the top row
            // with offset 0.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A pending reload starts track 0 when the service is idle, or is active on a
            // different playlist; if the service is already active on this playlist, nothing is
            // started.
            if (listReloadPending && playlist != null && audioService != null) {
                boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playingThis)) {
                    playTrack(0);
                }
                listReloadPending = false;
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track the service is on.
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Re-indexing is skipped when the service's playlist still matches the activity's
                // current one. It is done only when the service playlist is the same as the new
                // one; any other playlist returns without touching the service.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index if it still points at the service's current item.
                    // Otherwise the new playlist is searched for that item, then for its URI, and
                    // the result is -1 when the service has no current item.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one past the end of the new playlist, is not applied, so
                    // the new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state so that the new playlist shows whether a track
                // is playing or paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service that has no playlist yet receives the new one without any re-indexing.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlists and stores its name
     * under PLAYLIST_MODE; commit writes synchronously. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist and stores it under REPEAT_MODE.
     * Manager-delivered playlists still start with getRepeatMode's OFF.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty text is ignored. The one Toast is created on first use with empty text and
     * reused afterwards.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * A playing state only counts when the service is on this playlist. For example, playing=true
     * with another playlist on the service still shows the play button. The two buttons are always
     * set to opposite visibility, and GONE also frees the layout space.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isMe = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isMe) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isMe) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Needs a list adapter, since the item is read from it; the position is used both as the
     * playlist index and as the adapter position.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        // The service gets this playlist and autoplay is turned off before the play intent carries
        // TRACK_INDEX; with no service bound, the index is set but nothing is sent.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;  // lets refreshPlaybackUi() look the title view up again
            // Without a live connection, the same play intent is used to bind, and bindingStarted
            // keeps onStart from binding again; when connected, the display is refreshed at once.
            if (!serviceConnected) {
                bindingStarted = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Builds "title (artist, album, year)", leaving out the empty parts, and adds the URI when the
     * item allows it. For example, title "Jazz FM", artist "Paris", empty album and year "France"
     * gives "Jazz FM (Paris, France)". The result is always wrapped in the listening_to string.
     */
    private String getTrackDescription(AudioItem item) {
        String trackDescription = "";
        if (item != null) {
            trackDescription = item.getTitle();
            if (trackDescription != null && trackDescription.length() > 0) {
                String city = item.getArtist();
                String state = item.getAlbum();
                String country = item.getYear();

                boolean hasCity = city != null && city.length() > 0;
                boolean hasState = state != null && state.length() > 0;
                boolean hasCountry = country != null && country.length() > 0;

                // Each later part is preceded by ", " only when an earlier part was written, so no
                // leading comma appears.
                if (hasCity || hasState || hasCountry) {
                    trackDescription += " (";
                    if (hasCity) {
                        trackDescription += city;
                        if (hasState) {
                            trackDescription += ", " + state;
                        }
                        if (hasCountry) {
                            trackDescription += ", " + country;
                        }
                    } else if (hasState) {
                        trackDescription += state;
                        if (hasCountry) {
                            trackDescription += ", " + country;
                        }
                    } else if (hasCountry) {
                        trackDescription += country;
                    }
                    trackDescription += ")";
                }
                if (item.shouldShareUri()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += item.getUri();
                }
            } else {
                // With no title, the URI alone is used, or "" when the URI is null or empty.
                trackDescription = item.getUri();
                if (trackDescription == null || trackDescription.length() <= 0) {
                    trackDescription = "";
                } else {
                    trackDescription = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for ringtones, that the device has telephony. Each failed
     * check shows a long toast. On success SetRingtoneService gets the item, folder and type, and
     * its result comes back to Radio48649$SetRingtoneReceiver.
     */
    private void setAsSound(int listPosition, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                int index = listPosition;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than ringtone,
                        // notification or alarm, so only those three may reach this method.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtone = new Intent(this, SetRingtoneService.class);
                            setRingtone.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtone.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtone.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtone);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds the time view lazily so the text can be set even before the controls were fully wired;
     * a missing view leaves the call with no effect.
     */
    void setElapsedTime(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Throws IllegalArgumentException for any other type, so callers must pass one of the three
     * RingtoneManager constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state and the
     * receiver's no_track checks still see the latest title.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Returns OFF in every case, so each playlist the manager receiver installs starts with repeat
     * off.
     */
    RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Builds a named playlist with the current mode, repeat off and this class as owner, and sets
     * it as the manager's current playlist. It then sends EXPAND with the four resource-array ids
     * and the file name, asking for a save afterwards.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio48649_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Radio48649/radio_playlist_311032_315366_48649")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // Set before the intent is sent; the manager receiver later reads the result back
            // through getCurrentPlaylist.
            Radio48649_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expand.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48649_track_files);
            expand.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48649_track_titles);
            expand.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48649_track_descriptions);
            expand.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48649_track_types);
            expand.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48649_playlist.json");
            expand.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);

            // The spinner runs until PLAYLIST_EXPANDED, or an ERROR broadcast with
            // ERROR_EXPANDING, reaches the manager receiver.
            showRefreshProgress();
        } else {
            // When no playlist could be built, the list is refreshed with whatever playlist the
            // activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }

    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and the pixel offset of its top edge, which updateList restores;
     * an empty list gives offset 0. The playlist's player state and current index are stored as
     * well.
     */
    private void saveListState() {
        int first = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", first);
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
     * False whenever the service or the playlist is missing; otherwise it depends on the
     * playlist's isSameAs test against the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isMine = false;
        isMine = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
        return isMine;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false,
     * which hides and blocks the ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text in order: the service's now-playing text (unless it is no_track) plus
     * the shareable URI, then the description of the playlist's current item, then "listening to"
     * with the screen title.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, title);
            } else {
                title = "";
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = getTrackDescription(playlist.getCurrentItem());
        }
        if (title.length() <= 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, title);
        return sendIntent;
    }

    /**
     * Before the menu exists the request is only recorded, and onCreateOptionsMenu shows the
     * spinner when the refresh item appears.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clearing the flag keeps a later menu creation from restarting a spinner that is no longer
     * wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service is on this playlist, so another screen's playback never
     * changes these controls.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only when the title view reference is null,
                // that is after playTrack or onStop has cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 is shown as "0:00"; any other value goes through TimeFormatter.
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setElapsedTime(TimeFormatter.format(pos));
                } else {
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L); //Start ticking
                }
            } else {
                setElapsedTime("0:00");
            }
            // Button state always follows the service's isPlaying here, while the receiver uses
            // broadcast states.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sets this playlist as the manager's current one before sending SAVE, so the manager works on
     * the activity's playlist.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.action.SAVE", null, this,
                Radio48649_PlaylistManager.class);
        save.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48649_playlist.json");
        Radio48649_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lets the tracker see the back press before the default handling finishes the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators; a null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play gives the service this playlist and asks it to play the current index, or 0
                // with no playlist. With no service bound the click does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio48649");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist it moves the track. Otherwise only the
                // local current index moves and the list is redrawn, so nothing starts playing.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; every mode other than SEQUENTIAL
                // counts as on, so the next tap turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist
                // the mode counts as OFF, so the first tap chooses ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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
     * The item id is the list position written by onCreateContextMenu, and adding positionOffset
     * gives the playlist index. Item id -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            int index = positionOffset + itemId;
            switch (menuItem.getGroupId()) {
                case CONTEXT_GROUP_RINGTONE:
                    // The group counts as handled even when its switch is off, so the superclass
                    // never sees these items.
                    if (ringtoneMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;

                    break;
                case CONTEXT_GROUP_NOTIFICATION:
                    if (notificationMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_ALARM:
                    if (alarmMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                // Shares the chosen track's description through an ACTION_SEND chooser-less start;
                // a missing playlist or item shows a toast instead.
                case CONTEXT_GROUP_SHARE:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String text = getTrackDescription(item);
                                if (text.length() <= 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                // Only downloadable tracks that are not live streams are fetched. A bound cache
                // service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true
                // starts the service.
                case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent download = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
                                download.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(download);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48649");
                        }
                    }
                    handled = true;
                    break;
                // Same as download-and-play, but the intent path sends AUTOPLAY false and the
                // direct call passes false as its last argument.
                case CONTEXT_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent download = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
                                download.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Both play groups take the same path through playTrack.
                case CONTEXT_GROUP_PLAY:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48649");
                    handled = true;
                    break;
                case CONTEXT_GROUP_PLAY_STREAM:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48649");
                    handled = true;
                    break;
                // Pause and stop act only when the service is on this playlist and the chosen row
                // is its current track; other rows do nothing.
                case CONTEXT_GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                // For the track being played, the service position is reset too. In either case
                // the cached progress is set to 0 when the cache service is bound, and the list is
                // redrawn only if something was reset.
                case CONTEXT_GROUP_RESET_PROGRESS:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Only stores the item and opens the progress dialog; onPrepareDialog starts the
                // actual lookup.
                case CONTEXT_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getSource().isLiveStream();
                            pendingTrackInfoItem = item;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    handled = true;
                    break;
                // Deletes the cached copy directly when the cache service is bound, otherwise
                // through a DELETE intent.
                case CONTEXT_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent deleteItem = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteItem.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
                                startService(deleteItem);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the buttons and theme, restores saved fields, then chooses how
     * to obtain the playlist. The order matters because setTrackTitle and updateList need the
     * inflated views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            // NO_ID lets the inflated layout keep its own ids, so track_title, play and the other
            // controls are found by their layout ids.
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated != null) {
                TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's default color
                    }
                }
            } else {
                // When inflation yields nothing, the controls area is hidden.
                controls.setVisibility(View.GONE);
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
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48649_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showTrackInfo;
        if (savedInstanceState != null) {
            // Track info must be reloaded when a dialog was showing or an item was still being
            // fetched when the activity was torn down.
            showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                showTrackInfo = true;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showTrackInfo = false;
        }
        listReloadPending = false;
        // While the manager is idle, an expandable playlist is loaded, with max age 0 when track
        // info is involved and one day otherwise; a fixed playlist is built from the resource
        // arrays and shown at once.
        if (!Radio48649_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48649_track_types, R.array.Radio48649_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showTrackInfo ? 0 : 1000 * 60 * 60 * 24);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48649/radio_playlist_311032_315366_48649")
                        .setTracks(this,
                                R.array.Radio48649_track_files,
                                R.array.Radio48649_track_titles,
                                R.array.Radio48649_track_descriptions,
                                R.array.Radio48649_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // While the manager is still busy, nothing new is requested; a fresh start only works
            // out whether a refresh item is needed, and an ongoing expansion shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48649_track_types, R.array.Radio48649_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio48649_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        // The current screen rotation is kept in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for valid playlist indexes. Each item id is the raw list position, and
     * onContextItemSelected adds the offset again. The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = positionOffset + info.position;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled && hasTelephony()) {
                    menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                    menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(CONTEXT_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * showDialog calls this only the first time an id is used; onPrepareDialog fills in the
     * content on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept so that onPrepareDialog and onSaveInstanceState can reach the dialog's text
                // views and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio48649OkListener(this))
                        .setOnCancelListener(new Radio48649CancelListener(this))
                        .create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new ProgressCancelListener2(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item stays only when shareActionEnabled is set. The refresh item stays only when
     * needRefreshAction is set, and then picks up a spinner deferred by showRefreshProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info lookup and drops the service and background image references.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored; every other click plays that track.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = positionOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48649");
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so the updateList that follows the expansion
                // restores the same scroll position.
                saveListState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48649");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so ActionBarHelper and the superclass also
            // receive them.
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
            // Shows the no_current_track toast in every case.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Items not handled here go to ActionBarHelper first, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Saves the list position and player state each time the screen leaves the foreground.
        saveListState();
        retainingConfig = false;
    }

    /**
     * The info dialog shows each of the artist, album, year, shoutcast and description sections
     * only when its value is non-empty. The progress dialog starts the lookup that matches the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title shows the track_has_no_title text instead of a
                        // blank line.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted to the scroll view, so it runs after the
                            // description text has been set.
                            scrollView.post(new ScrollRunnable(this, scrollView));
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
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are queried by URI with RemoteInfoTask. Bundled assets are read
                // through an asset file descriptor, and any other track through StreamInfoTask.
                if (item.getSource().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    StreamInfoListenerB listener = new StreamInfoListenerB(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    trackInfoLoader = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback4 callback4 = new TrackInfoCallback4(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback4);
                        trackInfoLoader = task;
                        try {
                            String fileName = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty folder is prefixed, so folder "radio" and URI "a.mp3"
                            // open "radio/a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException exc) {
                            // When the asset cannot be opened, the loader and pending item are
                            // cleared, and an error runnable is posted instead of running the
                            // task.
                            exc.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ItemErrorRunnable2(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback4);
                        trackInfoLoader = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item, an error runnable is posted and the failure is recorded in
                // analytics.
                if (handler != null) {
                    handler.post(new NullItemRunnable2(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed: an EXPANDED status is expanded again, and a SAVED
     * one is loaded with a one-day (86,400,000 ms) limit; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus playlistStatus = Radio48649_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Taken from the "listState" key written by onSaveInstanceState and applied in onResume.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's current scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marked true here and reset in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here must match the ones onCreate and onRestoreInstanceState read. The dialog scroll
     * offset is saved only while the track-info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent only when it is neither connected nor already
     * binding, binds the cache service when not connected, and registers each receiver once.
     * refreshPlaybackUi runs at once, but does nothing until the service is bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindingStarted) {
            bindingStarted = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceConnected) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // The null checks keep each receiver from being registered twice; onStop clears them after
        // unregistering.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio48649$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48649$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio48649$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlaybackUi();
        Analytics.activityStart(this, "Radio");
    }

    /**
     * Mirrors onStart: unbinds what is connected and unregisters and clears each receiver. It also
     * saves an expandable playlist unless a save is already running, cancels the sync task, drops
     * the title view and seek bar so they are looked up again, and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio48649_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindingStarted = false;
        }
        if (cacheServiceConnected) {
            unbindService(cacheServiceConnection);
            cacheServiceConnected = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
