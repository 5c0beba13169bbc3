/*
 * Shows a radio track list with transport controls and drives playback through a bound
 * AudioService. onCreate builds the controls and either builds the playlist at once from four
 * resource arrays or asks Radio48619_PlaylistManager to load or expand it; onStart binds the audio
 * and cache services and registers three receivers, and onStop undoes both, so the receivers only
 * act between those calls. The activity and its receivers share package-visible fields such as
 * playlist, audioService, statusText, seekBar and timeCurrentView, which the receivers update as
 * broadcasts arrive. User actions become intents to the audio service, the cache service, the
 * playlist manager or SetRingtoneService, whose answers come back as broadcasts.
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
 * Radio track list with playback controls.
 */
public class Radio48619 extends SherlockListActivity implements 
        View.OnClickListener {
    private static boolean defaultEnabled = true;

    /**
     * Dialog id for the ringtone set dialog
     */
    static final int DIALOG_RINGTONE_SET_OK = 0;

    /**
     * Dialog id for the track info dialog
     */
    static final int DIALOG_TRACK_INFO = 2;

    /**
     * Dialog id for the "getting track info" progress dialog
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Helper for styling
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Whether or not the playlist is expandable
     */
    private boolean playlistExpandable;
    
    /**
     * The playlist loading controller (if needed)
     */
    PlaylistLoader playlistController;
    
    /**
     * The full playlist.
     */
    Playlist playlist;
    
    /**
     * The actual connection to the audio service
     */
    private ServiceConnection serviceConnection = 
            new RadioServiceConnection3(this);

    /**
     * The connection to the audio cache service
     */
    private ServiceConnection cacheServiceConnection = 
            new CacheServiceConnection8(this);

    /**
     * The player type from the podcast preferences
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Blinks the time text while paused
     */
    ProgressTimer spinner = new ProgressTimer(new VisibilityToggleTask(this));
    
    /** 
     * Text shown as the track title
     */
    String statusText;
    
    /**
     * The audio service
     */
    AudioService audioService;

    /**
     * The audio service receiver
     */
    private Radio48619$AudioServiceReceiver audioServiceReceiver;

    /**
     * The set ringtone receiver
     */
    private Radio48619$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * The playlist manager receiver object
     */
    private Radio48619$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Pending task, cancelled when stopping
     */
    CacheRefreshTask2 pendingTask;
    
    /**
     * Whether or not we're bound to the audio service
     */
    boolean serviceBound = false;
    
    /**
     * Whether or not we're in the middle of binding
     */
    private boolean serviceBinding = false;
    
    /**
     * onStart binds the cache service while this is false, and onStop unbinds it and resets it
     * only while it is true; whatever sets it must do so only after a successful bind, since
     * unbinding a connection that isn't bound throws.
     */
    boolean startRequested;
    
    /**
     * Whether or not to enable ringtones
     */
    private boolean ringtoneEnabled = false;

    /**
     * Whether or not to enable notification sounds
     */
    private boolean notificationEnabled = false;

    /**
     * Whether or not to enable alarms
     */
    private boolean alarmEnabled = false;

    /**
     * Whether or not to enable sharing
     */
    private boolean shareEnabled = true;

    /** 
     * Whether or not to show share in the options menu
     */
    private boolean shareMenuEnabled = false;

    /**
     * Whether the next blink shows the current time
     */
    boolean blinkVisible = false;
    
    /**
     * Track info items
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Of the track info strings, this is the one not written by onSaveInstanceState or read back
     * in onCreate.
     */
    String trackInfoImage;
    
    /**
     * Whether or not the track info dialog is displaying
     */
    boolean showingTrackInfo;
    
    /** 
     * The task responsible for loading track info
     */
    TrackInfoTask2 trackInfoTask;

    /**
     * The item we're getting track info for
     */
    AudioItem trackInfoItem;
    
    /** 
     * The track info dialog's view
     */
    private View trackInfoView;
    
    /**
     * The title textview
     */
    private TextView trackTitleView;
    
    /**
     * The seekbar view
     */
    SeekBar seekBar;

    /**
     * The time counter text
     */
    TextView timeCurrentView;

    /** Toast used for mode messages */
    private Toast statusToast = null;
    
    /**
     * Handler, used for posting things to the UI thread
     */
    private final Handler handler = new Handler();
    
    /**
     * Whether the first track should be played once the list is refreshed
     */
    boolean needsListRefresh;

    /**
     * Offset added to list positions
     */
    private int listOffset;

    /** 
     * whether or not to show refresh progress once the refresh action is ready
     */
    private boolean refreshInProgress;

    /** 
     * whether or not we need a refresh action
     */
    private boolean needRefreshAction;
    
    /**
     * The refresh menu item
     */
    private MenuItem refreshMenuItem;

    /**
     * If we're retaining configuration
     */
    private boolean retainingConfig;

    /**
     * Task to update the progress meter
     */
    Runnable positionUpdater = new ProgressUpdateTask2(this);

    /**
     * The current theme
     */
    int themeId = -1;

	/**
	 * Background image
	 */
	private ImageView backgroundImage;
	
	/**
	 * List state (saved when orientation changes)
	 */
	private Parcelable listState;

	/**
	 * Scroll position (for track info dialog)
	 */
    int trackInfoScrollY;

    /**
     * Play, pause, stop buttons
     */
    private ImageButton playButton, pauseButton, stopButton;
    
    /**
     * The audio cache service
     */
    AudioCacheService audioCacheService;

    /**
     * Gets the ringtone type description.
     * 
     * @return the ringtone type description
     * @throws IllegalArgumentException if the type is not valid
     */
    private String getRingtoneTypeName(int ringtoneType) {
        // Maps each of the three RingtoneManager types to its label string; any other value
        // throws, so callers must pass only those constants, as the context menu cases do.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
    }
    
    /**
     * Checks to see if this device has cellular capabilities
     */
    private boolean hasCellular() {
        // A missing TelephonyManager counts as having cellular; only a device that reports
        // PHONE_TYPE_NONE is treated as lacking a phone.
        TelephonyManager phoneManager = 
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return phoneManager == null || phoneManager.getPhoneType() != 
                TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Builds the play indicator text based on the specified item
     * @param item The item to get the text for
     * @return The play indicator text
     */
    private String buildNowPlayingText(AudioItem item) {
        // Starts empty, so a null item still yields the listening_to string, formatted with an
        // empty track text.
        String trackText = "";
        if (item != null) {
            trackText = item.getTitle();
            // A non-empty title is followed by the available track title, album and artist in
            // brackets, comma separated in that order; for example title "Show", track title
            // "Intro", no album and artist "X" give "Show (Intro, X)".
            if (trackText != null && trackText.length() > 0) {
                String title = item.getTrackTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasTitle || hasAlbum || hasArtist) {
                    StringBuilder moreInfoBuilder = 
                        new StringBuilder(trackText).append(" (");
                    if (hasTitle) {
                        moreInfoBuilder.append(title);
                        if (hasAlbum) {
                            moreInfoBuilder.append(", ").append(album);
                        }
                        if (hasArtist) {
                            moreInfoBuilder.append(", ").append(artist);
                        }
                    } else if (hasAlbum) {
                        moreInfoBuilder.append(album);
                        if (hasArtist) {
                            moreInfoBuilder.append(", ").append(artist);
                        }
                    } else if (hasArtist) {
                        moreInfoBuilder.append(artist);
                    }
                    moreInfoBuilder.append(")");
                    trackText = moreInfoBuilder.toString();
                }
                
                // Append the item's address when the item asks for it
                if (item.shouldShareUri()) {
                    StringBuilder podcastInfoBuilder = 
                        new StringBuilder(trackText);
                    // The space goes in only when text precedes the URI, so a URI alone has no
                    // leading space.
                    if (trackText.length() > 0) {
                        podcastInfoBuilder.append(" ");
                    }
                    podcastInfoBuilder.append(item.getUri());
                    trackText = podcastInfoBuilder.toString();
                }
            } else {
                // With no title the item's URI stands in for it, or the empty string when the URI
                // is missing too.
                trackText = item.getUri();
                if (trackText == null || trackText.length() <= 0) {
                    trackText = "";
                } else {
                    trackText = item.getUri();
                }
            }
        }
        
        // The composed text is the format argument of listening_to, so the returned string is
        // never empty text on its own.
        return getString(R.string.listening_to, trackText);
    }
    
    /** 
     * Sets the specified item to the selected ringtone.  Set ringtoneType to 
     * android.media.RingtoneManager.TYPE_RINGTONE to set the phone ringer.
     * 
     * @param itemId The playlist index of the item 
     * @param ringtoneType One of android.media.RingtoneManager.TYPE_RINGTONE, 
     *                     android.media.RingtoneManager.TYPE_ALARM or 
     *                     android.media.RingtoneManager.TYPE_NOTIFICATION
     */
    private void setAsRingtone(int itemId, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist present, a valid index, not a
        // live stream, and a phone for TYPE_RINGTONE; the first failing check shows a long toast
        // and no request is sent.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            // An invalid index leaves item null, which reaches the could-not-get-item toast below
            // instead of calling getItem out of range.
            if (playlist.isValidIndex(itemId)) {
                item = playlist.getItem(itemId);
            }
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // Live streams can't be used as ringtones
                    Toast.makeText(this, getString(
                            R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!hasCellular() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    // Devices without telephony can't have a ringtone
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                            Toast.LENGTH_LONG).show();
                } else {
                    // The item, the playlist's folder and the type go to SetRingtoneService; its
                    // RINGTONE_SET or ERROR broadcast comes back to ringtoneReceiver.
                    Intent ringtoneIntent = new Intent(this, 
                            SetRingtoneService.class);
                    ringtoneIntent.putExtra(
                            "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                    ringtoneIntent.putExtra(
                            "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", 
                            playlist.getFolder());
                    ringtoneIntent.putExtra(
                            "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", 
                            ringtoneType);
                    startService(ringtoneIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, 
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Loads the playlist from the saved file
     * 
     * @param maxAge The maximum age of the saved file allowed
     */
    private void loadPlaylist(long maxAge) {
        // The load runs in the manager service; its result reaches playlistReceiver as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which are the only branches that act on it.
        Intent loadIntent = new Intent("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.LOAD", 
                null, this, Radio48619_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", 
                "Radio48619_playlist.json");
        // maxAge is in milliseconds; onCreate passes 0 while restoring track info and 86400000,
        // which is 24 hours, otherwise, as does onRestart.
        loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Refreshes the specified list
     * @param listView The list to refresh
     */
    void refreshList(ListView listView) {
        // A null list view skips everything, including the pending start of the first track.
        if (listView != null) {
            // The first call creates the PlaylistAdapter with the radio row layout; later calls
            // hand the new playlist to the same adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio48619));
            } else {
                PlaylistAdapter playlistAdapter =
                        (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // Restore the old state
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restores the scroll position that savePlaybackState stored under listIndex and
                // listTop; both default to 0, the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int verticalOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, verticalOffset);
            }
            
            // needsListRefresh asks for one automatic start: track 0 plays when the service is
            // idle, or paused on a different playlist, and the flag is cleared whenever this block
            // runs, whether or not it played.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }
    
    /**
     * Sets the playlist mode
     *
     * @param playlistMode The playlist mode to use (regular playback or shuffled)
     * @param toastMessage The toast message to display, if any.  Can be null.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        // The mode is set on the local playlist and also on the service's playlist, since the two
        // can be different objects, and is then stored as PLAYLIST_MODE in the shared
        // AudioActivity preferences.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        
        Playlist currentList = audioService != null ? audioService.getPlaylist() : null;
        if (currentList != null) {
            currentList.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app311032.AudioActivity",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE",
                        playlistMode.name());
                // commit writes the preferences synchronously on the calling thread before the
                // toast is shown.
                prefEditor.commit();
            }
        }
        
        // The menu items pass null, so only the shuffle indicator in onClick shows a toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    /**
     * Sets the repeat mode
     *
     * @param repeatMode The repeat mode to use 
     * @param toastMessage The toast message to display, if any.  Can be null.
     */
    private void setRepeatMode(RepeatMode repeatMode,
            String toastMessage) {
        // The service gets the repeat mode through its own setter and the local playlist is
        // updated directly; REPEAT_MODE is stored next to PLAYLIST_MODE in the same preferences
        // file.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        
        // Also set it on the local playlist
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app311032.AudioActivity",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", 
                        repeatMode.name());
                prefEditor.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows a toast message on the screen
     * @param message The message to show
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is created on first use and afterwards only has its text replaced and
            // shown again, rather than making a new toast per message.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", 
                        Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    
 
    /**
     * Updates play/pause buttons based on player state
     * @param playing whether it is currently a playing track
     */
    void updatePlayButtons(boolean playing) {
        // The caller's flag is combined with isPlayingTrack, so the pause button appears only
        // while the service plays this activity's playlist.
        playing = playing && isPlayingTrack();
        
        // Show the play button if one isn't playing
        if (playButton == null) {
            // Buttons are looked up on first use; when both exist, exactly one of play and pause
            // is visible.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        // Show the pause button if one is playing
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the specified address has a cached file
     * @param uri The address to check
     * @return <code>true</code> if the cached file exists
     */
    boolean isCached(String uri) {
        // The cache service maps the URI to a file path and the file is checked on disk; without a
        // bound cache service, or with an empty URI, the answer is false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Plays the track at the specified position in the playlist
     * 
     * @param position The position to play
     */
    void playTrack(int position) {
        if (playlist != null) {
            // The index is set on the local playlist before the playlist goes to the service, so
            // the service sees the chosen track as current.
            playlist.setCurrentIndex(position);
        }
        
        // The item is fetched through the list adapter, so position is used as an adapter position
        // here and as a playlist index above.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                // The play action carries TRACK_INDEX; the same intent is reused for binding when
                // the activity is not bound yet.
                Intent startIntent = new Intent(audioService.getPlayAction(), 
                        null, this, audioService.getClass());
                startIntent.putExtra(
                        "com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
                startService(startIntent);
                // Clearing trackTitleView makes the next updateNowPlaying write the service's
                // now-playing text into the title, since it only does so while the reference is
                // null.
                trackTitleView = null;
                // serviceBinding marks the bind as in progress so onStart does not start a second
                // bind.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(startIntent, serviceConnection, 
                            BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Hands the specified playlist to the audio service, carrying the
     * service's current track over to it
     * 
     * @param newPlaylist The playlist to hand over
     */
    void mergeServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new list nothing happens. When the service has a playlist, the
        // method finds which index of newPlaylist holds the service's current item and copies the
        // service's player state onto newPlaylist; the new list then replaces the service's one.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service's list matches the activity's playlist field the index search
                // is skipped; when it is a different playlist altogether the method returns here
                // and the service keeps its own list.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if its item is the service's
                    // current item; otherwise the item is looked up in newPlaylist first with
                    // indexOf and then by URI, giving -1 when it is absent or there is no current
                    // item.
                    int listIndex = serviceList.getCurrentIndex();
                    if (listIndex == -1 || !AudioItem.isSame(
                            serviceList.getItem(listIndex), 
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            listIndex = newPlaylist.indexOf(item);
                            if (listIndex == -1) {
                                listIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            listIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's current index as it was;
                    // for example a current item found at index 3 of the new list makes 3 current.
                    if (newPlaylist.isValidIndex(listIndex)) {
                        newPlaylist.setCurrentIndex(listIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Sets the time text
     * @param value The value to display
     */
    void setTimeText(String value) {
        // The time view is looked up on first use; if it cannot be found the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(value);
        }
    }
    
    /**
     * statusText is updated even when the title view can't be found, so the text is still saved in
     * onSaveInstanceState and compared by the receivers.
     */
    void setTrackTitle(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }
    
    /** 
     * Asks the playlist manager to expand the playlist
     */
    final void expandPlaylist() {
        // Builds a named playlist with the same name, modes and owner as onCreate's but without
        // tracks, publishes it as the manager's current playlist and asks the manager to fill it
        // from the four resource arrays and save it; the result arrives through playlistReceiver's
        // PLAYLIST_EXPANDED branch.
        Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Radio48619_PlaylistManager.class);

        // The shuffle mode is read from the current playlist so it survives the rebuild, while
        // repeat always restarts at OFF.
        Playlist list = 
            new PlaylistBuilder(this).setName("Radio48619/radio_playlist_311032_315366_48619")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (list != null) {
            Radio48619_PlaylistManager.setCurrentPlaylist(list);
            playlistIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Radio48619_track_files);
            playlistIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Radio48619_track_titles);
            playlistIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                R.array.Radio48619_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Radio48619_track_types);
            playlistIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", 
                    "Radio48619_playlist.json");
            playlistIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(playlistIntent);
            // The progress shows on the refresh action, or is remembered until the options menu
            // has been built.
            showRefreshProgress();
        } else {
            // If the builder returns null, the current list is redrawn as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Gets the "right" playlist mode
     * @return The "right" playlist mode
     */
    final PlaylistMode getPlaylistMode() {
        // Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
        // neither exists.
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
     * Saves the current playback state
     */
    private void savePlaybackState() {
        // Stores the first visible row and its pixel offset from the top so refreshList can
        // restore them with setSelectionFromTop; for example row 7 scrolled 20 pixels up stores 7
        // and -20, and an empty list stores offset 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int listTop = (item == null ? 0 : item.getTop());
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // Player state and current track index are stored only when there is a
                    // playlist; the scroll position is always stored.
                    editor.putString("playerState", 
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * Whether or not the audio service is using this playlist
     * @return <code>true</code> if the service's playlist is this playlist
     */
    final boolean isPlayingTrack() {
        // True only when both the service and the playlist exist and isSameAs reports the
        // service's playlist as this one; the receivers use this to ignore broadcasts about other
        // playback.
        boolean playing = audioService != null && playlist != null ?
                playlist.isSameAs(audioService.getPlaylist()) :
            false;
        return playing;
    }

    /**
     * Stops blinking the time text and shows it
     */
    void showTimeText() {
        // Depends on the time view having been looked up already, since it calls no findViewById;
        // it starts the timer and forces the text visible, the opposite of blinkTimeText's stop.
        if (spinner != null && timeCurrentView != null) {
            spinner.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the share intent based on the state of the application
     * @return the share intent
     */
    private Intent buildShareIntent() {
        // The text comes from the service's now-playing text when it has a current track,
        // otherwise from the playlist's current item, otherwise from the action bar title.
        String trackText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a track title.
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // When the current item asks for it, its URI is appended, separated by a space
                // only if text precedes it.
                if (item.shouldShareUri()) {
                    StringBuilder podcastInfo =
                        new StringBuilder(trackText);
                    if (trackText.length() > 0) {
                        podcastInfo.append(" ");
                    }
                    podcastInfo.append(item.getUri());
                    trackText = podcastInfo.toString();
                }
            }       
        } else if (playlist != null) {
            int currentTrack = playlist.getCurrentIndex();
            // A current index of -1 means the playlist has no current track, and the action bar
            // title fallback below is used.
            if (currentTrack != -1) {
                AudioItem item = playlist.getCurrentItem();
                trackText = buildNowPlayingText(item);
            }
        }

        // Base case - no track
        if (trackText.length() == 0) {
            String tabName = ActionBarHelper.getTitle(this, themeId);
            trackText = getString(R.string.listening_to, tabName);
        }
        
        // A plain-text ACTION_SEND intent, used by the share menu item and handed to the share
        // action provider in onCreateOptionsMenu.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
        return shareIntent;
    }
    
    /**
     * Starts the "Refreshing.." progress indicator
     */
    private void showRefreshProgress() {
        // Before the menu exists, refreshInProgress records the request and onCreateOptionsMenu
        // calls this again once the refresh item has been found.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Resets the seekbar and the time text
     */
    void resetPosition() {
        // The seek bar is looked up on first use, and both it and the time text go back to zero.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Hides the "Refreshing.." progress indicator
     */
    final void hideRefreshProgress() {
        // Also clears the remembered request, so a later menu build doesn't show progress again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Updates the "Now Playing" text
     */
    final void updateNowPlaying() {
        // Acts only while the service plays this playlist; a position of -1 from the service is
        // shown as 0:00.
        if (audioService != null && isPlayingTrack()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when trackTitleView is null, which playTrack and
                // onStop arrange by clearing it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seconds = audioService.getPosition();
                if (seconds != -1) {
                    setTimeText(TimeFormatter.format(seconds));
                } else {
                    setTimeText("0:00");
                }
                
                // Check to see if it needs an update task
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // While the service is playing, positionUpdater is posted to run 1000 ms later
                    // on the time view's message queue.
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Save the playlist
     */
    final void savePlaylist() {
        // The manager takes the list to save from its static current playlist, so that is set
        // before the save request goes out.
        Intent saveIntent = new Intent(
                "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.action.SAVE", 
                null, this, Radio48619_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", 
                "Radio48619_playlist.json");
        Radio48619_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);    
    }

    /**
     * Starts blinking the time text
     */
    void blinkTimeText() {
        // Stops the timer that showTimeText starts; the paused state and the playlist reload after
        // a pause both call this.
        if (spinner != null) {
            spinner.stop();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overridden to capture back button 
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play re-hands the playlist to the service and starts the play action at the
                // playlist's current index, or 0 without a playlist; PLAYER_TYPE 3 is the same
                // value onStart sends when binding.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(
                            audioService.getPlayAction(), null, this, 
                            audioService.getClass());
                    int trackIndex = playlist != null ? 
                            playlist.getCurrentIndex() : 0;
                    startIntent.putExtra(
                            "com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 
                            3);
                    startService(startIntent);
                    Analytics.sendEvent("Radio", "Play", "Radio48619");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null, this, 
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this, 
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist; otherwise
                // only the local current index moves and the list is redrawn to show the new row.
                if (isPlayingTrack()) {
                    // intent send to service
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(), null, this, 
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingTrack()) {
                    // intent send to service
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(), null, this, 
                            audioService.getClass());
                    startService(nextIntent);               
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes; any mode other than SEQUENTIAL counts as
                // on and turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                            "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                            "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
                // when there is no playlist.
                RepeatMode curRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (curRepeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean rval = false;

        // Item ids hold the list row stored in onCreateContextMenu, and adding listOffset turns
        // them into playlist indexes, e.g. row 2 with an offset of 0 is index 2; the group id then
        // picks the action.
        int itemId = item.getItemId();
        if (itemId != -1) {
            itemId += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                // Groups 1 to 4 and 6 match the EDIT_ITEM constants used in onCreateContextMenu;
                // groups 11 to 19 handle downloads and playback of the chosen row.
                case 13:
                    // Cancel download
                    if (playlist != null 
                            && audioCacheService != null) {
                    	AudioItem audioItem = playlist.getItem(itemId);
    					if (audioItem != null) {
    						audioCacheService.cancelDownload(audioItem.getUri());
    					}
                    }
                    break;
                case 14:
                    // Play
                    playTrack(itemId);
                    Analytics.sendEvent("Radio", "Play", "Radio48619");
                    break;
                case 15:
                    // Play
                    playTrack(itemId);
                    Analytics.sendEvent("Radio", "Play", "Radio48619");
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the current track of the
                        // service's playlist; other rows do nothing but are still reported as
                        // handled.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(), null, this, 
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(), null, this, 
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    // Restart
                    if (audioService != null && playlist != null) {
                        // Restart on the playing row rewinds the service and clears the cached
                        // progress; on any other row only the cached progress is cleared, which
                        // needs the cache service. The list is redrawn only when one of these
                        // happened.
                        boolean updated = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && 
                                playlist.isCurrentIndex(itemId)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            updated = true;
                            if (audioCacheService != null) {
                            	audioCacheService.setProgress(
                            			playlist.getUri(itemId), 0);
                            }
                        } else if (audioCacheService != null) {
                        	audioCacheService.setProgress(
                        			playlist.getUri(itemId), 0);
                        	updated = true;
                        }
                        if (updated) {
	                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	                        if (listAdapter != null) {
	                            listAdapter.notifyDataSetChanged();
	                        }
                        }
                    }
                    break;
                case 19:
                	// Delete
                    if (playlist != null) {
    					AudioItem audioItem = playlist.getItem(itemId);
    					if (audioItem != null) {
	                        // The bound cache service deletes directly when available; otherwise a
	                        // DELETE intent with the item's URI goes to AudioCacheService.
	                        if (audioCacheService != null) {
	            				audioCacheService.deleteItem(
	            						audioItem.getUri());
	            			} else {
		    					Intent cacheIntent = new Intent(
		    	                        "com.mivorio.dev315366.app311032.AudioCache.action.DELETE", 
		    	                        null, getApplicationContext(), 
		    	                        AudioCacheService.class);
		    					cacheIntent.putExtra(
		    							"com.mivorio.dev315366.app311032.extra.FROM_URI", 
		    							audioItem.getUri());
		    					startService(cacheIntent);
	            			}
    					}
                    }
                    break;
                case 3:
                    // Set as alarm sound
                    if (alarmEnabled) {
                        // The enable flag is checked again here; the ringtone case does not repeat
                        // onCreateContextMenu's hasCellular check, but setAsRingtone rejects
                        // TYPE_RINGTONE on devices without a phone.
                        setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 2:
                    // Set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 1:
                    // Set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                // The shared text is built from this row's item, not from the
                                // service's now-playing text as the share menu item does.
                                String fullText = buildNowPlayingText(audioItem);
                                
                                // Base case - no track
                                if (fullText.length() == 0) {
                                    fullText = getString(R.string.listening_to, 
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, 
                                        fullText);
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
                    // Show more info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // The item is remembered so onPrepareDialog can start the info lookup
                            // for it; a managed dialog runs onPrepareDialog each time it is shown.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        // Only downloadable, non-live items are queued; the third download
                        // argument is true exactly where the intent fallback sets AUTOPLAY true.
                        if (audioItem != null && audioItem.isDownloadable()) {
                            boolean isStream = audioItem.getSource().isLiveStream();
                            if (!isStream) {
                                if (audioCacheService != null) {
                    				audioCacheService.download(
                    						audioItem.getUri(), false, true);
                    			} else {
            						Intent cacheIntent = new Intent(
            		                        "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, 
            		                        getApplicationContext(), AudioCacheService.class);
            						cacheIntent.putExtra(
            								"com.mivorio.dev315366.app311032.extra.FROM_URI", 
            								audioItem.getUri());
            						cacheIntent.putExtra(
            								"com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
            						startService(cacheIntent);
                    			}
                                Analytics.sendEvent("Radio", "Play", "Radio48619");
                            }
                        }
                    }
                    break;
                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            boolean isStream = audioItem.getSource().isLiveStream();
                            if (!isStream) {
                                if (audioCacheService != null) {
                    				audioCacheService.download(
                    						audioItem.getUri(), false, false);
                    			} else {
	            					Intent cacheIntent = new Intent(
	            	                        "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, 
	            	                        getApplicationContext(), AudioCacheService.class);
	            					cacheIntent.putExtra(
	            							"com.mivorio.dev315366.app311032.extra.FROM_URI", 
	            							audioItem.getUri());
	            					cacheIntent.putExtra(
	            							"com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
	            					startService(cacheIntent);
                    			}
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, skipping rval = true.
                    return super.onContextItemSelected(item);
            }
            rval = true;
        } else {
            rval = super.onContextItemSelected(item);
        }

        return rval;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because every later step looks its views up in it.
        setContentView(R.layout.audio_list);
        
        // Inflate the radio controls
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 leaves the inflated layout's own id in place, so the ids inside
            // radio_controls can still be found.
            viewStub.setInflatedId(-1);
            View containerView = viewStub.inflate();
            if (containerView != null) {
                TextView titleText = (TextView) containerView.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A color that fails to parse is ignored, and the title keeps the layout's
                        // own color.
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                viewStub.setVisibility(View.GONE);
            }
        }
        // The three transport buttons route their clicks to onClick in this activity.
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
        
        // themeId stays -1 until read here, so the theme is fetched only on the first creation of
        // this instance.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this,
                    "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Registering the list is what makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);
        
		// Load up the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48619_background_image);
		}
		
		// Add a frosted glass screen between the background and the list
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// An ARGB color with alpha 0x7F, about half opaque, dimming the background image
			// behind the list.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
        boolean startingTrackInfo = false;
        // After a recreate, track info and the title are restored; startingTrackInfo becomes true
        // when the info dialog was showing or a lookup item was saved, and that forces a fresh
        // load below.
        if (savedInstanceState != null) {
            showingTrackInfo = 
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            boolean needsAudioItem = showingTrackInfo;
            trackInfoItem = (AudioItem) 
                    savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needsAudioItem = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            startingTrackInfo = needsAudioItem;
        }
        needsListRefresh = false;
        
        // Load or expand the playlist unless the manager is already busy
        if (!Radio48619_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable playlist is loaded from the saved JSON file and needs the refresh
            // action; otherwise the playlist is built at once from the four resource arrays and
            // shown immediately.
            playlistExpandable = 
                Playlist.isExpandable(this, 
                        R.array.Radio48619_track_types, 
                        R.array.Radio48619_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is passed while track info is being restored; otherwise the saved
                // file may be up to 86400000 ms, 24 hours, old.
                loadPlaylist(startingTrackInfo || showingTrackInfo ? 
                        0L : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48619/radio_playlist_311032_315366_48619")
                .setTracks(this, 
                        R.array.Radio48619_track_files, 
                        R.array.Radio48619_track_titles, 
                        R.array.Radio48619_track_descriptions,
                        R.array.Radio48619_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy the playlist arrives later through playlistReceiver; after
            // a recreate the flags come from the saved state, otherwise they are recomputed here.
            if (savedInstanceState == null) {
                playlistExpandable = 
                    Playlist.isExpandable(this, 
                        R.array.Radio48619_track_types, 
                        R.array.Radio48619_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Radio48619_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
        
        // Save the display rotation
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The display may be null, in which case displayRotation stays at -1.
        Display d = w.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = 
                ((AdapterView.AdapterContextMenuInfo) menuInfo);
        // info.position is the adapter row and the offset converts it for the playlist lookup,
        // while menu items store the raw row so that onContextItemSelected adds the offset only
        // once.
        int position = info.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only for a found item; the other entries depend on the
                // enable flags, and the ringtone entry also on hasCellular.
                menu.add(Radio48619.EDIT_ITEM_TRACK_INFO, info.position, 0, 
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasCellular()) {
                menu.add(Radio48619.EDIT_ITEM_RING, info.position, 0, 
                        R.string.audio_context_menu_ringtone);
            }
            
            if (notificationEnabled) {
                menu.add(Radio48619.EDIT_ITEM_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmEnabled) {
                menu.add(Radio48619.EDIT_ITEM_ALARM, info.position, 0, 
                        R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled) {
                menu.add(Radio48619.EDIT_ITEM_SHARE, info.position, 0, 
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Each dialog is created once per id; content that changes per showing is filled in
            // onPrepareDialog.
            case DIALOG_RINGTONE_SET_OK:
                dialog = DialogFactory.createDialog(this);
                break;    
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, 
                                new ClickFlagListener2(this))
                        .setOnCancelListener(new CancelFlagListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new CancelTaskListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is kept only when shareMenuEnabled, and its provider is given the share
        // intent built from the current state; otherwise the item is removed.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                String historyFileName = "share_history.xml";
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.a(historyFileName);
                shareProvider.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item is kept only when a refresh action is needed, and a refresh requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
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
        AudioService oldService = audioService;
        // A running track info task is cancelled with interruption and the service reference
        // dropped; unbinding itself happens in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        
        // Release the background image
        if (backgroundImage != null) {
        	// Both the image and the background drawable are cleared so the view no longer holds
        	// the background bitmap.
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    
    @Override
    protected void onListItemClick(ListView listView, View v, int position, 
            long id) {
        // The row plus listOffset gives the playlist index; negative results are ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48619");
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rval = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this, 
                            audioService.getClass());
                    startService(stopIntent);
                }
                rval = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when the
                // expanded list comes back.
                savePlaybackState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48619");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                rval = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                rval = true;
                break;
            // The shuffle items leave rval false, so after the mode changes the item also goes to
            // ActionBarHelper and then the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only with a playlist; without one they fall
                // through to the helpers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    rval = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    rval = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    rval = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                // This item shows the no-current-track toast and is reported as handled.
                Toast.makeText(this, R.string.no_current_track, 
                        Toast.LENGTH_LONG).show();
                rval = true;
                break;
        }
            
        // Items not handled above go to ActionBarHelper first and to the superclass only if the
        // helper declines.
        if (!rval) {
            rval = ActionBarHelper.handleMenuItem(this, item)
                    || super.onOptionsItemSelected(item);
        }

        return rval;
    }

    /**
     * Overridden to save the playback state
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // The scroll position and player state are saved on every pause, and retainingConfig
        // resets until onRetainNonConfigurationInstance sets it again.
        savePlaybackState();
        retainingConfig = false;
    }
    
    /**
     * Fills in the track info dialogs
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each of the artist, album, year, shoutcast and description sections shows its
                // heading, divider and text only when its string is non-empty and hides all three
                // otherwise; an empty title shows the no-title string instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = 
                            (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        	titleView.setText(getString(R.string.track_has_no_title));
                        } else {
                            titleView.setText(trackInfoTitle);
                        }
                    }

                    View labelView = 
                            trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = 
                            trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = 
                            (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && 
                            trackInfoArtist.length() > 0) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    labelView = 
                            trackInfoView.findViewById(R.id.album_heading);
                    lineView = 
                            trackInfoView.findViewById(R.id.album_line);
                    textView = 
                            (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && 
                            trackInfoAlbum.length() > 0) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    labelView = 
                            trackInfoView.findViewById(R.id.year_heading);
                    lineView = 
                            trackInfoView.findViewById(R.id.year_line);
                    textView = 
                            (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && 
                            trackInfoYear.length() > 0) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    labelView = 
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = 
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = 
                            (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && 
                            trackInfoShoutcast.length() > 0) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    labelView = 
                            trackInfoView.findViewById(R.id.description_heading);
                    lineView = 
                            trackInfoView.findViewById(R.id.description_line);
                    textView = 
                            (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && 
                            trackInfoDescription.length() > 0) {
                        if (labelView != null) {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // Scroll the view to where the user had it before
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll restore is posted so it runs after the current layout
                                // pass; the task gets this activity, which holds trackInfoScrollY.
                                scrollView.post(new ScrollToPositionTask(this, 
                                        scrollView));
                            }
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // A lookup is started to suit the item's source: live streams use a RemoteInfoTask
                // with a Shoutcast listener, assets an AssetInfoTask on a file descriptor, and
                // other items a StreamInfoTask on the URI; trackInfoTask keeps it so onDestroy can
                // cancel it.
                AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        trackInfoItem = item;
                        ShoutcastTrackInfoListener listener = new ShoutcastTrackInfoListener(this, item);
                        RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    } else {
                        // Get the actual metadata
                        trackInfoItem = item;
                        MediaMetadataListener listener = new MediaMetadataListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                String assetFileName = item.getUri();
                                // Asset paths get the playlist folder as a prefix when there is
                                // one, e.g. folder "radio" and file "a.mp3" give "radio/a.mp3".
                                String folderName = playlist != null ? playlist.getFolder() : null;
                                if (folderName != null && !"".equals(folderName)) {
                                    assetFileName = folderName + "/" + assetFileName;
                                }
                                AssetFileDescriptor  fd = getAssets().openFd(assetFileName);
                                assetTask.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                // If the asset can't be opened, the task and item are cleared and
                                // the error is reported by a task posted to the UI thread.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    final AudioItem audioItem = item;
                                    handler.post(new AssetErrorTask(this, 
                                            audioItem));
                                }
                            }
                        } else {
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // With no item an error toast is posted and an analytics event records the
                    // case.
                    if (handler != null) {
                        handler.post(new ToastErrorTask(this));
                    }
                    Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case DIALOG_RINGTONE_SET_OK:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Re-expands or reloads the playlist
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists refresh on restart: a stored EXPANDED status expands again,
        // SAVED reloads a file up to 24 hours old, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48619_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }    
    
    /**
     * Restore instance state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state read here is applied in onResume and then dropped, so it is used once.
        listState = savedInstanceState.getParcelable("listState");        
    }

    /**
     * Restore list state
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restoring after the playlist has been set lets the list return to its saved scroll
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    /**
     * Remembers that the configuration is being retained
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll position is read and saved only while the track info dialog is
        // showing; otherwise onCreate reads the default 0.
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
        
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the receivers
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Fire up the audio service
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev315366.app311032.audio.action.START", 
                    null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 
                    3);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);            
        }
        if (!startRequested) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only after onStop has cleared it, so repeated
        // onStart calls don't register duplicates.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48619$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48619$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio48619$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // updateNowPlaying does nothing while audioService is null, so on a fresh start the
        // display updates only once the service is known.
        updateNowPlaying();

        Analytics.activityStart(this, "Radio");
    }
    
    /**
     * Cancels everything
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio48619_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // The pending task is cancelled with interruption so it can't run against a stopped
        // activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        
        // Unbinding resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (startRequested) {
            unbindService(cacheServiceConnection);
            startRequested = false;
        }
        
        // Receivers are unregistered and set to null, which pairs with the null checks in onStart.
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
        
        // Clearing the cached view references makes them be looked up again; hideRefreshProgress
        // also drops any remembered refresh request.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService oldService = audioService;
    }
    /**
     * Sub-menu identifier for edit item "ring" menu items 
     */
     private static final int EDIT_ITEM_RING = 1;

     /**
      * Sub-menu identifier for edit item "notification" menu items 
      */
     private static final int EDIT_ITEM_NOTIFICATION = 2;
     
     /**
      * Sub-menu identifier for edit item "alarm" menu items 
      */
     private static final int EDIT_ITEM_ALARM = 3;
     
     /**
      * Sub-menu identifier for edit item "share" menu items 
      */
     private static final int EDIT_ITEM_SHARE = 4;

     /**
      * Sub-menu identifier for edit item "track info" menu items 
      */
     private static final int EDIT_ITEM_TRACK_INFO = 6;

     /**
      * The display rotation when created
      */
     private int displayRotation = -1;

}
