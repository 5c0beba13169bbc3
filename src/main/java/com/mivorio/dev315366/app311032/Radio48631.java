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
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click listener for the transport buttons wired in onCreate, and onClick
 * dispatches on the view id. Its package-private fields (audioService, playlist, progressBar,
 * statusText and others) are read and written directly by the inner receiver classes through their
 * activity reference, so changing the meaning of one of those fields also changes what the
 * receivers do.
 */
public class Radio48631 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView backgroundImage;
	TextView currentTimeView;
    /**
     * Created once with the field initializer and only started or stopped through
     * startProgressTimer and stopProgressTimer; it is not recreated when the time and seek views
     * are looked up again after onStop clears them.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio48631BlinkTask(this));
	SeekBar progressBar;
	/**
	 * -1 means the theme has not been resolved yet; onCreate replaces it with
	 * ActionBarHelper.getThemeId only while it still holds -1, and the value then themes the
	 * action bar and supplies the fallback title for share text.
	 */
	int themeColor = -1;

    Playlist playlist;
    TrackInfoTask2 loadTask;
    /**
     * Refreshed from PodcastPreferences on every onStart; STREAM is only the value before the
     * first start.
     */
    private PlayerType mediaMode = PlayerType.STREAM;

	/**
	 * Added to adapter positions to turn them into playlist indexes in the context-menu and
	 * list-click handlers; at its default of 0 the two are equal, so list position 4 means
	 * playlist index 4.
	 */
	private int listOffset;
    /**
     * ListView scroll state: onSaveInstanceState stores it, onRestoreInstanceState reads it back,
     * and onResume applies it once and sets it to null so later resumes do not jump back to the
     * old position.
     */
    private Parcelable listState;

    /**
     * One reusable Toast, created lazily in showToast, so a quick run of shuffle or repeat taps
     * replaces the visible message instead of queueing a new toast per tap.
     */
    private Toast toast = null;

    /**
     * Last text written to the track-title view; saved as "StatusText" and re-applied in onCreate,
     * and compared with the no_track string by AudioServiceReceiver to decide whether to blank the
     * title.
     */
    String statusText;

	AudioService audioService;
	AudioCacheService cacheService;
    /**
     * When true, the next updateListView with a bound service starts track 0 if the service is
     * idle, or active on a different playlist, and then clears itself; onCreate resets it to
     * false.
     */
    boolean needsSync;
    /**
     * Tracks the AudioCacheService binding: onStart binds cacheConnection only while this is
     * false, and onStop unbinds and clears it only when it is true, so unbindService is never
     * called for a binding this flag does not report.
     */
    boolean playerReady;
    /**
     * Together with bindRequested this keeps onStart and playTrack from binding audioConnection
     * twice; onStop clears both after unbinding, so the next onStart requests a fresh binding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    Radio48631CacheSyncTask infoTask;
    /**
     * The track-info loader started by onPrepareDialog for dialog 3; onDestroy cancels it with
     * interruption allowed and clears the field.
     */
    TrackInfoTask2 infoLoadTask;
	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false on every onPause.
	 */
	private boolean retainingConfig;

    /**
     * Each receiver is registered in onStart only while its field is null and is unregistered and
     * nulled in onStop, so a non-null field means "currently registered" and prevents a second
     * registration.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * These gates decide both which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on a chosen entry; with the initial values only sharing is
     * offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * True when the track resources can be expanded through the playlist manager; it enables
     * saving in onStop, reloading in onRestart and the refresh action, and is saved as
     * "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
	/**
	 * Means "show the refresh spinner as soon as the menu item exists": showRefreshProgress sets
	 * it when refreshMenuItem is still null and onCreateOptionsMenu acts on it; saved as
	 * "StartProgressWhenActionReady".
	 */
	private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item; when false, onCreateOptionsMenu removes it
     * and refreshMenuItem stays null, so spinner calls only record the pending flag.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * The item whose details are being fetched for dialog 3; saved under "GettingTrackInfo", and
     * finding it again in onCreate makes the playlist load with a maximum age of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Gates filling of the info dialog (id 2) in onPrepareDialog and the scroll capture in
     * onSaveInstanceState; the trackInfo strings below are the values shown there and are all
     * saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Vertical scroll of the info dialog's scroll view, captured in onSaveInstanceState and read
     * back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog(2) and then reused by onPrepareDialog and onSaveInstanceState; it
     * is null until that dialog has been created once.
     */
    private View trackInfoView;

    boolean blinkVisible = false;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean shareEnabled = false;

    /**
     * Created during construction on the main thread, so the error tasks onPrepareDialog posts to
     * it run on the UI thread after that method returns.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read at the end of onCreate; it stays -1 if no display is
     * returned.
     */
    private int displayRotation = -1;

    /**
     * Static, so one ThemeHelper serves every instance of the activity; onCreate asks it for the
     * "list" style when setting up the action bar.
     */
    private static ThemeHelper viewFactory = new ThemeHelper();

    /**
     * The connection objects are created once per activity and reused for every bind and unbind,
     * which matters because unbindService must receive the same object that was passed to
     * bindService.
     */
    private ServiceConnection audioConnection = new Radio48631PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Radio48631CacheConnection(this);


	/**
	 * Play, pause and stop need a bound service and do nothing without one. Previous and next go
	 * to the service only while it is playing this playlist; otherwise they just move the local
	 * playlist's current index and refresh the list, or toast when there is no playlist. Shuffle
	 * toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
	 * back to OFF, each change persisted and toasted by setPlaylistMode or setRepeatMode.
	 */
	@Override
	public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist before the play intent so that the
                    // TRACK_INDEX extra indexes the right list; with no playlist the index falls
                    // back to 0.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio48631");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intentV = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intentV);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // isPlayingPlaylist already requires a non-null audioService, so the service
                // getters in this branch are reached only with a bound service.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL, including SHUFFLE, counts as "on", so a tap
                // switches it back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // With no playlist the current mode is treated as OFF, so the first tap turns on
                // ONE_TRACK repeat in the service.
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
                }
            }
        }
	}

	/**
	 * The menu item id carries the adapter position and the group id selects the action; the
	 * position is shifted by listOffset into a playlist index, so position 3 with offset 0 acts on
	 * index 3. An id of -1 and unknown groups are passed to the superclass. Every known group
	 * returns true even when its gate or a null check made it do nothing, so those events never
	 * reach the superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        boolean isHandled = false;
        if (index != -1) {
            index += listOffset;
            // Groups 1 to 4 and 6 are the ones onCreateContextMenu adds; the other cases act on
            // the same index in the same way.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // Ringtone, notification and alarm differ only in the RingtoneManager type
                        // passed to setTrackAsSound, which does all the checks and toasts.
                        setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    isHandled = true;
                    break;
                case 2:
                    if (notificationAllowed) {
                        setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    isHandled = true;
                    break;
                case 3:
                    if (alarmAllowed) {
                        setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    isHandled = true;
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningTo = buildTrackLabel(audioItem);
                                // An empty label falls back to the listening_to text built from
                                // the action-bar title, the same fallback createShareIntent uses.
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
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
                    isHandled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            boolean isLive = audioItem.getSource().isLiveStream();
                            // Stored before showDialog(3) because onPrepareDialog for id 3 reads
                            // pendingTrackInfoItem to choose and start the loader; the progress
                            // dialog alone does not fetch anything.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    isHandled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Groups 11 and 12 download a downloadable, non-live track; 11 asks for
                        // autoplay after download and 12 does not. With a bound cache service the
                        // call is direct, otherwise the same request goes out as a DOWNLOAD intent
                        // that starts AudioCacheService with FROM_URI and AUTOPLAY extras.
                        if (audioItem != null && audioItem.isDownloadable()) {
                            StreamMode mode = audioItem.getSource();
                            if (!mode.isLiveStream()) {
                                boolean autoplay = true;
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, autoplay);
                                } else {
                                    Intent svcIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    svcIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                    svcIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", autoplay);
                                    startService(svcIntent);
                                }
                                Analytics.sendEvent("Radio", "Play", "Radio48631");
                            }
                        }
                    }
                    isHandled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            StreamMode mode = audioItem.getSource();
                            if (!mode.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent svcIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    svcIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                    svcIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                    startService(svcIntent);
                                }
                            }
                        }
                    }
                    isHandled = true;
                    break;
                case 13:
                    // Cancelling needs a bound cache service; unlike download and delete there is
                    // no intent fallback, so without a binding the request is dropped.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    isHandled = true;
                    break;
                case 14:
                    // Groups 14 and 15 behave identically: both play the chosen index through
                    // playTrack and log a play event.
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48631");
                    isHandled = true;
                    break;
                case 15:
                    playTrack(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48631");
                    isHandled = true;
                    break;
                case 16:
                    // Pause (16) and stop (17) act only when the service holds this playlist and
                    // the chosen row is its current track, so the menu on another row cannot pause
                    // or stop what is playing. Autoplay is turned off before the action is sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    isHandled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    isHandled = true;
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // Group 18 resets the saved position: for the current track in the service
                        // it also rewinds the service and clears the cache's stored progress for
                        // that uri; for any other track only the cache progress is cleared, which
                        // needs a bound cache service. The list redraws only if something changed.
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            changed = true;
                            if (cacheService != null) {
                                String uri = playlist.getUri(index);
                                cacheService.setProgress(uri, 0);
                            }
                        } else {
                            if (cacheService != null) {
                                String uri = playlist.getUri(index);
                                cacheService.setProgress(uri, 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    isHandled = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletion goes directly to a bound cache service, or as a DELETE
                            // intent carrying FROM_URI when none is bound.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent svcIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                startService(svcIntent);
                            }
                        }
                    }
                    isHandled = true;
                    break;
                default:
                    isHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles the key, which may finish the
        // activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Order matters: the control stub is inflated before buttons are looked up, and the list is
     * registered for context menus before any playlist is attached. Saved state is restored first,
     * because the pending-info and showing-info flags choose the playlist load age. If the
     * playlist manager is idle, expandable resources are loaded from the saved JSON and
     * non-expandable ones are built at once; if it is already busy, the activity waits for its
     * broadcast and only shows the spinner when it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        View v;
        // findViewById returns null once the stub has been replaced; setInflatedId(View.NO_ID)
        // leaves the inflated control bar without an id of its own.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) v.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        // An unparsable color string throws IllegalArgumentException, which is
                        // ignored so the title keeps its layout color.
                        text.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ign) {
                    }
                }
            }
        }

        // Buttons are looked up only if not cached yet; updatePlayPauseButtons uses the same lazy
        // lookup, so either method can be the first to find them.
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
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, viewFactory.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeColor);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48631_background_image);
        }

        View frosted = findViewById(R.id.background_frosting);
        if (frosted != null) {
            frosted.setBackgroundColor(0x7F333333);
        }

        // restored records that an info fetch was pending in the saved state; together with
        // showingTrackInfo it makes the playlist load ignore any cached copy.
        boolean restored = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restored = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is re-applied at once so the control bar shows the last text before
            // the service reports anything new.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        if (!Radio48631_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48631_track_types, R.array.Radio48631_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // TimeUnit.DAYS.toMillis(1) is 86,400,000 ms and is sent to the manager as
                // MAX_AGE_MILLISECS; it drops to 0 when the info dialog was showing or an info
                // fetch was pending.
                long maxAge = TimeUnit.DAYS.toMillis(1);
                if (showingTrackInfo || restored) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Non-expandable resources are turned into a playlist synchronously from four
                // parallel string arrays, with repeat off and the current shuffle mode, and shown
                // right away.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48631/radio_playlist_311032_315366_48631")
                        .setTracks(
                                this,
                                R.array.Radio48631_track_files, R.array.Radio48631_track_titles, R.array.Radio48631_track_descriptions,
                                R.array.Radio48631_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listView);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the saved
            // PlaylistIsExpandable and NeedRefreshAction values are kept while the manager
            // finishes.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48631_track_types, R.array.Radio48631_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio48631_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards swaps the playlist into the
     * existing adapter, so reloads keep the same adapter object. It then restores the first
     * visible row and its top offset stored by savePlaybackPosition, 0 and 0 when nothing was
     * saved. Finally, if a sync is pending and the service is bound, it starts track 0 when the
     * service is idle or active on a different playlist, and clears the pending flag either way.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48631));
            } else {
                // The cast relies on the adapter having been set by the branch above, which always
                // installs a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null) {
                int i = p.getInt("listIndex", 0);
                int t = p.getInt("listTop", 0);
                // Example: listIndex 12 and listTop -30 put row 12 at the top, scrolled up by 30
                // pixels, as it was when saved.
                getListView().setSelectionFromTop(i, t);
            }
            if (needsSync && playlist != null && audioService != null) {
                boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !isPlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Builds the row menu only when the row maps to a valid playlist index. Each entry's item id
     * is the raw adapter position, which onContextItemSelected shifts by listOffset again, and the
     * group id encodes the action: 1 ringtone, 2 notification, 3 alarm, 4 share and 6 track info.
     * The ringtone entry also requires telephony, and track info is offered only when the item can
     * be fetched.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Three ids are built here: 2 is the track-info view from audio_track_info, 3 is an
     * indeterminate progress dialog shown while the info loads and cancellable through
     * Radio48631CancelTaskListener, and 0 comes from DialogFactory. A managed dialog is created
     * once per id and reused, so the per-show contents are set in onPrepareDialog instead.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the dialog supplies the container; the view is
                // kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio48631OkListener(this))
                        .setOnCancelListener(new Radio48631DismissListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio48631CancelTaskListener(this));
                dialog = progressDialog;
                break;
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Cancels any running track-info loader and drops the service reference, the pending info item
     * and the background image drawables; the local copy of audioService is not used afterwards.
     */
    @Override
    protected void onDestroy() {
	    LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	/**
	 * Inflates the full menu and then removes what this activity does not offer: share unless
	 * shareEnabled, refresh unless needRefreshAction. When refresh stays, its item is cached in
	 * refreshMenuItem, and a spinner requested before the menu existed (refreshing) is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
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
     * A tap plays the tapped row and logs it; negative indexes are skipped but still passed to the
     * superclass.
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
	        playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48631");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the list position before asking the manager to expand again, so the reloaded
	 * list can return to it. Shuffle items change the mode but report unhandled, so
	 * ActionBarHelper and the superclass still see them. Repeat items count as handled only with a
	 * playlist. The return chains ActionBarHelper and then the superclass only for items not
	 * handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
		switch (item.getItemId()) {
            case R.id.stop:
            handled = true;
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;
            case R.id.refresh:
            handled = true;
            savePlaybackPosition();
            expandPlaylist();
            Analytics.sendEvent("Radio", "Refresh", "Radio48631");
            Analytics.sendTrackerEvent("Radio", "Refresh", null);
            break;
            case R.id.share:
            handled = true;
                    Intent intent = createShareIntent();
                    startActivity(intent);
            break;
            case R.id.shuffle_mode_on:
            handled = false;
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
            case R.id.shuffle_mode_off:
            handled = false;
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
            case R.id.repeat_mode_off:
            handled = (playlist != null);
            if (handled) {
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;
            case R.id.repeat_mode_single:
            handled = (playlist != null);
            if (handled) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;
            case R.id.repeat_mode_all:
            handled = (playlist != null);
            if (handled) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;
            case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
            default:
            handled = false;
            break;
        }

        return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
	    LifecycleTracker.onPause(this);
        super.onPause();
	    // The list position and playlist state are written on every pause, so onCreate and
	    // updateListView can restore them after the process is gone.
	    savePlaybackPosition();
		retainingConfig = false;
	}

    /**
     * For id 2 it fills the info view only while showingTrackInfo is set: the title falls back to
     * track_has_no_title, and each of artist, album, year, shoutcast and description has a
     * heading, a separator line and a text view that are shown together when the value is
     * non-empty and hidden together otherwise. For id 3 it starts the loader that matches the
     * item: RemoteInfoTask for live streams, AssetInfoTask for bundled assets and StreamInfoTask
     * for other uris.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // line and artistLine are reused for each section's heading and separator in
                    // turn, despite the artist name on the second.
                    View line = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    line = trackInfoView.findViewById(R.id.album_heading);
                    artistLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    line = trackInfoView.findViewById(R.id.year_heading);
                    artistLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    line = trackInfoView.findViewById(R.id.shoutcast_heading);
                    artistLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    line = trackInfoView.findViewById(R.id.description_heading);
                    artistLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting moves the scroll task to a later pass of the UI thread,
                                // after the new description text has been set on the view.
                                scrollView.post(new Radio48631ScrollTask(this, scrollView));
                            }
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    RadioStreamInfoListenerV3 listener = new RadioStreamInfoListenerV3(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    infoLoadTask = remoteTask;
                    remoteTask.execute(new String[]{audioItem.getUri()});
                } else {
                    pendingTrackInfoItem = audioItem;
                    Radio48631MetadataCallback callback = new Radio48631MetadataCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoLoadTask = assetTask;
                        try {
                            String name = audioItem.getUri();
                            // The asset path joins the playlist folder and the uri with "/":
                            // folder "radio" and uri "a.mp3" give "radio/a.mp3", while a null or
                            // empty folder leaves the uri unchanged.
                            String prefix = playlist != null ? playlist.getFolder() : null;
                            if (prefix != null && !"".equals(prefix)) {
                                name = prefix + "/" + name;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(name)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio48631ShowInfoErrorTask(this, audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoLoadTask = streamTask;
                        streamTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, so an error task is posted and
                // an analytics error event is recorded.
                if (handler != null) {
                    handler.post(new Radio48631UnableToGetInfoTask(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Only expandable playlists react: the manager's saved status picks the next step, EXPANDED
     * starting a fresh expansion and SAVED reloading the JSON with a one-day maximum age; any
     * other status leaves the playlist as it is.
     */
    @Override
	protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48631_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(TimeUnit.DAYS.toMillis(1));
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
	    super.onRestoreInstanceState(savedState);
	    // Only the list state is taken here; everything else in the Bundle was already read in
	    // onCreate.
	    listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (listState != null) {
            // Applied once and then cleared, so a resume after a plain pause keeps the current
            // scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}

    /**
     * Removes the spinner action view if the menu item exists and clears the pending flag, so a
     * later onCreateOptionsMenu does not show the spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshing = false;
    }

	/**
	 * The keys written here mirror those read back in onCreate and onRestoreInstanceState. The
	 * info scroll offset is captured only while the info dialog is showing and its view exists;
	 * otherwise no "TrackInfoScrollY" is written and onCreate reads 0.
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
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

    /**
     * Binds AudioService with a START intent and AudioCacheService, then registers the three
     * receivers with CATEGORY_DEFAULT filters. updatePlaybackUi runs at the end to sync the
     * controls with a service that is already bound; binding completes asynchronously, so on a
     * first start audioService is usually still null and the call does nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
	    LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);

        mediaMode = PodcastPreferences.getPlayerType(this);
        // bindRequested keeps a second onStart from binding again while an earlier request has not
        // yet produced a connection.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!playerReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
	    updatePlaybackUi();
        Analytics.activityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding it, which would overlap two writes of the same file.
        if (playlistExpandable && !Radio48631_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinding happens only for bindings the flags report, and bindRequested is cleared with
        // serviceBound so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the cached title and seek views makes the next lookups refetch them, and lets
        // updatePlaybackUi re-read the now-playing text after the restart.
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();
	    LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService service = audioService;
	}

    /**
     * Moves the playlist to index and, if the adapter has an item there and the service is bound,
     * hands the playlist to the service with autoplay off and sends a play intent with
     * TRACK_INDEX. The cached title view is cleared so updatePlaybackUi writes the service's
     * now-playing text. When the connection is not yet marked bound, the same play intent is used
     * to bind, with flag 1, the value of Context.BIND_AUTO_CREATE.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, 1);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Produces the title followed by optional details in parentheses, joined by ", " in album,
     * artist, year order; title "Song" with no album, artist "Band" and year "1999" gives "Song
     * (Band, 1999)". The uri is appended after a space when the item allows sharing it. Without a
     * title the uri is used alone. Every path, including a null item, returns the text wrapped in
     * the listening_to string.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String listeningTo = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String albumTitle = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = albumTitle != null && albumTitle.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                String albumInfo = "";
                if (hasAlbum || hasArtist || hasYear) {
                    albumInfo += " (";
                    if (hasAlbum) {
                        albumInfo += albumTitle;
                        if (hasArtist) {
                            albumInfo += (", " + artist);
                        }
                        if (hasYear) {
                            albumInfo += (", " + year);
                        }
                    } else {
                        if (hasArtist) {
                            albumInfo += artist;
                            if (hasYear) {
                                albumInfo += (", " + year);
                            }
                        } else {
                            if (hasYear) {
                                albumInfo += year;
                            }
                        }
                    }
                    albumInfo += ")";
                }
                listeningTo = title + albumInfo;
                if (audioItem.shouldShareUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += audioItem.getUri();
                }
            } else {
                String name = audioItem.getUri();
                if (name != null && name.length() > 0) {
                    listeningTo = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE makes this
     * return false, which hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index with an
     * item, not a live stream, and telephony for ringtones; each failure shows its own toast. When
     * all pass, SetRingtoneService is started with the item, the playlist folder and the ringtone
     * type.
     */
    private void setTrackAsSound(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getSoundTypeName(int ringtoneType) {
        String type;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    /**
     * statusText is updated even when no title view is found, so the text still reaches the saved
     * state and is re-applied in onCreate.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Pause is shown and play hidden only when b is true and the service holds this playlist; in
     * every other case play is shown, so a service playing another playlist leaves play visible
     * here.
     */
    private void updatePlayPauseButtons(boolean b) {
        boolean currentPlaylist = b && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local file for the given uri.
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Before handing newPlaylist to the service, it tries to keep the service's current track. If
     * the service's playlist does not match the activity's playlist field and is not the same list
     * as newPlaylist, it returns without giving the service anything. Otherwise the service's
     * player state is copied onto newPlaylist, and finally the service gets and refreshes
     * newPlaylist; with no service playlist the index and state steps are skipped.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.checkState();
                if (!svcPlaylist.matches(playlist)) {
                    if (!svcPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // carry the service's current track over to the new playlist
                    int currentIndex = svcPlaylist.getCurrentIndex();
                    // The service's own index is kept when it still points at the service's
                    // current item; otherwise the item is looked up in newPlaylist, first as an
                    // item and then by uri. If the current item moved from index 5 to 7, index 7
                    // is chosen; if it is gone, -1 fails isValidIndex and the current index is
                    // left alone.
                    if (currentIndex == -1 || !AudioItem.isSame(svcPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The timer starts only once the time view has been looked up, so calling this before
     * setCurrentTimeText has found the view does nothing.
     */
    private void startProgressTimer() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar, looking it up if onStop cleared it, and sets the time text to "0:00".
     */
    private void resetProgress() {
        if (progressBar == null) {
            progressBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * Stores the first visible row and its top pixel offset, 0 when the list has no children; a
     * list scrolled so row 12 sits 30 pixels above the top saves 12 and -30. With a playlist it
     * also stores the player-state name and current track index. commit writes synchronously
     * before returning.
     */
    private void savePlaybackPosition() {
        int firstListIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int firstListTop = (firstView == null) ? 0 : firstView.getTop();
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstListIndex);
                editor.putInt("listTop", firstListTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Acts only while the service holds this playlist. The title is taken from the service only
     * when no title view is cached, which is why playTrack and onStop clear trackTitleView. A
     * position of -1 shows "0:00". While playing, positionUpdater is scheduled on the time view
     * 1000 ms later.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Priority order: the activity playlist's mode, then the service's, then SEQUENTIAL when
     * neither exists.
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
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * different lists, and stores the mode name under PLAYLIST_MODE in the shared "AudioActivity"
     * preferences. A toast appears only for a non-empty message; the options menu passes null.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Same pattern as setPlaylistMode, but the service itself receives the mode and the name is
     * stored under REPEAT_MODE; the repeat indicator passes a message and the menu passes null.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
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
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The single Toast is created with empty text and then retargeted on each call, so only one
     * toast instance is ever visible from this method.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Asks the manager to load Radio48631_playlist.json with the given maximum age in
     * milliseconds; PlaylistManagerReceiver adopts the manager's playlist on PLAYLIST_LOADED and
     * starts an expansion on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.action.LOAD", null, this, Radio48631_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48631_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The intent carries only the file name; the playlist itself is handed to the manager through
     * its static setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.action.SAVE", null, this, Radio48631_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48631_playlist.json");
        Radio48631_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds an empty playlist with the same name, mode and owner as onCreate's, registers it with
     * the manager and sends the four resource array ids and the file name with
     * SAVE_AFTER_EXPANDING set. The spinner stays until PlaylistManagerReceiver sees
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast is
     * shown and the current list is redisplayed instead.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48631_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .setName("Radio48631/radio_playlist_311032_315366_48631")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
        if (pl != null) {
	        Radio48631_PlaylistManager.setCurrentPlaylist(pl);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48631_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48631_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48631_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48631_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48631_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * With the menu item present the spinner is shown at once and the pending flag cleared;
     * otherwise the flag is set so onCreateOptionsMenu shows it when the menu is built.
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
     * True only with a bound service and a local playlist that isSameAs the service's playlist;
     * most controls and every AudioServiceReceiver update depend on this check.
     */
    final boolean isPlayingPlaylist() {
        boolean isplaylist = (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
        return isplaylist;
    }

    /**
     * Prefers the service's now-playing text, skipped when empty or equal to no_track, plus the
     * current item's uri when sharing it is allowed. Without a current service track it describes
     * the playlist's current item through buildTrackLabel. If the result is still empty, the
     * action-bar title is used. The returned intent is a plain-text ACTION_SEND.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
	            listeningTo = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = buildTrackLabel(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    /**
     * Looks the time view up once and caches it; startProgressTimer depends on that cached view.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Posted by updatePlaybackUi each time it runs while the service is playing.
     */
    Runnable positionUpdater = new Radio48631ProgressTask(this);

    /**
     * Turns playlist-manager broadcasts into playlist changes on the activity. PLAYLIST_LOADED and
     * PLAYLIST_EXPANDED adopt the manager's current playlist with repeat OFF and the current
     * shuffle mode, sync the service and refresh the list; LOADED also saves the playlist back and
     * updates the playback UI, while EXPANDED hides the spinner. PLAYLIST_NOT_LOADED starts an
     * expansion, and ERROR hides the spinner only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio48631 activity;

        public PlaylistManagerReceiver(Radio48631 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean syncPlayer = true;
                // Decided before activity.playlist is replaced: syncPlayer stays true only with a
                // bound service that has no playlist or holds the activity's old playlist; a
                // service playing another list is left alone.
                if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    syncPlayer = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
	            // Read before the swap, so the new playlist inherits the mode of the old one, or
	            // the service's or SEQUENTIAL when there was none.
	            PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist currPlaylist = Radio48631_PlaylistManager.getCurrentPlaylist();
                if (currPlaylist != null) {
                    activity.playlist = currPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());
                    activity.savePlaylist();
                    if (syncPlayer) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updatePlaybackUi();
                    // A paused service showing this playlist keeps its timer stopped, since
                    // updatePlaybackUi does not stop it.
                    if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                        activity.stopProgressTimer();
                    }
                }
            } else if ("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncPlayer = true;
                if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    syncPlayer = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist currPlaylist = Radio48631_PlaylistManager.getCurrentPlaylist();
                if (currPlaylist != null) {
                    activity.playlist = currPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());
                    if (syncPlayer) {
                        activity.audioService.setPlaylist(activity.playlist);
	                    activity.audioService.refreshPlaylist();
                    }
                }
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app311032.Radio48631.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus status = null;
                    try {
                        // An unknown status string leaves status null, so the broadcast is
                        // ignored.
                        status = PlaylistStatus.valueOf(statusStr);
                    } catch (IllegalArgumentException ignored) {
                    }
                    if (status != null) {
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
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio48631 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Ignores every broadcast unless the service holds the activity's playlist. STATE_CHANGED maps
     * each player state to the controls and always redraws the list rows; POSITION_CHANGED moves
     * the seek bar and time text; NOW_PLAYING_TEXT_CHANGED and ERROR replace the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio48631 activity;

        public AudioServiceReceiver(Radio48631 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (activity.isPlayingPlaylist()) {
                if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                    final String playerStateStr = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                    final int playerTypeCode = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                    PlayerState playerState = null;
                    if (playerStateStr != null) {
                        try {
                            // An unknown state string leaves playerState null, so only the list
                            // redraw below happens.
                            playerState = PlayerState.valueOf(playerStateStr);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    if (playerState != null) {
                        switch (playerState) {
                            case Playing:
                                activity.updatePlaybackUi();
                                activity.updatePlayPauseButtons(true);
                                activity.startProgressTimer();
                                break;
                            case Paused:
                                activity.updatePlayPauseButtons(false);
                                activity.stopProgressTimer();
                                break;
                            case Stopped:
                                activity.resetProgress();
                                activity.updatePlayPauseButtons(false);
                                activity.startProgressTimer();
                                // The title is cleared on stop only when it shows real text; a
                                // null title or the no_track string is left as it is.
                                if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                                } else {
                                    activity.setTrackTitle("");
                                }
                                break;
                            case Preparing:
                                if (activity.audioService != null) {
                                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                                }
                                activity.updatePlayPauseButtons(true);
                                activity.startProgressTimer();
                                if (activity.progressBar != null) {
                                    activity.progressBar.setProgress(0);
                                }
                                activity.setCurrentTimeText("0:00");
                                break;
                            default:
                                break;
                        }
                    }
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.progressBar != null) {
                        // A missing SEEK_POSITION extra counts as 0; the seek bar moves only when
                        // it has already been looked up, while the time text is always updated.
                        int pos = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        activity.progressBar.setProgress(pos);
                        activity.setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        int pos = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        activity.setCurrentTimeText(TimeFormatter.format(pos));
                    }
                } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. While the service is stopped, new text is
                    // blanked when the title already shows something other than no_track, so the
                    // stopped screen stays empty.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))
                            ) {
                        nowPlayingText = "";
                    }
                    activity.setTrackTitle(nowPlayingText);
                } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                    // A non-null error message replaces the title and becomes statusText, so it is
                    // also saved with the instance state.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio48631 activity;

        public SetRingtoneReceiver(Radio48631 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

}
