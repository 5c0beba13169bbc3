/*
 * Radio playlist screen: a list activity that shows a playlist of tracks, drives the bound
 * AudioService through start-service intents, and mirrors the service's state on play and pause
 * buttons, a seek bar, a time label and a title. The playlist is either built at once from
 * resource arrays or, when expandable, loaded and expanded asynchronously by
 * Radio48652_PlaylistManager, whose results come back as broadcasts to receivers that write into
 * this activity's package-private fields. onStart binds the audio and cache services and registers
 * three receivers; onStop saves, unbinds and unregisters them. Context and options menus add
 * downloads, ringtones, sharing, shuffle, repeat and a track-info dialog.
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
import android.content.res.Resources;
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

public class Radio48652 extends SherlockListActivity implements View.OnClickListener {
    
    private static boolean                 debugFlag             = true;
    
    /**
     * Static, so it is shared by every instance; onCreate asks it for the list style passed to the
     * action bar setup.
     */
    private static ThemeHelper             styler                = new ThemeHelper();
    
    private Radio48652$SetRingtoneReceiver      ringtoneReceiver;
    private Radio48652$PlaylistManagerReceiver  playlistReceiver;
    
    /**
     * onStop cancels and clears this task if one is set.
     */
    Radio48652CacheSyncTask                trackInfoTask;
    
    /**
     * Content view of track-info dialog 2, created in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View                           trackInfoView;
    /**
     * Scroll offset of the track-info dialog, saved under TrackInfoScrollY and restored in
     * onCreate with a default of 0.
     */
    int                                    trackInfoScrollY;
    /**
     * Track-info strings shown by dialog 2; each is saved in onSaveInstanceState and read back in
     * onCreate, and a null or empty value hides that field's heading, line and text.
     */
    String                                 trackInfoTitle;
    String                                 trackInfoAlbum;
    String                                 trackInfoArtist;
    String                                 trackInfoYear;
    String                                 trackInfoShoutcast;
    String                                 trackInfoDescription;
    String                                 trackInfoImage;
    /**
     * Item whose info is being fetched: set by context-menu group 6, consumed by onPrepareDialog
     * case 3, saved as GettingTrackInfo and cleared in onDestroy.
     */
    AudioItem                              trackInfoItem;
    /**
     * Loader started by onPrepareDialog case 3 and kept so onDestroy can cancel it.
     */
    TrackInfoTask2                         trackInfoLoader;
    
    /**
     * True when the resource arrays describe a playlist that the playlist manager must load or
     * expand instead of one built directly; saved under PlaylistIsExpandable.
     */
    private boolean                        playlistExpandable;
    /**
     * When set, the next updateListView with a bound service and a playlist may start track 0, and
     * the flag is then cleared.
     */
    boolean                                listNeedsRefresh;
    private boolean                        retainingConfig;
    /**
     * List scroll state held by onRestoreInstanceState until onResume applies it.
     */
    private Parcelable                     listState;
    /**
     * Refresh action item; null until the options menu exists, and null again when the refresh
     * action is removed.
     */
    private MenuItem                       refreshMenuItem;
    /**
     * Set when a refresh spinner was asked for before refreshMenuItem existed, so
     * onCreateOptionsMenu can show it later; saved across recreation.
     */
    private boolean                        refreshInProgress;
    /**
     * Keeps the refresh item in the options menu; it is set for expandable playlists.
     */
    private boolean                        needRefreshAction;
    /**
     * True while the track-info dialog is shown; it decides whether onPrepareDialog fills the
     * dialog and whether its scroll position is saved.
     */
    boolean                                showingTrackInfo;
    /**
     * Added to each list position to get a playlist index.
     */
    private int                            listOffset;
    /**
     * Playlist shown by the list; the playlist manager receiver replaces it when a load or
     * expansion finishes.
     */
    Playlist                               playlist;
    TrackInfoTask2                         playlistTask;
    /**
     * Looked up lazily and set to null in onStop, so every user checks it for null.
     */
    SeekBar                                seekBar;
    
    TextView                               currentTimeView;
    private TextView                       trackTitleView;
    private ImageView                      backgroundImage;
    private ImageButton                    playButton;
    private ImageButton                    pauseButton;
    private ImageButton                    stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it survives
     * recreation under StatusText.
     */
    String                                 statusText;
    /**
     * Bound audio player service, or null before binding and after onDestroy; most actions are
     * skipped while it is null.
     */
    AudioService                           audioService;
    private Radio48652$AudioServiceReceiver audioServiceReceiver;
    
    /**
     * onStart binds the cache service only when this is false, and onStop unbinds only when it is
     * true, then clears it.
     */
    boolean                                pendingFlag;
    /**
     * Bound cache service; while it is null, download and delete requests go out as start-service
     * intents instead.
     */
    AudioCacheService                      audioCacheService;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType                     sourceType            = PlayerType.STREAM;
    /**
     * Null until showToast first needs it.
     */
    private Toast                          statusToast           = null;
    /**
     * Together with serviceStarting, keeps onStart from binding the audio service twice; onStop
     * resets both after unbinding.
     */
    boolean                                serviceBound          = false;
    private boolean                        serviceStarting       = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries, both when the context
     * menu is built and when a pick is handled.
     */
    private boolean                        ringtoneAllowed       = false;
    private boolean                        notificationAllowed   = false;
    private boolean                        alarmAllowed          = false;
    private boolean                        shareAllowed          = true;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper once.
     */
    int                                    theme                 = -1;
    /**
     * Decides whether the share item, with its action provider, stays in the options menu.
     */
    private boolean                        shareActionEnabled    = false;

    boolean                                blinkVisible          = false;

    /**
     * Handler on the thread that creates the activity; the track-info error runnables are posted
     * to it.
     */
    private final Handler                  handler               = new Handler();
    
    
    /*************************************************************************************************************
     ************************************** Life-cycle Event Handlers ********************************************
     *************************************************************************************************************/
    
    @Override public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The playback controls are inflated into the music_controls stub; NO_ID lets the inflated
        // root keep the id its own layout declares.
        final ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.radio_controls);
            musicStub.setInflatedId(View.NO_ID);
            final View controlsView = musicStub.inflate();
            // A null result hides the stub so the layout shows no empty controls area.
            if (controlsView == null) {
                musicStub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException error) {
                        // an unparsable color keeps the default text color
                    }
                }
            }
        }
        // Each button is looked up only if not already set and gets this activity as its click
        // listener; a missing button is skipped.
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
        if (theme == -1) {
            theme = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, theme);
        }
        
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        final ListView lv = getListView();
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            final Resources resources = getResources();
            ImageLoader.loadImage(backgroundImage, resources, R.drawable.radio48652_background_image);
        }
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // After recreation, haveSavedPlaylist is true when a track-info load was pending or the
        // info dialog was open; it then selects a max age of 0 instead of one day for
        // loadPlaylist.
        boolean haveSavedPlaylist;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            haveSavedPlaylist = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the last title text back into the title view.
                setTrackTitle(statusText);
            }
            // Restores a pending spinner request, which onCreateOptionsMenu shows once the refresh
            // item exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            haveSavedPlaylist = false;
        }
        listNeedsRefresh = false;
        // When the manager is not already loading, the playlist source is decided now. Expandable
        // playlists are requested from the manager with a maximum saved-file age of 24*60*60*1000
        // = 86,400,000 ms (one day), or 0 in the saved-state case above; other playlists are built
        // at once from the resource arrays and shown.
        if (!Radio48652_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48652_track_types, R.array.Radio48652_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || haveSavedPlaylist ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // Built from the files, titles, descriptions and types arrays, with repeat OFF,
                // the current shuffle mode and this class name as owner.
                playlist = new PlaylistBuilder(this).setName("Radio48652/radio_playlist_311032_315366_48652")
                        .setTracks(this, R.array.Radio48652_track_files, R.array.Radio48652_track_titles, R.array.Radio48652_track_descriptions, R.array.Radio48652_track_types) 
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                updateListView(lv);
            }
        } else {
            // A load is already running, so no new request is sent and the result arrives by
            // broadcast. On a fresh start the expandable flag is recomputed; after recreation the
            // saved values stay.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48652_track_types, R.array.Radio48652_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner, or records the request for later, while an expansion is underway.
            if (Radio48652_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
        final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Records the display rotation at creation.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches taps on the playback controls and on the shuffle and repeat indicators by view
     * id; each service command is a start-service intent built from the service's own action name
     * and class.
     */
    @Override public void onClick(final View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play first hands this playlist to the service so it plays these tracks, then
                    // starts at the playlist's current index, or at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    
                    startService(intent);
                    
                    Analytics.sendEvent("Radio", "Play", "Radio48652");
                    
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop do nothing while the service is unbound.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service holds this playlist the service changes track; otherwise only
                // the local playlist cursor moves and the list redraws to show it.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    @SuppressWarnings("rawtypes") final BaseAdapter srca = (BaseAdapter) getListAdapter();
                    if (srca != null) {
                        srca.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    @SuppressWarnings("rawtypes") final BaseAdapter srca = (BaseAdapter) getListAdapter();
                    if (srca != null) {
                        srca.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
                // playlist the mode counts as OFF, so a tap selects ONE_TRACK.
                final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
     * Handles context-menu picks: the item id carries the row's list position and the group id
     * names the action. Each known group returns true even when its guards make it do nothing;
     * unknown groups and an item id of -1 go to the superclass.
     */
    @Override public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean returnValue = false;
        final int index = item.getItemId();
        if (index != -1) {
            // Example: with listOffset 0, a pick on row 4 gives realIndex 4.
            final int realIndex = listOffset + index;
            final int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each
                    // only when that kind is allowed.
                    if (ringtoneAllowed) {
                        setTrackAsSound(realIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setTrackAsSound(realIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setTrackAsSound(realIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the row's now-playing text, falling back to listening_to with the
                    // action bar title when it is empty; a missing playlist or item shows a toast
                    // instead.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(realIndex);
                            if (audioItem != null) {
                                String trackText = getNowPlayingText(audioItem);
                                if (trackText.length() == 0) {
                                    final String sourceName = ActionBarHelper.getTitle(this, theme);
                                    trackText = getString(R.string.listening_to, sourceName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(realIndex);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // Stores the item for onPrepareDialog and opens progress dialog 3,
                            // whose prepare step starts the info loader.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(realIndex);
                        if (audioItem != null) {
                            // Groups 11 and 12 queue a download of a downloadable, non-live item,
                            // directly through the bound cache service or with a DOWNLOAD intent
                            // when it is unbound. Group 11 asks for autoplay and records a play
                            // event; group 12 does neither.
                            if (audioItem.isDownloadable()) {
                                final boolean isStreamChanged = audioItem.getSource().isLiveStream();
                                if (!isStreamChanged) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        final Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }                                    
                                    Analytics.sendEvent("Radio", "Play", "Radio48652");
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(realIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                final boolean isStreamChanged = audioItem.getSource().isLiveStream();
                                if (!isStreamChanged) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        final Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }                                    
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            final AudioItem audioItem = playlist.getItem(realIndex);
                            if (audioItem != null) {
                                // Cancelling works only through a bound cache service; while it is
                                // unbound nothing happens.
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the row and record the same event.
                    playTrack(realIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48652");
                    break;
                case 15:
                    playTrack(realIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48652");
                    break;
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Groups 16 and 17 pause or stop only when the row is the current
                            // track of the playlist the service holds; autoplay is turned off
                            // first.
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null) { 
                        boolean isChanged = false;
                        if (playlist != null) {
                            // Group 18 resets progress. For a row that is not the service's
                            // current track, only the cache's stored progress goes to 0, which
                            // needs the bound cache service; for the current track the service
                            // position is reset as well. The list redraws whenever something
                            // changed.
                            if (!playlist.isSameAs(audioService.getPlaylist()) || !playlist.isCurrentIndex(realIndex)) {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(realIndex), 0);
                                    isChanged = true;
                                }
                            } else {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                isChanged = true;
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(realIndex), 0);
                                }
                            }
                        }
                        if (isChanged) {
                            @SuppressWarnings("rawtypes") final BaseAdapter srca = (BaseAdapter) getListAdapter();
                            if (srca != null) {
                                srca.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            final AudioItem audioItem = playlist.getItem(realIndex);
                            if (audioItem != null) {
                                // Group 19 deletes the cached file, directly or with a DELETE
                                // intent when the cache service is unbound.
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                        } else {
                            final AudioItem audioItem = playlist.getItem(realIndex);
                            if (audioItem != null) {
                                final Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Returning here skips setting returnValue and passes the unknown group to the
                    // superclass.
                    return super.onContextItemSelected(item);
            }
            returnValue = true;
        } else {
            returnValue = super.onContextItemSelected(item);
        }
        return returnValue;
    }
    
    @Override public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfoIn) {
        super.onCreateContextMenu(menu, view, menuInfoIn);
        // The cast holds for the ListView registered in onCreate, whose context menu info is
        // adapter info.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        // Item ids below carry the raw list position; onContextItemSelected adds listOffset again,
        // so both sides rely on the same offset.
        final int realIndex = menuInfo.position + listOffset;
        if (playlist != null) {
            // Rows outside the playlist get no header and no entries.
            if (playlist.isValidIndex(realIndex)) {
                final AudioItem audioItem = playlist.getItem(realIndex);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // The info entry is offered only when the item exists.
                    menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a phone radio; hasTelephony counts a missing
                // TelephonyManager as present.
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Dialog ids: 0 is built by DialogFactory, 2 shows the track info, 3 is the progress dialog
     * shown while the info loads.
     */
    @Override protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                final LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Stored so onPrepareDialog can fill it and onSaveInstanceState can read its
                // scroll position.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio48652TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio48652TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                // Indeterminate spinner shown while the info loader runs; its cancel listener
                // handles backing out.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio48652TrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        
        final MenuInflater mi = getSupportMenuInflater();
        
        mi.inflate(R.menu.radio_list_options_menu, menu);
        // With the share action enabled, the item gets an action provider given the current share
        // intent; otherwise the item is removed.
        if (shareActionEnabled) {
            final com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                sap.a("share_history.xml");
                final Intent intent = createShareIntent();
                sap.a(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(mi, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner asked for
        // earlier through refreshInProgress is shown now that the item exists. Removing the item
        // sets refreshMenuItem to null, so later spinner calls only record the request.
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
    
    @Override protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        final AudioService audio = audioService;
        // Cancels any track-info loader and drops the item and service references so nothing
        // touches them after destruction.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Both drawables are cleared before the view reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override protected void onListItemClick(final ListView l, final View v, final int index, final long id) {
        final int realIndex = listOffset + index;
        // Negative indices are ignored; any other index starts that track.
        if (realIndex >= 0) {
            playTrack(realIndex);
            Analytics.sendEvent("Radio", "Play", "Radio48652");
        }
        super.onListItemClick(l, v, index, id);
    }
    
    @Override public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
        
            case R.id.refresh:
                // Saves the list position first, then asks the manager to rebuild the playlist;
                // the spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides
                // it.
                savePreferences();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48652");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                returnValue = true;
                break;
            
            case R.id.share:
                final Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                returnValue = true;
                break;
            
            // Shuffle items leave returnValue false, so ActionBarHelper and the superclass still
            // see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            
            // Repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    returnValue = true;
                }
                break;
            
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    returnValue = true;
                }
                break;
            
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    returnValue = true;
                }
                break;
            
            // Shows the no-current-track toast whether or not a playlist exists, and reports the
            // item handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                returnValue = true;
                break;
            
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                returnValue = true;
                break;

            default:
                break;
        }
        // Short-circuit order: once an item is handled, ActionBarHelper and the superclass are not
        // asked.
        returnValue = returnValue || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        return returnValue;
    }
    
    @Override protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        
        // Saves the list scroll position and playlist state on each pause so updateListView can
        // restore them later.
        savePreferences();
        
        // Cleared here; onRetainNonConfigurationInstance sets it during a configuration change.
        retainingConfig = false;
    }
    
    @Override protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            
            case 2:
                // Dialog 2 is filled only while showingTrackInfo is set and the view from
                // onCreateDialog exists. Each field below follows one rule: a non-empty value
                // shows its heading, divider line and text, and null or empty hides all three.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // The title is the one field that is not hidden; it falls back to
                        // track_has_no_title.
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            
                            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted to the scroll view's queue instead of run inline, so it
                                // runs after the description text has been set.
                                sv.post(new Radio48652TrackInfoScrollRunnable(this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            
            case 3:
                // Case 3 starts the loader that fits the item: live streams use RemoteInfoTask
                // with the alt callback, assets read their file descriptor through AssetInfoTask,
                // and other sources use StreamInfoTask. The loader is kept in trackInfoLoader so
                // onDestroy can cancel it.
                if (trackInfoItem != null) {
                    final AudioItem audioItem = trackInfoItem;
                    if (audioItem.getSource().isLiveStream()) {
                        trackInfoItem = audioItem;
                        final RadioTrackInfoCallbackAlt streamCallback = new RadioTrackInfoCallbackAlt(this, audioItem);
                        final RemoteInfoTask streamTask = new RemoteInfoTask(streamCallback);
                        trackInfoLoader = streamTask;
                        streamTask.execute(audioItem.getUri());
                    } else {
                        trackInfoItem = audioItem;
                        final Radio48652TrackInfoCallback callback = new Radio48652TrackInfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            final AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoLoader = assetTask;
                            try {
                                String audioFilename = audioItem.getUri();
                                // Asset paths get the playlist folder in front when it is
                                // non-empty: folder music and uri a.mp3 open music/a.mp3.
                                final String folder = (playlist != null) ? playlist.getFolder() : null;
                                if ((folder != null) && !"".equals(folder)) {
                                    audioFilename = folder + "/" + audioFilename;
                                }
                                assetTask.execute(getAssets().openFd(audioFilename));
                            } catch (final IOException error) {
                                // When the asset cannot be opened, the loader and item are cleared
                                // and the error runnable is posted to the handler.
                                error.printStackTrace();
                                trackInfoLoader = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    final Runnable r = new Radio48652TrackInfoErrorRunnable(this, audioItem);
                                    handler.post(r);
                                }
                            }
                        } else {
                            final StreamInfoTask remoteTask = new StreamInfoTask(callback);
                            trackInfoLoader = remoteTask;
                            remoteTask.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // With no item there is nothing to load, so the missing-item runnable is
                    // posted and an analytics error event is sent.
                    if (handler != null) {
                        final Runnable r = new Radio48652TrackInfoMissingRunnable(this);
                        handler.post(r);
                    }
                    Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;

            default:
                break;
        }
    }
    
    @Override public boolean onPrepareOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override protected void onRestart() {
        super.onRestart();
        // Only expandable playlists re-check the manager's stored status: EXPANDED starts a new
        // expansion, SAVED reloads with a one-day maximum age of 86,400,000 ms, and any other
        // status leaves the playlist as it is.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            final PlaylistStatus loadedStatus = Radio48652_PlaylistManager.readStatus(this);
            if (loadedStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (loadedStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }
    
    @Override protected void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Only held here; onResume applies it once the list is ready.
        listState = inState.getParcelable("listState");
    }
    
    @Override protected void onResume() {
        super.onResume();
        // Applies the held scroll state once, then clears it so a later resume does not apply it
        // again.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }
    
    @Override public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here is read back in onCreate or onRestoreInstanceState, so names must
        // match on both sides.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // GettingTrackInfo is written only when a load is pending; otherwise onCreate reads null
        // and treats the load as absent.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the dialog is showing; otherwise no key is
        // written and onCreate restores 0.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    
    @Override protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), theme);
        sourceType = PodcastPreferences.getPlayerType(this);
        // serviceStarting stops a second bind while the first is still connecting; onStop clears
        // both flags after unbinding.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            final Intent aintent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            aintent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(aintent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever pendingFlag is false.
        if (!pendingFlag) {
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and nulls them, so each onStart and onStop pair registers every receiver once.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48652$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48652$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio48652$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls from the service state when the service is already bound and
        // holds this playlist.
        updatePlaybackUi();
        Analytics.activityStart(this, "Radio");
    }
    
    @Override protected void onStop() {
        super.onStop();
        // Writes the playlist to its file unless the manager is already saving.
        if (playlistExpandable && !Radio48652_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinds only when bound; clearing both flags lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (pendingFlag) {
            unbindService(playlistConnection);
            pendingFlag = false;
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
        // Cached views are dropped so their next use looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears the refresh spinner and any pending spinner request on each stop.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }
    
    @Override protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
    
    /**
     * Builds the text for an item: its title, then the non-empty track title, album and artist in
     * brackets in that order, then the URI when the item wants it shared, all wrapped in the
     * listening_to string. Example: title Show, track title Song, no album and artist Band give
     * Show (Song, Band). An item with no title falls back to its URI, and a null item or empty URI
     * puts an empty string inside the wrapper.
     */
    private String getNowPlayingText(final AudioItem item) {
        String trackText;
        if (item != null) {
            trackText = item.getTitle();
            if ((trackText != null) && (trackText.length() > 0)) {
                final String title = item.getTrackTitle();
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final boolean hasTitle = (title != null) && (title.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                if (hasTitle || hasAlbum || hasArtist) {
                    trackText += " (";
                    if (hasTitle) {
                        trackText += title;
                        if (hasAlbum) {
                            trackText += ", " + album;
                        }
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                        
                    } else if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                    } else if (hasArtist) {
                        trackText += artist;
                    }
                    trackText += ")";
                }
                if (item.shouldShareUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                final String fileName = item.getUri();
                if ((fileName != null) && (fileName.length() > 0)) {
                    trackText = item.getUri();
                } else {
                    trackText = "";
                }
            }
        } else {
            trackText = "";
        }
        final String returnValue = getString(R.string.listening_to, trackText);
        return returnValue;
    }
    
    /**
     * Checks run in order, and each failure shows its own toast: external storage must be mounted,
     * a playlist must exist, the index must be valid, the item must not be a live stream, and a
     * ringtone needs telephony. Only then is SetRingtoneService started with the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setTrackAsSound(final int realIndex, final int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            final Playlist currentPlaylist = playlist;
            if (currentPlaylist != null) {
                AudioItem audioItem;
                if (currentPlaylist.isValidIndex(realIndex)) {
                    audioItem = currentPlaylist.getItem(realIndex);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    final boolean isStreamChanged = audioItem.getSource().isLiveStream();
                    if (!isStreamChanged) {
                        if ((ringtoneType != RingtoneManager.TYPE_RINGTONE) || hasTelephony()) {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age in
     * milliseconds; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxLoadedPlaylistAge) {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.LOAD", null, this, Radio48652_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48652_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadedPlaylistAge);
        startService(intent);
    }
    
    /**
     * Shows the current playlist in the list, creating the adapter on first use and otherwise
     * handing the playlist to the existing one, then restores the scroll position that
     * savePreferences stored. A null ListView does nothing.
     */
    void updateListView(final ListView lv) {
        if (lv != null) {
            
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48652));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter(); 
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                final int listPosition = settings.getInt("listIndex", 0);
                final int listPositionOffset = settings.getInt("listTop", 0);
                // Example: listIndex 7 and listTop -30 put row 7 thirty pixels above the top edge,
                // as it was when saved.
                getListView().setSelectionFromTop(listPosition, listPositionOffset);
            }
            // With the flag set, a playlist and a bound service, track 0 starts when the service
            // is idle, or paused on a different playlist; the flag is cleared once this check
            // runs.
            if ((listNeedsRefresh) && (playlist != null) && (audioService != null)) {
                final boolean shouldStartAudioService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !shouldStartAudioService)) {
                    playTrack(0);
                }
                listNeedsRefresh = false;
            }
        }
    }
    
    /**
     * Applies the mode to this activity's playlist and to the playlist the service holds, stores
     * it as PLAYLIST_MODE in the AudioActivity preferences with a synchronous commit, and shows
     * the message only when it is non-empty; menu callers pass null and get no toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist currentPlaylist;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        } else {
            currentPlaylist = null;
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /**
     * Sets the mode on the service and on this activity's playlist, stores it as REPEAT_MODE in
     * the same preferences file, and toasts only a non-empty message.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
            // Created once with empty text and reused, so a new message replaces the one on screen
            // instead of queueing behind it.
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
     * When both buttons exist exactly one is visible: pause only when isPlaying is true and the
     * service holds this playlist, play otherwise. Each button is looked up lazily if not yet set.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True when the audio cache holds a file for the given track path.
     */
    boolean isTrackCached(final String path) {
        // Returns false without touching the file system when the cache service is unbound or the
        // path is null or empty; otherwise checks for a file at the path the cache service maps it
        // to.
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getPath(path)).exists();
    }
    
    /**
     * Carries the current track and player state over from the service's playlist
     * to the given playlist, then hands the given playlist to the service.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing unless both the service and newPlaylist are present; when the service holds
        // no playlist, newPlaylist is simply handed over.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // Note that the early return below skips both setPlaylist and refreshPlaylist.
                Playlist.checkState();
                // When the old playlist does not match this activity's playlist field, the current
                // position is carried across, but only if old and new are the same playlist;
                // otherwise the method returns without handing anything to the service.
                if (!oldPlaylist.matches((Object) playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The old current index is trusted only when its item is the one the service
                    // is playing; otherwise the service's current item is searched in the new
                    // playlist by indexOf, then by URI. Example: old index 2 holds another item
                    // while the service plays one found at index 5, so index 5 becomes current;
                    // when nothing is found the index stays -1 and is not applied.
                    int selectedIndex = oldPlaylist.getCurrentIndex();
                    if ((selectedIndex == -1)
                            || !AudioItem.isSame(oldPlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            selectedIndex = newPlaylist.indexOf(currentTrack);
                            if (selectedIndex == -1) {
                                selectedIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selectedIndex)) {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                // The player state is copied whenever an old playlist exists and no early return
                // happened.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }
    
    /**
     * Makes trackNumber current, then, when the adapter has an item there and the service is
     * bound, hands the playlist to the service with autoplay off and sends a play intent for that
     * index. Assumes a list adapter was set by updateListView.
     */
    private void playTrack(final int trackNumber) {
        final Playlist currentPlaylist = playlist;
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackNumber);
        }
        final AudioItem newTrack = (AudioItem) getListAdapter().getItem(trackNumber);
        if (newTrack != null) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackNumber);
                startService(intent);
                
                // Dropping the cached title view makes the next setTrackTitle look it up again.
                trackTitleView = null;
                // When the service connection is not up yet, the same intent binds it; otherwise
                // the controls refresh now.
                if (!serviceBound) {
                    serviceStarting = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }
    
    /**
     * Looks up the time label on first use; when there is no label the text is dropped.
     */
    void setCurrentTime(final String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
    
    /**
     * Acts only once currentTimeView has been looked up, for example by setCurrentTime; until then
     * the timer is not started.
     */
    void showCurrentTime() {
        if ((progressUpdater != null) && (currentTimeView != null)) {
            progressUpdater.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Looks the seek bar up again when onStop has cleared it, then puts the bar and label back to
     * 0:00.
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    void startTicker() {
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
    }
    
    /**
     * Maps the three RingtoneManager types to their display strings and throws
     * IllegalArgumentException for any other value; callers here pass only those three types.
     */
    private String getSoundTypeName(final int ringtoneType) {
        String returnValue;
        switch (ringtoneType) {
            
            case RingtoneManager.TYPE_RINGTONE:
                returnValue = getString(R.string.ringtone);
                break;
            
            case RingtoneManager.TYPE_NOTIFICATION:
                returnValue = getString(R.string.notification_sound);
                break;
            
            case RingtoneManager.TYPE_ALARM:
                returnValue = getString(R.string.alarm_sound);
                break;
            
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return returnValue;
    }
    
    /**
     * statusText is updated even when the title view is missing, so the text still reaches
     * onSaveInstanceState.
     */
    void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * The new playlist gets no tracks here; it goes into the manager's static loaded-playlist
     * slot, and the track resource array ids, file name and SAVE_AFTER_EXPANDING go with the
     * EXPAND intent. The result is read back from that slot when PLAYLIST_EXPANDED arrives, and
     * the spinner shows meanwhile. When the builder returns null, a toast is shown and the list is
     * redrawn with the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48652_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio48652/radio_playlist_311032_315366_48652")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Radio48652_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48652_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48652_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48652_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48652_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48652_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }
    
    /**
     * Prefers this activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode currentMode = null;
        if (currentMode == null) {
            if (playlist != null) {
                currentMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                currentMode = audioService.getPlaylistMode();
            } else {
                currentMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return currentMode;
    }
    
    /**
     * Stores the first visible row and its top pixel offset, 0 when the list has no children, for
     * updateListView, plus the playlist's player state name and current index when a playlist
     * exists.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        final View itemView = getListView().getChildAt(0);
        final int top = itemView == null ? 0 : itemView.getTop();
        final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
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
     * True only when the service is bound and holds the same playlist as this activity, judged by
     * isSameAs; the receivers use it to ignore broadcasts about other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }
    
    /**
     * A missing TelephonyManager counts as telephony present; otherwise any phone type other than
     * PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final boolean returnValue = (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return returnValue;
    }
    
    /**
     * When the service has a current track, the text is its now-playing text, unless that equals
     * the no_track placeholder, plus the item URI when the item wants it shared. Without a service
     * track the playlist's current item is described through getNowPlayingText, and empty text
     * falls back to listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String trackText = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            final String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.shouldShareUri()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            trackText = getNowPlayingText(playlist.getCurrentItem());
        }
        if (trackText.length() == 0) {
            final String sourceName = ActionBarHelper.getTitle(this, theme);
            trackText = getString(R.string.listening_to, sourceName);
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
        return shareIntent;
    }
    
    /**
     * With the refresh item present, the spinner replaces it at once and the pending flag clears;
     * without it, refreshInProgress records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    
    /**
     * Restores the refresh item and also cancels any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * Acts only when the service holds this playlist. The title comes from the service only while
     * trackTitleView has not been looked up; a position of -1 shows 0:00, and while playing,
     * positionUpdater is posted to run after 1000 ms on the time label, which needs that label to
     * exist.
     */
    final void updatePlaybackUi() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            final boolean hasTrackInfo = audioService.hasCurrentTrack();
            if (hasTrackInfo) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * The playlist goes through the manager's static loaded-playlist slot instead of the intent,
     * so it is set before the service is started.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.action.SAVE", null, this, Radio48652_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48652_playlist.json");
        Radio48652_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Field initializers run when the activity is constructed, before onCreate, so these are ready
     * for the lifecycle methods even though they are declared last.
     */
    final Runnable         positionUpdater   = new Radio48652PositionUpdateRunnable(this);
    
    final ProgressTimer    progressUpdater   = new ProgressTimer(new Radio48652TickerCallback(this));
    /**
     * Set from the display rotation in onCreate.
     */
    private int            lastRotation      = -1;
    
    /**
     * unbindService in onStop receives the same connection objects that bindService was given.
     */
    private ServiceConnection   audioConnection       = new PlayerServiceConnection2(this);
    private ServiceConnection   playlistConnection    = new PlaylistServiceConnection(this);
    
}
