/*
 * Shows a radio playlist in a list screen with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives an AudioService and an AudioCacheService for it. onCreate either
 * builds the playlist from resource arrays or, when those arrays mark it expandable, asks
 * Radio48607_PlaylistManager to load or expand it and waits for that service's broadcasts. onStart
 * binds both services and registers three receivers that call back into the static helpers near
 * the end of the class; onStop undoes all of it, so those callbacks arrive only between onStart
 * and onStop. The playlist, audioService and the title, seek bar and time views are shared with
 * those receivers and with the listener and task classes.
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

public class Radio48607 extends SherlockListActivity implements View.OnClickListener {

    private static boolean defaultEnabled = true;
    /**
     * One ThemeHelper shared by all instances; onCreate asks it for the "list" style of the action
     * bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Cancelled and dropped in onStop.
     */
    CacheRefreshTask trackInfoTask;
    /**
     * Content view of the track info dialog (id 2), inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, taken from its scroll view on save and restored
     * from "TrackInfoScrollY" in onCreate, where it defaults to 0.
     */
    int trackInfoScrollY;
    /**
     * Track info texts shown by dialog 2; a null or empty value hides that row. All of these
     * except trackInfoImage are written to and read from the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Item whose info dialog 3 fetches. It is saved as "GettingTrackInfo", a non-null value on
     * restore counts as a pending info request in onCreate, and it is cleared when the asset fetch
     * fails and in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * Info task started by dialog 3; cancelled in onDestroy and cleared when its asset cannot be
     * opened.
     */
    TrackInfoTask2 imageTask;
    private Radio48607$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the resource arrays make the playlist expandable; then the list comes from
     * Radio48607_PlaylistManager, is saved in onStop and is reloaded or re-expanded in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * When set, refreshList starts track 0 once, if the service is idle or busy with another
     * playlist, and then clears it; onCreate resets it to false.
     */
    boolean refreshPending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable savedListState;
    /**
     * Refresh action of the options menu; null before the menu is built and whenever the refresh
     * action is removed, in which case spinner requests wait in progressWanted.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgressIndicator runs with no refresh item, so onCreateOptionsMenu shows the
     * spinner later; saved as "StartProgressWhenActionReady".
     */
    private boolean progressWanted;
    /**
     * Keeps the refresh action in the options menu; set for expandable playlists and saved across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * Read in onCreate and onPrepareDialog; while true, onSaveInstanceState also records the
     * dialog's scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. It is private and never assigned in this
     * class, so it stays 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * Playlist the list shows; the playlist manager receiver replaces it with the manager's copy
     * after a load or expansion.
     */
    Playlist playlist;
    TrackInfoTask2 playlistHolder;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view was missing; the receivers
     * compare it with the no-track string, and it is saved as "StatusText".
     */
    String statusText;
    /**
     * Cleared in onDestroy; the code here tests it for null, directly or through isPlaylistActive,
     * before each use.
     */
    AudioService audioService;
    private Radio48607$AudioServiceReceiver audioServiceReceiver;
    /**
     * True while the cache service is bound; onStart binds while it is false, and onStop unbinds
     * and clears it.
     */
    boolean bound;
    /**
     * When null, downloads and deletions fall back to starting AudioCacheService with an intent,
     * and cancelling a download does nothing.
     */
    AudioCacheService audioCacheService;
    private Radio48607$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 until onCreate reads ActionBarHelper.getThemeId; then passed to the action bar helpers
     * and used for the fallback share title.
     */
    int ringtoneTypeId = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use and then reused, so every message goes through the same toast object.
     */
    private Toast toast = null;
    /**
     * True while bound to AudioService; onStop unbinds only when it is set.
     */
    boolean connected = false;
    /**
     * Set as soon as a bind to AudioService is requested, so onStart does not bind again while it
     * is set; cleared in onStop.
     */
    private boolean bindRequested = false;
    /**
     * Context menu switches: the ringtone, notification and alarm entries stay hidden and inactive
     * while false, and sharing is on.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    /**
     * Handler created with the activity, used to post the dialog 3 error runnables.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read in onCreate; stays -1 if no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Connections for the two services; onStart binds and onStop unbinds them.
     */
    private ServiceConnection audioServiceConnection = new RadioPlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new RadioCacheConnection(this);
    /**
     * Timer wrapped around a VisibilityBlinker for this screen; stopProgressBlink starts it and
     * startProgressBlink stops it.
     */
    ProgressTimer progressController = new ProgressTimer(new VisibilityBlinker(this));
    /**
     * Posted on the time view one second later by updatePlaybackUi while the service plays.
     */
    Runnable progressRunnable = new ProgressUpdater(this);

    /**
     * Builds the plain-text share intent. With a current service track, the text is listening_to
     * around the now-playing text plus the item's URI when it asks for that. Otherwise it
     * describes the playlist's current item, and a text that is still empty falls back to the
     * screen title.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        Intent shareIntent = null;

        if (audioService != null && audioService.hasCurrentTrack()) {
            String desc = audioService.getNowPlayingText();
            // Empty text or the no-track placeholder is not shared as a track name.
            if (desc != null && desc.length() > 0 && !desc.equals(Radio48607.this.getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, desc);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    // A single space separates the URI from earlier text; with no earlier text the
                    // message is the URI alone.
                    if (shareMessage.length() > 0) shareMessage += " ";
                    shareMessage += item.getUri();
                }
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareMessage = buildTrackDescription(playlist.getCurrentItem());
            }
        }

        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio48607.this, ringtoneTypeId));
        }

        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

        return shareIntent;
    }

    /**
     * Describes an item as its title plus a bracket of the non-empty artist, album and year, then
     * the URI when shouldShareUri is true, and wraps the result in listening_to. For title "T",
     * artist "A", no album and year "Y" the inner text is "T (A, Y)". An untitled item uses its
     * URI alone, and a null item gives listening_to around an empty string.
     */
    private String buildTrackDescription(AudioItem item) {
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            if (desc == null || desc.length() == 0) {
                String title = item.getUri();
                if (title != null && title.length() > 0) {
                    desc = item.getUri();
                } else {
                    desc = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                // This value comes from getYear and fills the last slot of the bracket.
                String genre = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                if (hasArtist || hasAlbum || hasGenre) {
                    desc += " (";
                    if (hasArtist) {
                        desc += artist;
                        if (hasAlbum) desc += ", " + album;
                        if (hasGenre) desc += ", " + genre;
                    } else if (hasAlbum) {
                        desc += album;
                        if (hasGenre) desc += ", " + genre;
                    } else if (hasGenre) {
                        desc += genre;
                    }
                    desc += ")";
                }

                // Only titled items reach here, so an untitled item's URI is not added a second
                // time.
                if (item.shouldShareUri()) {
                    if (desc.length() > 0) desc += " ";
                    desc += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, desc);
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
     * Routes the control buttons. Playback buttons send intents to the bound service class.
     * Previous and next move the local playlist when the service is not on it, and the two
     * indicator boxes flip shuffle or cycle repeat.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service gets the current playlist before the play intent, which names the
                // track index (0 without a playlist) and player type 3, the same type onStart
                // binds with.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                startService(intent);
                Analytics.sendEvent("Radio", "Play", "Radio48607");
            }
        } else if (id == R.id.pause) {
            // Pause and stop do nothing while no service is attached.
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else if (id == R.id.prev) {
            // When the service holds this playlist it moves the track itself; otherwise only the
            // local index changes and the rows are redrawn, and without a playlist a toast says
            // so.
            if (isPlaylistActive())
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            else {
                if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlaylistActive())
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Shuffle is a two-way toggle between SEQUENTIAL and SHUFFLE, each shown with a toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it counts
            // as OFF, so the first tap selects ONE_TRACK.
            RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
            }
        }
    }

    /**
     * The item id is the list position that onCreateContextMenu stored, and the group id picks the
     * action. Groups 14 and 15 play, 16 to 18 pause, stop or rewind only the service's current
     * track, 1 to 3 set sounds, 4 shares, 6 opens track info, and 11 to 13 and 19 manage cached
     * downloads. Unknown groups and id -1 go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = (int) item.getItemId();
        if (id != -1) {
            int offsetPosition = id + listOffset;
            switch (item.getGroupId()) {
                case 14:
                    playTrack(offsetPosition);
                    Analytics.sendEvent("Radio", "Play", "Radio48607");
                    break;
                case 15:
                    playTrack(offsetPosition);
                    Analytics.sendEvent("Radio", "Play", "Radio48607");
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null) {
                        // Acts only if the service holds this playlist and the row is its current
                        // track; otherwise the selection does nothing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(svc);
                        }
                    }
                    break;
                case 17:
                    // stop playback
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(svc);
                        }
                    }
                    break;
                case 18:
                    // reset play position
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // For the current track, the service position is reset along with the
                        // cached progress. For any other row, only the cache service's stored
                        // progress is zeroed, and only while that service is bound. Rows are
                        // redrawn only if something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            changed = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(offsetPosition), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(offsetPosition), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:
                    // set as ringtone
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(offsetPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // set as notification sound
                    if (notificationMenuEnabled) {
                        setAsRingtone(offsetPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // set as alarm sound
                    if (alarmMenuEnabled) {
                        setAsRingtone(offsetPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // share
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(offsetPosition);
                            if (audioItem != null) {
                                String extraText = buildTrackDescription(audioItem);
                                if (extraText.length() == 0) {
                                    extraText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, ringtoneTypeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) this.startActivity(intent);
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(offsetPosition);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            // Stores the item for dialog 3, whose onPrepareDialog starts the info
                            // fetch for it.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // background download
                    if (playlist != null) {
                        AudioItem pending = playlist.getItem(offsetPosition);
                        // Only downloadable items that are not live streams are fetched. A bound
                        // cache service is called directly; otherwise the DOWNLOAD action goes to
                        // AudioCacheService with the item URI and the auto-play flag.
                        if (pending != null && pending.isDownloadable() && !pending.getSource().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(pending.getUri(), false, true); // auto-play
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", pending.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true); // auto-play
                                startService(intent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48607");
                        }
                    }
                    break;
                case 12:
                    // background download
                    if (playlist != null) {
                        AudioItem pending = playlist.getItem(offsetPosition);
                        if (pending != null && pending.isDownloadable() && !pending.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(pending.getUri(), false, false); // no auto-play
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", pending.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false); // no auto-play
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // cancel background download
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; without it the selection does
                        // nothing.
                        if (audioCacheService != null) {
                            AudioItem pending = playlist.getItem(offsetPosition);
                            if (pending != null) {
                                audioCacheService.cancelDownload(pending.getUri());
                            }
                        }
                    }
                    break;
                case 19:
                    // delete cached download
                    if (playlist != null) {
                        AudioItem pending = playlist.getItem(offsetPosition);
                        if (pending != null) {
                            if (audioCacheService != null) {
                                // Deletion uses the bound service when present, else a DELETE
                                // intent carrying the item URI.
                                audioCacheService.deleteItem(pending.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", pending.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen in order: controls, buttons, action bar, list and background. It then
     * restores saved dialog and title state and finally decides how the playlist is obtained.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub; an inflated id of -1 (View.NO_ID) leaves the
        // layout root's own id in place.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = ((TextView) view.findViewById(R.id.track_title));
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        // Buttons are looked up once and each gets this activity as click listener; missing
        // buttons are skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) stopButton.setOnClickListener(this);


        Analytics.initTracking(this);

        // Read only once; a value already set is kept.
        if (ringtoneTypeId == -1) ringtoneTypeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(Radio48607.this, actionBar, ringtoneTypeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.radio48607_background_image);
        }

        View view = findViewById(R.id.background_frosting);
        if (view != null) view.setBackgroundColor(2134061875);

        // An info item still being fetched, or an open info dialog, marks track info as pending,
        // which changes the load age below.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title goes through setTrackTitle so the view and statusText agree.
            if (statusText != null) setTrackTitle(statusText);
            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        refreshPending = false;

        // While the manager service is idle, an expandable playlist is loaded with a maximum
        // content age of 86,400,000 ms (24 hours), or 0 while track info is pending. A fixed
        // playlist is built from the resource arrays and shown at once.
        if (!Radio48607_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48607_track_types, R.array.Radio48607_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48607/radio_playlist_311032_315366_48607")
                        .setTracks(this, R.array.Radio48607_track_files,
                                R.array.Radio48607_track_titles,
                                R.array.Radio48607_track_descriptions,
                                R.array.Radio48607_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // The manager is busy, so the playlist is left to the receiver's LOADED or EXPANDED
            // handling. A fresh start recomputes expandability, and an expansion in progress shows
            // the spinner, which waits in progressWanted until the menu exists.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48607_track_types, R.array.Radio48607_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Radio48607_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
    }

    /**
     * Each entry stores the raw list position as its item id, which onContextItemSelected reads
     * back. Entries are added only for a valid playlist index; the track info entry needs an item,
     * and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int offsetPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(offsetPosition)) {
            AudioItem item = playlist.getItem(offsetPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the three dialogs this screen uses: 0 from DialogFactory, 2 the track info view with
     * OK and cancel listeners, and 3 an indeterminate progress dialog with a
     * DownloadCancelListener. onPrepareDialog fills their contents each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DownloadCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The provider gets a history file name and the share intent as built now, so it describes
        // the track at menu creation.
        if (shareActionEnabled) {
            com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // A spinner request made before the menu existed is shown now that the refresh item is
        // known.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * After the framework teardown, cancels the info task and drops the service, item and
     * background image references; the drawables are cleared so the image view no longer holds
     * them.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
        }

        trackInfoItem = null;
        this.audioService = null;

        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }

    }

    /**
     * A row tap plays that row; negative positions are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int offsetPosition = position + listOffset;
        if (offsetPosition >= 0) {
            playTrack(offsetPosition);
            Analytics.sendEvent("Radio", "Play", "Radio48607");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
        } else if (id == R.id.refresh) {
            // Saves the list scroll before expandPlaylist, so refreshList can restore it when the
            // new list arrives.
            savePlaybackPosition();
            expandPlaylist();
            Analytics.sendEvent("Radio", "Refresh", "Radio48607");
            Analytics.sendTrackerEvent("Radio", "Refresh", null);
            handled = true;
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            // Shuffle items are not marked handled, so after switching mode they still pass to
            // ActionBarHelper and the default handling.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            // Repeat items count as handled only when a playlist exists.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        // Unhandled items go to ActionBarHelper first and to the default handling only if it
        // declines them.
        return handled ? true : ActionBarHelper.handleMenuItem(Radio48607.this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list scroll and player state on every pause.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each field
        // shows its heading, line and text when non-empty and hides all three otherwise; a missing
        // title shows the no-title string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Posted so it runs after the dialog has laid out the description text.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for trackInfoItem: RemoteInfoTask for a live stream URI,
            // AssetInfoTask for a bundled asset and StreamInfoTask for other URIs, each stored in
            // imageTask.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    RemoteInfoTask task = new RemoteInfoTask(new RadioTrackInfoListener(this, item));
                    imageTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    RadioMetadataListener listener = new RadioMetadataListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        imageTask = task;
                        try {
                            String uriString = item.getUri();
                            // Assets sit under the playlist folder when one is set: folder "radio"
                            // and URI "a.mp3" open "radio/a.mp3".
                            String playFolderPath = playlist != null ? playlist.getFolder() : null;
                            if (playFolderPath != null && !"".equals(playFolderPath)) {
                                uriString = playFolderPath + "/" + uriString;
                            }
                            task.execute(getAssets().openFd(uriString));
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the task and item and posts
                            // the error runnable for the item.
                            e.printStackTrace();
                            imageTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable4(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        imageTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item, an error runnable is posted and the failure is sent as an
                // analytics event.
                if (uiHandler != null) {
                    uiHandler.post(new ToastErrorRunnable(this));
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
     * Only expandable playlists are refreshed: an EXPANDED status expands again, a SAVED status
     * reloads with the 24-hour age, and other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48607_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // save off the list view scrolling...
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so a later resume without newly saved state keeps the current
        // scroll.
        if (savedListState != null) {
            // restore the scroll state of the list view
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The dialog scroll offset
     * is read from the live scroll view only while the info dialog shows; otherwise no offset is
     * written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), ringtoneTypeId);
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding is asynchronous, so bindRequested blocks a second bind until onStop clears it,
        // even before connected turns true.
        if (!connected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!bound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters it and resets
        // the field to null, so the next onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48607$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48607$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48607$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
        }

        // Updates the controls now only if a service is already attached and holds this playlist;
        // otherwise the call does nothing.
        updatePlaybackUi();

        Analytics.activityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistIsExpandable) {
            if (!Radio48607_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Only what is bound is unbound; clearing the flags lets the next onStart bind again.
        if (connected) {
            unbindService(audioServiceConnection);
            connected = false;
            bindRequested = false;
        }
        if (bound) {
            unbindService(cacheServiceConnection);
            bound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these views makes later title, seek bar and clock updates look them up again;
        // updatePlaybackUi sets the title only when trackTitleView is null.
        trackTitleView = null;
        seekBar = null;

        hideProgressIndicator();

        LifecycleTracker.onStop(this);

        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Checks, in order, mounted external storage, a valid item, a non-live source and, for the
     * ringtone type, telephony; each failure shows a toast. On success it hands the item, playlist
     * folder and type to SetRingtoneService, whose broadcasts go to the ringtone receiver.
     */
    private void setAsRingtone(int position, int type) {
        boolean externalLoaded = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!externalLoaded) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 1).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 1).show();
                } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                } else {
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    serviceIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(serviceIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist no older than maxContentAgeMillis;
     * its outcome is handled by the LOADED and NOT_LOADED branches of the playlist manager
     * receiver.
     */
    private void loadPlaylist(long maxContentAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.LOAD", null, this, Radio48607_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48607_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxContentAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing for a null list view. The first call installs a PlaylistAdapter, and later
     * calls only swap its playlist. The list scroll saved by savePlaybackPosition is then
     * restored, defaulting to row 0 at offset 0.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48607);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A pending refresh starts track 0 once when the service is idle, or when it is active
            // on another playlist; if it already holds this playlist nothing restarts.
            if (refreshPending && playlist != null && audioService != null) {
                boolean wanted = playlist.matches(audioService.getPlaylist());
                if ((audioService.isIdle()) || (audioService.isActive() && !wanted)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Sets the mode on both the local and the service playlist and stores its name under
     * "PLAYLIST_MODE" in the shared AudioActivity preferences; commit writes synchronously. A null
     * or empty toast text shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) playlist.setPlaylistMode(mode);
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) servicePlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat mode, stored as "REPEAT_MODE"; the service is
     * given the mode directly rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) playlist.setRepeatMode(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Empty or null messages are dropped without creating the toast.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Pause shows only while playing and while the service holds this playlist; otherwise play
     * shows, so exactly one of the two is visible when both views exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlaylistActive();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the position, hands the playlist to the service with auto-play off and sends a play
     * intent naming the index; nothing is sent while no service is attached. A list adapter must
     * be set, since the position indexes both the adapter and the playlist.
     */
    private void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the title view makes the next updatePlaybackUi take the new now-playing
            // text.
            trackTitleView = null;
            // If the screen is not connected yet, the same play intent is used to bind.
            if (!connected) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Makes the service use newPlaylist while keeping its place. When the service holds a playlist
     * that does not match radio.playlist, it goes on only if that playlist isSameAs the new one,
     * then carries the current index over. The service's player state is copied, and the new
     * playlist goes to the service.
     */
    static void syncPlaylist(Radio48607 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null) {
                Playlist.checkState();
                if (!playlist.matches(radio.playlist)) {
                    // A different playlist, with another id than the new one, leaves the service
                    // untouched.
                    if (!playlist.isSameAs(newPlaylist)) return;
                    int index = playlist.getCurrentIndex();
                    // The service playlist's index is kept if it points at the item being played;
                    // otherwise the playing item is looked up in the new playlist by identity,
                    // then by URI. Example: index 2 holds X but the service plays Y, found at 5,
                    // so 5 becomes current; -1 is set only if isValidIndex accepts it.
                    if (index == -1 || !AudioItem.isSame(playlist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem current = radio.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    // Accessors used by the receiver, listener and task classes of this screen.

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void showPlaylist(Radio48607 radio, ListView view) {
        radio.refreshList(view);
    }

    static boolean isCached(Radio48607 radio, String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the cache
        // path for that URI.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    static void setPlaying(Radio48607 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * Each clear helper below resets one field and returns the value it stored: null, 0 or false.
     */
    static AudioItem clearTrackInfoItem(Radio48607 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScroll(Radio48607 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask2 clearTrackInfoTask(Radio48607 radio) {
        radio.imageTask = null;
        return null;
    }

    static void showTrackTitle(Radio48607 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showTime(Radio48607 radio, String text) {
        radio.setTimeText(text);
    }

    static void stopProgressBlink(Radio48607 radio) {
        // Does nothing until both the timer and the time view exist; then starts the timer and
        // makes the clock visible.
        if (radio.progressController != null && radio.timeCurrentView != null) {
            radio.progressController.start();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void resetProgress(Radio48607 radio) {
        // Looks the seek bar up again if onStop dropped it, then zeroes it and the clock.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void startProgressBlink(Radio48607 radio) {
        if (radio.progressController != null) {
            radio.progressController.stop();
        }
    }

    static void playFirstTrack(Radio48607 radio) {
        radio.playTrack(0);
    }

    static boolean clearRefreshPending(Radio48607 radio) {
        radio.refreshPending = false;
        return false;
    }

    static TrackInfoTask2 clearPlaylistHolder(Radio48607 radio) {
        radio.playlistHolder = null;
        return null;
    }

    /**
     * Looks the view up lazily; a missing view makes this a no-op.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Names the sound type for toasts; any type other than ringtone, notification or alarm throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is stored even when no title view exists, so saved state and the receivers'
     * no-track checks still see the latest text.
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
     * Puts an empty named playlist, with the current shuffle mode and repeat OFF, into the
     * manager's static slot before starting EXPAND with the four resource array ids and the JSON
     * file name. The spinner stays until the EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48607_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio48607/radio_playlist_311032_315366_48607")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio48607_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48607_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48607_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48607_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48607_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48607_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // If the builder yields no playlist, an error toast shows and the current list is
            // redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the local playlist's mode, then the service's, and SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) result = playlist.getPlaylistMode();
            else if (audioService != null) result = audioService.getPlaylistMode();
            else result = PlaylistMode.SEQUENTIAL;
        }
        return result;
    }

    /**
     * Stores the first visible row and its pixel offset for refreshList. For example, row 7
     * scrolled 30 px up gives listIndex 7 and listTop -30. The playlist's player state and current
     * index are stored too when a playlist exists.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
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
     * True only when a service is attached and its playlist matches this screen's; the controls
     * and receivers use it to ignore playback of other playlists.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Without a refresh item, the request waits in progressWanted for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }

    /**
     * Also cancels a request still waiting in progressWanted.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWanted = false;
    }

    /**
     * Acts only when the service holds this playlist. The title is set only when trackTitleView is
     * null, and the clock shows the service position, or "0:00" for -1 or no track. While playing,
     * the progress runnable is posted for one second later on the time view that setTimeText has
     * just looked up.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (this.timeCurrentView != null) this.timeCurrentView.postDelayed(this.progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself is handed over through the
     * manager's static setCurrentPlaylist before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.action.SAVE", null, this, Radio48607_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48607_playlist.json");
        Radio48607_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
