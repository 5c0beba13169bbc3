/*
 * Radio screen: a list of stations or tracks with play, pause and stop controls, driving a bound
 * audio service by sending it start intents and mirroring its state from broadcasts. The playlist
 * is either built directly from resource arrays or, when those arrays are expandable, loaded or
 * expanded by a playlist manager service whose results arrive through the playlist receiver and
 * the manager's static current playlist. mPlaylist, mAudioService and cacheService are the shared
 * state that the click, menu, dialog and receiver code all read. Services are bound and receivers
 * registered in onStart and released in onStop. Scroll position and playback modes persist in
 * preferences, and the track-info dialog's data survives recreation through the instance-state
 * bundle.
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

public class Radio48639 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the shared-preferences file holding the repeat and playlist modes, written by
     * setRepeatMode and setPlaylistMode.
     */
    private static final String PLAYBACK_INFO_KEY = "com.mivorio.dev315366.app311032.AudioActivity";
    /**
     * Keys in the activity's own preferences, written by savePlaybackState; the list index and top
     * are read back by refreshListView.
     */
    private static final String PLAYBACK_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    /**
     * Keys for the instance-state bundle written in onSaveInstanceState and read in onCreate.
     */
    static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    static final String LIST_STATE_KEY = "listState";
    static final String SAVED_STATUS_TEXT_KEY = "StatusText";
    static final String SHOW_REFRESH_PROGRESS_KEY = "StartProgressWhenActionReady";
    static final String ENABLE_REFRESH_KEY = "NeedRefreshAction";
    static final String IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    /**
     * Playlist name handed to PlaylistBuilder.setName for both the directly built and the expanded
     * playlist.
     */
    private static final String CONFIG = "Radio48639/radio_playlist_311032_315366_48639";
    /**
     * File the playlist manager loads from and saves to.
     */
    private static final String PLAYLIST_FILE = "Radio48639_playlist.json";
    /**
     * ARGB color with alpha 0x7f, roughly half opaque, laid over the background image.
     */
    private static final int FROSTING_COLOR = 0x7f333333;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the maximum playlist age passed to LOAD on a
     * normal start and on restart.
     */
    private static final long DEFAULT_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_NOT_PLAYING = 0;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Track-info values shown by onPrepareDialog and saved across recreation in
     * onSaveInstanceState.
     */
    String mTrackInfoTitle;
    String mTrackInfoArtist;
    String mTrackInfoAlbum;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    String trackInfoImage;
    /**
     * View inflated for the track-info dialog; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    private View mTrackInfoView;
    private static boolean sEnabledFlag = true;
    /**
     * Supplies the action bar style used in onCreate.
     */
    private static ThemeHelper sTheme = new ThemeHelper();
    /**
     * When true, onPrepareDialog fills the track-info view, onSaveInstanceState saves its scroll
     * offset, and onCreate loads the playlist with a zero age limit.
     */
    boolean mShowingTrackInfo;
    int mTrackInfoScrollY;
    /**
     * Item whose details are being fetched for the track-info dialog; saved across recreation, and
     * a restored value forces a zero-age playlist load.
     */
    AudioItem mPendingItem;
    /**
     * Running info task, cancelled and cleared in onDestroy.
     */
    TrackInfoTask2 mInfoTask;
    TrackInfoTask2 mPendingLoader;
    /**
     * The activity's own playlist; the list adapter, the controls and the receivers all work on
     * it.
     */
    Playlist mPlaylist;
    /**
     * Audio service reference; methods here treat null as no service and skip their service calls,
     * and onDestroy clears it.
     */
    AudioService mAudioService;
    AudioCacheService cacheService;
    /**
     * Checked in onStart before binding the cache service and cleared when onStop unbinds it.
     */
    boolean cacheServiceBound;
    SeekBar mSeekBar;
    /**
     * Connection used both by onStart's bind and by playTrack's bind.
     */
    private ServiceConnection audioConnection = new RadioServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
    TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    private Toast mToast = null;
    /**
     * mServiceBound and mServiceBindPending together stop onStart and playTrack from binding twice
     * while a bind is still outstanding; onStop resets both.
     */
    boolean mServiceBound = false;
    private boolean mServiceBindPending = false;
    CacheSyncBackupTask loadTask;
    /**
     * Decides whether the playlist comes from the manager service (load, expand, save) or is built
     * directly from resource arrays.
     */
    private boolean playlistExpandable;
    private Parcelable listState;
    boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Refresh menu item, null until onCreateOptionsMenu finds it or when refresh is unavailable.
     */
    private MenuItem refreshItem;
    /**
     * A spinner request made before the menu existed; onCreateOptionsMenu replays it.
     */
    private boolean refreshProgress;
    /**
     * Whether the refresh menu item is kept in the options menu.
     */
    private boolean refreshAvailable;
    /**
     * Added to adapter positions to turn list rows into playlist indices in click and context-menu
     * handlers.
     */
    private int positionOffset;
    /**
     * When true, the next refreshListView with a service present may start track 0, then clears
     * the flag.
     */
    boolean mNeedsRestore;
    /**
     * Posted by updateNowPlaying one second later while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater6(this);
    /**
     * Blinking timer for the time label, started and stopped by the audio receiver as the state
     * changes.
     */
    ProgressTimer timeBlinker = new ProgressTimer(new BlinkRunnable8(this));
    /**
     * Receivers are created and registered in onStart and set back to null in onStop, so a null
     * field means not registered.
     */
    private Radio48639$AudioServiceReceiver audioServiceReceiver;
    private Radio48639$SetRingtoneReceiver ringtoneReceiver;
    private Radio48639$PlaylistManagerReceiver playlistReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    TextView mCurrentTimeView;
    /**
     * These flags gate which context-menu entries are added and whether the matching context
     * actions run.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Controls whether onCreateOptionsMenu keeps the share action or removes it.
     */
    private boolean shareEnabled = false;
    private int rotation = -1;
    private boolean retainingInstance;
    private ImageView backgroundImage;
    /**
     * Last text given to setTrackTitle; saved in the instance state and compared with the no-track
     * text by the audio receiver.
     */
    String mStatusText;

    public Radio48639() {
    }

    /**
     * Builds the share text for an item as the listening_to string around "title (artist, album,
     * year)", leaving out empty parts, for example title "Song", artist "A", year "1999" gives
     * "Song (A, 1999)". Without a title the item's URI is used instead, and a null item yields
     * listening_to around an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String bigtext = "";
        String smalltext = null;
        if (item != null) {
            bigtext = item.getTitle();
            if (bigtext != null && bigtext.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, and the comma joins only those present.
                if (hasArtist || hasAlbum || hasYear) {
                    bigtext += " (";
                    if (hasArtist) {
                        bigtext += artist;
                        if (hasAlbum) bigtext += ", " + album;
                        if (hasYear) bigtext += ", " + year;
                    } else if (hasAlbum) {
                        bigtext += album;
                        if (hasYear) bigtext += ", " + year;
                    } else if (hasYear) {
                        bigtext += year;
                    }
                    bigtext += ")";
                }
                // Items that ask for their URI to be shared get it appended after a space.
                if (item.shouldShareUri()) {
                    if (bigtext.length() > 0) {
                        bigtext += " ";
                    }
                    bigtext += item.getUri();
                }
            } else {
                // No title: fall back to the URI, or to an empty string when the URI is also
                // empty.
                smalltext = item.getUri();
                if (smalltext != null && smalltext.length() > 0) {
                    bigtext = item.getUri();
                } else {
                    bigtext = "";
                }
            }
        }
        return getString(R.string.listening_to, bigtext);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position gives an item, that it is not a live stream, and that a ringtone request has
     * telephony; the first failure shows a toast and stops. Only then is SetRingtoneService
     * started with the item, the playlist folder and the type, and its outcome comes back through
     * the ringtone receiver.
     */
    private void setAsRingtone(int menuItemPosition, int ringtoneType) {
        int position = menuItemPosition;
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
            // getRingtoneTypeName throws for any type other than ringtone, notification or alarm.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        Playlist pl = mPlaylist;
        if (pl != null) {
            AudioItem item = null;
            if (pl.isValidIndex(position)) {
                item = pl.getItem(position);
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            } else if (item.getSource().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", pl.getFolder());
                intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, passing the age limit; the
     * result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.LOAD", null, this,
                Radio48639_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Installs the adapter on the first call and afterwards only swaps in the current playlist,
     * then restores the scroll position savePlaybackState stored. A null list view makes it return
     * without doing anything.
     */
    void refreshListView(ListView lv) {
        int listPos;
        int listTop;
        if (lv == null) {
            return;
        }
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, mPlaylist,
                    R.layout.audio_list_row_radio48639));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(mPlaylist);
            }
        }
        // Missing keys default to 0, so a first run opens at the top of the list.
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            listPos = sp.getInt(LIST_INDEX_KEY, 0);
            listTop = sp.getInt(LIST_TOP_KEY, 0);
            getListView().setSelectionFromTop(listPos, listTop);
        }
        // mNeedsRestore is consumed only when both the playlist and the service are present;
        // otherwise it stays set for a later call.
        if (mNeedsRestore && mPlaylist != null && mAudioService != null) {
            boolean plIsCurrent = mPlaylist.isSameAs(mAudioService.getPlaylist());
            // Playback restarts at track 0 when the service is idle, or when it is active on
            // another playlist than this one.
            boolean resume = mAudioService.isIdle() ||
                    (mAudioService.isActive() && !plIsCurrent);
            if (resume) {
                playTrack(0);
            }
            mNeedsRestore = false;
        }
    }

    /**
     * Applies the mode to the activity's playlist and the service's playlist, which may be
     * different objects, then persists its name so it survives restarts.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (mPlaylist != null) {
            mPlaylist.setPlaylistMode(mode);
        }
        Playlist pl =
                (mAudioService != null ? mAudioService.getPlaylist() : null);
        if (pl != null) {
            pl.setPlaylistMode(mode);
        }
        SharedPreferences plSP = getSharedPreferences(PLAYBACK_INFO_KEY, Context.MODE_PRIVATE);
        if (plSP != null) {
            SharedPreferences.Editor plEditor = plSP.edit();
            if (plEditor != null) {
                plEditor.putString(PLAYLIST_MODE_KEY, mode.name());
                plEditor.commit();
            }
        }
        // A null or empty message keeps the change silent, as the menu callers do.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the mode on the service and the activity's playlist and persists its name in the same
     * preference file as the playlist mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }
        SharedPreferences plSP = getSharedPreferences(PLAYBACK_INFO_KEY, Context.MODE_PRIVATE);
        if (plSP != null) {
            SharedPreferences.Editor plEditor = plSP.edit();
            if (plEditor != null) {
                plEditor.putString(REPEAT_MODE_KEY, mode.name());
                plEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast so quick repeated changes replace its text instead of queueing several
     * toasts; null or empty text shows nothing.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(s);
                mToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when the caller says the player is playing and the service
     * is playing this activity's playlist; in every other case play is shown. Buttons are looked
     * up lazily and skipped when missing from the layout.
     */
    void updatePlayButtons(boolean playerIsInPlay) {
        boolean isPlay = false;
        if (playerIsInPlay && isPlayingPlaylist()) {
            isPlay = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given track has already been downloaded to the audio cache.
    boolean isCached(String uri) {
        // False when the cache service is not connected or the URI is null or empty; otherwise
        // checks the file at the cache service's path for that URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Marks the position as current, hands the playlist to the service and sends its play action
     * with TRACK_INDEX. It expects refreshListView to have installed the adapter, since the item
     * is read through it, and it returns early when the adapter has no item there or no service is
     * connected.
     */
    void playTrack(int position) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item == null) {
            return;
        }
        if (mAudioService == null) {
            return;
        }
        mAudioService.setPlaylist(mPlaylist);
        mAudioService.refreshPlaylist();
        // Autoplay is turned off before the explicit play intent is sent.
        mAudioService.setAutoPlay(false);
        Intent intent = new Intent(mAudioService.getPlayAction(), null, this,
                mAudioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
        startService(intent);
        // Clearing the cached view makes updateNowPlaying, whose title update runs only when this
        // is null, reset the title for the new track.
        trackTitleView = null;
        // Not yet bound: bind with the same intent and mark the bind pending so onStart does not
        // bind again before the connection arrives.
        if (!mServiceBound) {
            mServiceBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateNowPlaying();
        }
    }

    // Hands the playlist to the service, keeping the service's current track selected in it.
    void updateServicePlaylist(Playlist playlist) {
        if (mAudioService != null && playlist != null) {
            Playlist current = mAudioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When the service's playlist is not a match for mPlaylist, the given playlist
                // must be the same as the service's or the service keeps its own; the current
                // index is then carried over, searched by item and then by URI when the service's
                // index is -1 or points at a different item.
                if (!current.matches(mPlaylist)) {
                    if (!current.isSameAs(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), mAudioService.getCurrentItem())) {
                        AudioItem item = mAudioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the given playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied onto the playlist before the service
                // receives it; when the service had no playlist, the playlist is handed over
                // without these checks.
                playlist.setPlayerState(mAudioService.getState());
            }
            mAudioService.setPlaylist(playlist);
            mAudioService.refreshPlaylist();
        }
    }

    /**
     * Looks the time label up lazily and does nothing when the layout has none.
     */
    void setCurrentTime(String text) {
        if (mCurrentTimeView == null) {
            mCurrentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (mCurrentTimeView != null) {
            mCurrentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String rt = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                rt = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                rt = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                rt = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return rt;
    }

    /**
     * mStatusText is updated even when the view is missing, so the saved instance state still
     * carries the title.
     */
    void setTrackTitle(String title) {
        mStatusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty named playlist, stores it as the manager's current playlist and sends EXPAND
     * with the four resource-array ids, asking the manager to save afterwards. The spinner stays
     * until PLAYLIST_EXPANDED or ERROR_EXPANDING reaches the playlist receiver; if the builder
     * yields null, a toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio48639_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this).setName(CONFIG)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (pl != null) {
            Radio48639_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio48639_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio48639_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio48639_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio48639_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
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
            if (mPlaylist != null) {
                playlistMode = mPlaylist.getPlaylistMode();
            } else if (mAudioService != null) {
                playlistMode = mAudioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshListView's setSelectionFromTop
     * restores the same scroll, for example row 5 scrolled 12 px up is saved as 5 and -12. With no
     * child view the offset is 0; player state and current index are stored only when a playlist
     * exists.
     */
    private void savePlaybackState() {
        int listPos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences plSP = getPreferences(Context.MODE_PRIVATE);
        if (plSP != null) {
            SharedPreferences.Editor plEditor = plSP.edit();
            if (plEditor != null) {
                plEditor.putInt(LIST_INDEX_KEY, listPos);
                plEditor.putInt(LIST_TOP_KEY, listTop);
                if (mPlaylist != null) {
                    plEditor.putString(PLAYBACK_STATE_KEY, mPlaylist.getPlayerState().name());
                    plEditor.putInt(CURRENT_TRACK_KEY, mPlaylist.getCurrentIndex());
                }
                plEditor.commit();
            }
        }
    }

    /**
     * True only when a service and a playlist both exist and the playlist is the same as the
     * service's; the receivers and controls use this to tell whether the service is playing this
     * screen's playlist.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if (mAudioService != null && mPlaylist != null) {
            if (mPlaylist.isSameAs(mAudioService.getPlaylist())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; otherwise a phone type of NONE means
     * no telephony.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager tm =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * With a current service track, shares the service's now-playing text unless it is the
     * no-track placeholder, plus the item's URI when it asks to be shared. Otherwise it uses the
     * playlist's current item. If the text is still empty, it shares listening_to around the
     * action bar title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (mAudioService == null || !mAudioService.hasCurrentTrack()) {
            if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
                AudioItem item = mPlaylist.getCurrentItem();
                shareText = buildNowPlayingText(item);
            }
        } else {
            String artist = mAudioService.getNowPlayingText();
            if (artist != null && artist.length() > 0 &&
                    !artist.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, artist);
            }
            AudioItem item = mAudioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in refreshProgress and
     * onCreateOptionsMenu applies it once the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgress = false;
        } else {
            refreshProgress = true;
        }
    }

    /**
     * Also clears any deferred request, so a later menu creation shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgress = false;
    }

    /**
     * Acts only when the service is playing this activity's playlist. A position of -1 shows
     * "0:00". While playing, progressRunnable is posted one second later on the time label, and
     * the buttons always follow the service's isPlaying.
     */
    final void updateNowPlaying() {
        if (mAudioService != null && isPlayingPlaylist()) {
            if (mAudioService.hasCurrentTrack()) {
                // The title is pulled from the service only when the view is not cached, which
                // happens after playTrack or onStop has cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(mAudioService.getNowPlayingText());
                }
                int position = mAudioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (mAudioService.isPlaying()) {
                    if (mCurrentTimeView != null) {
                        mCurrentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(mAudioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist is handed to the manager through
     * setCurrentPlaylist just before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.action.SAVE", null, this,
                Radio48639_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Radio48639_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(intent);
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
     * Routes the player controls and the shuffle and repeat indicators; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (mAudioService != null) {
                // Play hands the playlist to the service and starts at the playlist's current
                // index, or 0 when there is no playlist.
                mAudioService.setPlaylist(mPlaylist);
                mAudioService.refreshPlaylist();
                Intent intent = new Intent(mAudioService.getPlayAction(), null, this,
                        mAudioService.getClass());
                int trackIndex = 0;
                if (mPlaylist != null) {
                    trackIndex = mPlaylist.getCurrentIndex();
                }
                intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                startService(intent);
                Analytics.sendEvent("Radio", "Play", "Radio48639");
            }
        } else if (id == R.id.pause) {
            if (mAudioService != null) {
                Intent intent = new Intent(mAudioService.getPauseAction(), null, this,
                        mAudioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (mAudioService != null) {
                Intent intent = new Intent(mAudioService.getStopAction(), null, this,
                        mAudioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service when it is playing this playlist; otherwise
            // they only move the local selection and redraw the list, without starting playback.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(mAudioService.getPreviousAction(), null, this,
                        mAudioService.getClass());
                startService(intent);
            } else {
                if (mPlaylist != null) {
                    mPlaylist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(mAudioService.getNextAction(), null, this,
                        mAudioService.getClass());
                startService(intent);
            } else {
                if (mPlaylist != null) {
                    mPlaylist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            PlaylistMode shuffleMode = getPlaylistMode();
            // Any mode other than SEQUENTIAL, including SHUFFLE, switches to SEQUENTIAL.
            if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
            // current mode counts as OFF, so the first tap gives ONE_TRACK.
            RepeatMode rm = mPlaylist != null ? mPlaylist.getRepeatMode() : RepeatMode.OFF;
            switch (rm) {
                case OFF:
                    rm = RepeatMode.ONE_TRACK;
                    setRepeatMode(rm, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    rm = RepeatMode.ALL_TRACKS;
                    setRepeatMode(rm, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    rm = RepeatMode.OFF;
                    setRepeatMode(rm, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The item id carries the list row that onCreateContextMenu stored, which positionOffset turns
     * into a playlist index; the group id selects the action. An id of -1 and unknown groups go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int itemPos = item.getItemId();
        if (itemPos != -1) {
            itemPos += positionOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 repeat the permission flags checked when the menu was built,
                    // then delegate to setAsRingtone with the matching type.
                    if (ringtoneAllowed) {
                        setAsRingtone(itemPos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(itemPos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(itemPos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        Playlist pl = mPlaylist;
                        if (pl != null) {
                            AudioItem item2 = pl.getItem(itemPos);
                            if (item2 != null) {
                                String shareText = buildNowPlayingText(item2);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                case 6:
                    Playlist pl = mPlaylist;
                    if (pl != null) {
                        AudioItem selectedItem = pl.getItem(itemPos);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            // Stores the item before showing the dialog, because onPrepareDialog
                            // reads mPendingItem to start the info fetch.
                            mPendingItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    pl = mPlaylist;
                    if (pl != null) {
                        AudioItem selectedItem = pl.getItem(itemPos);
                        // Downloads only downloadable, non-live items; groups 11 and 12 differ
                        // only in the autoplay flag, and with no bound cache service the request
                        // goes through a start intent instead.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48639");
                        }
                    }
                    break;
                case 12:
                    pl = mPlaylist;
                    if (pl != null) {
                        AudioItem selectedItem = pl.getItem(itemPos);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    pl = mPlaylist;
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (pl != null && cacheService != null) {
                        AudioItem selectedItem = pl.getItem(itemPos);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(itemPos);
                    Analytics.sendEvent("Radio", "Play", "Radio48639");
                    break;
                case 15:
                    playTrack(itemPos);
                    Analytics.sendEvent("Radio", "Play", "Radio48639");
                    break;
                case 16:
                    if (mAudioService != null && mPlaylist != null) {
                        // Pause (16) and stop (17) act only when the chosen row is the current
                        // track of the playlist the service is playing.
                        boolean isCurrent = mPlaylist.isSameAs(mAudioService.getPlaylist()) &&
                                mPlaylist.isCurrentIndex(itemPos);
                        if (isCurrent) {
                            mAudioService.refreshPlaylist();
                            mAudioService.setAutoPlay(false);
                            Intent intent = new Intent(mAudioService.getPauseAction(), null,
                                    this, mAudioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (mAudioService != null && mPlaylist != null) {
                        boolean isCurrent = mPlaylist.isSameAs(mAudioService.getPlaylist()) &&
                                mPlaylist.isCurrentIndex(itemPos);
                        if (isCurrent) {
                            mAudioService.refreshPlaylist();
                            mAudioService.setAutoPlay(false);
                            Intent intent = new Intent(mAudioService.getStopAction(), null,
                                    this, mAudioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Resets playback to the start: for the current track it also resets the
                    // service position; the cached progress for the URI is zeroed whenever the
                    // cache service is bound, and the list redraws only when something changed.
                    if (mAudioService != null && mPlaylist != null) {
                        boolean isCurrent = mPlaylist.isSameAs(mAudioService.getPlaylist()) &&
                                mPlaylist.isCurrentIndex(itemPos);
                        boolean shouldRefreshList = false;
                        if (isCurrent) {
                            mAudioService.refreshPlaylist();
                            mAudioService.setAutoPlay(false);
                            mAudioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(mPlaylist.getUri(itemPos), 0);
                            }
                            shouldRefreshList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(mPlaylist.getUri(itemPos), 0);
                                shouldRefreshList = true;
                            }
                        }
                        if (shouldRefreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    pl = mPlaylist;
                    if (pl != null) {
                        // Deletes the cached file directly when the cache service is bound,
                        // otherwise through a DELETE start intent.
                        AudioItem selectedItem = pl.getItem(itemPos);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the layout, controls, theme, background and context menu, restores the dialog and
     * refresh state from the bundle, then chooses how the playlist is obtained. An expandable
     * playlist is requested from the manager unless it is already loading or expanding; otherwise
     * the playlist is built directly from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        View playerControls = null;
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            playerStub.setInflatedId(-1);
            playerControls = playerStub.inflate();
            if (playerControls == null) {
                playerStub.setVisibility(View.GONE);
            }
        }
        if (playerControls != null) {
            TextView bt = (TextView) playerControls.findViewById(R.id.track_title);
            if (bt != null) {
                // The parse is guarded so an unparsable color leaves the default text color.
                try {
                    bt.setTextColor(ColorParser.parseColor("#bebebe"));
                } catch (IllegalArgumentException e) {
                    // an unparsable color leaves the default text color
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
        Analytics.initTracking((Context) this);
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false,
                    sTheme.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio48639_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(FROSTING_COLOR);
        }
        boolean downloadInfo = false;
        if (savedInstanceState != null) {
            mShowingTrackInfo =
                    savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            mPendingItem =
                    (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A restored pending item means the info fetch must restart, so the playlist load
            // below uses a zero age limit.
            if (mPendingItem != null) {
                downloadInfo = true;
            }
            mTrackInfoTitle =
                    savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            mTrackInfoAlbum =
                    savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            mTrackInfoArtist =
                    savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            mTrackInfoYear =
                    savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            mTrackInfoShoutcast =
                    savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            mTrackInfoDescription =
                    savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            mTrackInfoScrollY =
                    savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            mStatusText =
                    savedInstanceState.getString(SAVED_STATUS_TEXT_KEY);
            // Restores the title shown before recreation.
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            refreshProgress =
                    savedInstanceState.getBoolean(SHOW_REFRESH_PROGRESS_KEY);
            refreshAvailable =
                    savedInstanceState.getBoolean(ENABLE_REFRESH_KEY);
            playlistExpandable =
                    savedInstanceState.getBoolean(IS_EXPANDABLE_KEY);
        }
        // No automatic playback restore is requested on creation.
        mNeedsRestore = false;
        if (!Radio48639_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio48639_track_types,
                            R.array.Radio48639_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;
                // Age 0 while a track-info dialog is restored, one day otherwise.
                long maxAge = (mShowingTrackInfo || downloadInfo ?
                        0 : DEFAULT_PLAYLIST_AGE_MILLISECS);
                loadPlaylist(maxAge);
            } else {
                // Non-expandable arrays are turned into the playlist here, with no manager round
                // trip.
                mPlaylist = new PlaylistBuilder(this).setName(CONFIG).setTracks(this, R.array.Radio48639_track_files,
                        R.array.Radio48639_track_titles, R.array.Radio48639_track_descriptions,
                        R.array.Radio48639_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                refreshListView(lv);
            }
        } else {
            // The manager is already busy, so its broadcasts will deliver the playlist; the flags
            // are computed only on a fresh start, since a restored bundle already holds them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio48639_track_types, R.array.Radio48639_track_files);
                refreshAvailable = playlistExpandable;
            }
            // Re-shows the spinner for an expansion started before recreation.
            if (Radio48639_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
        WindowManager wm =
                (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            // Remembers the display rotation at creation.
            rotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The item id is the adapter position without positionOffset; onContextItemSelected adds
        // the offset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemPos = positionOffset + info.position;
        Playlist pl = mPlaylist;
        // Invalid indices get no header and no entries.
        if (pl != null && pl.isValidIndex(itemPos)) {
            AudioItem item = pl.getItem(itemPos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the three dialogs once; onPrepareDialog fills them on every show. The track-info
     * view is kept in mTrackInfoView so it can be filled later.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_NOT_PLAYING:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                mTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(mTrackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener5(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskListener3(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps or removes the share action according to shareEnabled, adds the helper's items, and
     * captures the refresh item when refresh is available, replaying a spinner request made before
     * the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.a("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (refreshAvailable) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running info task and drops the service reference and background drawables so
     * the destroyed activity holds none of them.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioSvc = mAudioService;
        if (mInfoTask != null) {
            mInfoTask.cancel(true);
            mInfoTask = null;
        }
        mPendingItem = null;
        mAudioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row once positionOffset has turned it into a playlist index; a negative
     * index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int itemPos = position;
        itemPos += positionOffset;
        if (itemPos >= 0) {
            playTrack(itemPos);
            Analytics.sendEvent("Radio", "Play", "Radio48639");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Items that leave result false, including both shuffle items, are offered to
        // ActionBarHelper and then to the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    Intent intent = new Intent(mAudioService.getStopAction(), null, this,
                            mAudioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first so the list reopens at the same spot after
                // expansion.
                savePlaybackState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48639");
                Analytics.sendTrackerEvent("Radio", "Refresh",
                        null);
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items are handled only when a playlist exists; otherwise they fall
                // through to the helper.
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (mPlaylist != null) {
                    AudioService audioSvc = mAudioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        if (!result) {
            if (ActionBarHelper.handleMenuItem(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Saves the list position and playback state each time the activity leaves the foreground, and
     * resets the retaining flag that onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * For track info, each section's heading, line and text are shown only when its value is
     * non-empty, otherwise hidden. For getting track info, a fetch task matching the item's source
     * is started. The not-playing dialog is prepared by DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fills the view only while mShowingTrackInfo is set and the view has been inflated.
            if (mShowingTrackInfo && mTrackInfoView != null) {
                TextView tv = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        tv.setText(mTrackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View trackInfoArtistHeading =
                        mTrackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistLine =
                        mTrackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistText =
                        (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setText(mTrackInfoArtist);
                        trackInfoArtistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setVisibility(View.GONE);
                    }
                }
                View trackInfoAlbumHeading =
                        mTrackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumLine =
                        mTrackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumText =
                        (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setText(mTrackInfoAlbum);
                        trackInfoAlbumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setVisibility(View.GONE);
                    }
                }
                View trackInfoYearHeading =
                        mTrackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearLine =
                        mTrackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearText =
                        (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setText(mTrackInfoYear);
                        trackInfoYearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.GONE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setVisibility(View.GONE);
                    }
                }
                View trackInfoShoutcastHeading =
                        mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLine =
                        mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastText =
                        (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setText(mTrackInfoShoutcast);
                        trackInfoShoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setVisibility(View.GONE);
                    }
                }
                View trackInfoDescriptionHeading =
                        mTrackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionLine =
                        mTrackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionText =
                        (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if (mTrackInfoDescription != null &&
                        mTrackInfoDescription.length() > 0) {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setText(mTrackInfoDescription);
                        trackInfoDescriptionText.setVisibility(View.VISIBLE);
                        // The scroll view is scrolled by a posted task, so it runs after the
                        // dialog's layout.
                        ScrollView sv = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollToPositionTask3(this, sv));
                        }
                    }
                } else {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionText != null) {
                        trackInfoDescriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = mPendingItem;
            if (item != null) {
                // Live streams use RemoteInfoTask on the URI; assets read metadata through an
                // asset file descriptor; any other item uses StreamInfoTask on its URI.
                if (item.getSource().isLiveStream()) {
                    mPendingItem = item;
                    RadioTrackInfoListener5 listener =
                            new RadioTrackInfoListener5(this, item);
                    RemoteInfoTask rit = new RemoteInfoTask(listener);
                    mInfoTask = rit;
                    rit.execute(new String[]{item.getUri()});
                } else {
                    mPendingItem = item;
                    MediaMetadataCallback mmdc =
                            new MediaMetadataCallback(this, item);
                    if (item.isAsset()) {
                        String asset = null;
                        AssetInfoTask ait = new AssetInfoTask(mmdc);
                        mInfoTask = ait;
                        try {
                            asset = item.getUri();
                            // A non-empty playlist folder is prefixed, for example folder "audio"
                            // and URI "a.mp3" open "audio/a.mp3".
                            String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
                            if (folder != null && folder.equals("") == false) {
                                asset = folder + "/" + asset;
                            }
                            ait.execute(new AssetFileDescriptor[]{getAssets().openFd(asset)});
                        } catch (IOException ie) {
                            ie.printStackTrace();
                            mInfoTask = null;
                            mPendingItem = null;
                            if (handler != null) {
                                handler.post(new ErrorTrackInfoTask(this,
                                        item));
                            }
                        }
                    } else {
                        StreamInfoTask sit = new StreamInfoTask(mmdc);
                        mInfoTask = sit;
                        sit.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // No pending item: an error toast is posted and the failure is reported to
                // analytics.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == DIALOG_NOT_PLAYING) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's stored status decides what happens on return:
     * EXPANDED triggers a new expansion, SAVED reloads with the one-day age limit, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48639_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DEFAULT_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    /**
     * Keeps the saved list state until onResume, when the list view is ready to take it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        listState = inState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    /**
     * Sets retainingInstance, which onPause resets to false.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending item, the track-info values and scroll offset, the
     * refresh flags and the status text for onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        listState = getListView().onSaveInstanceState();
        out.putParcelable(LIST_STATE_KEY, listState);
        if (mPendingItem != null) {
            out.putParcelable(GETTING_TRACK_INFO_KEY, mPendingItem);
        }
        out.putBoolean(SHOWING_TRACK_INFO_KEY, mShowingTrackInfo);
        // The dialog's scroll offset is saved only while it is showing and inflated.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View sv = mTrackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                mTrackInfoScrollY = sv.getScrollY();
                out.putInt(TRACK_INFO_SCROLL_Y_KEY, mTrackInfoScrollY);
            }
        }
        out.putString(TRACK_INFO_TITLE_KEY, mTrackInfoTitle);
        out.putString(TRACK_INFO_ALBUM_KEY, mTrackInfoAlbum);
        out.putString(TRACK_INFO_ARTIST_KEY, mTrackInfoArtist);
        out.putString(TRACK_INFO_YEAR_KEY, mTrackInfoYear);
        out.putString(TRACK_INFO_SHOUTCAST_KEY, mTrackInfoShoutcast);
        out.putString(TRACK_INFO_DESCRIPTION_KEY, mTrackInfoDescription);
        out.putBoolean(SHOW_REFRESH_PROGRESS_KEY, refreshProgress);
        out.putBoolean(ENABLE_REFRESH_KEY, refreshAvailable);
        out.putBoolean(IS_EXPANDABLE_KEY, playlistExpandable);
        out.putString(SAVED_STATUS_TEXT_KEY, mStatusText);
    }

    /**
     * Binds the audio and cache services and registers the three receivers, each only if not
     * already done, since onStop releases them. It then refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // Skips binding when already bound or when playTrack's bind is still pending.
        if (!mServiceBound && !mServiceBindPending) {
            mServiceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and nulls the field, so start and stop stay paired.
        if (audioServiceReceiver == null) {
            IntentFilter intf =
                    new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intf.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intf.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intf.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intf.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intf.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48639$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intf);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intf =
                    new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intf.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intf.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48639$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intf);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intf =
                    new IntentFilter("com.mivorio.dev315366.app311032.Radio48639." +
                            "PlaylistManager.broadcast.PLAYLIST_LOADED");
            intf.addAction("com.mivorio.dev315366.app311032.Radio48639." +
                    "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intf.addAction("com.mivorio.dev315366.app311032.Radio48639." +
                    "PlaylistManager.broadcast.PLAYLIST_SAVED");
            intf.addAction("com.mivorio.dev315366.app311032.Radio48639." +
                    "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intf.addAction("com.mivorio.dev315366.app311032.Radio48639." +
                    "PlaylistManager.broadcast.ERROR");
            intf.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio48639$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intf);
            }
        }
        updateNowPlaying();
        Analytics.activityStart(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds both services, unregisters the receivers, and clears cached views so the
     * next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean rc = Radio48639_PlaylistManager.isSavingOrExpanding(this);
            if (!rc) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (mServiceBound) {
            // Both bind flags are reset so the next onStart binds again.
            unbindService(audioConnection);
            mServiceBound = false;
            mServiceBindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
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
        trackTitleView = null;
        mSeekBar = null;
        // Hidden here; onCreate shows it again if an expansion is still running after recreation.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioSvc = mAudioService;
    }
}
