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
 * List activity for a single radio playlist, which it hands to the bound AudioService for playback
 * and keeps in step with the service through broadcasts from the player, playlist manager and
 * ringtone service.
 */
public class Radio48606 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Playlists are told apart by this name, so changing it makes a saved or playing playlist stop
     * matching this screen.
     */
    private static final String PLAYLIST_NAME = "Radio48606/radio_playlist_311032_315366_48606";

    /**
     * File the playlist manager loads and saves through; loadPlaylist, expandPlaylist and
     * savePlaylist must all pass the same name.
     */
    private static final String PLAYLIST_FILENAME = "Radio48606_playlist.json";

    /**
     * Extra keys for intents sent to the audio service. Both places that set the player type pass
     * the same value, 3, so a change must be made in both.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app311032.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app311032.extra.PLAYER_TYPE";

    /**
     * Keys for the saved-instance bundle. onSaveInstanceState writes each one and onCreate reads
     * it back, so the stored strings must match on both sides; the constant names do not matter.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String REFRESH_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Maximum age of the saved playlist in milliseconds: 24 h × 3600 s × 1000 ms = 86,400,000.
     */
    private static final int PLAYLIST_LIFETIME = 86400000; // 24 hours

    /**
     * Static, so one styler is shared by every instance of this screen. onCreate asks it for the
     * "list" style when it sets up the action bar.
     */
    private static ThemeHelper activityStyler = new ThemeHelper();

    /**
     * -1 means the theme is not resolved yet. onCreate fetches it from ActionBarHelper only in
     * that case, and the share fallback text also reads it.
     */
    int themeId = -1;
    /**
     * Added to adapter positions to get playlist indices; nothing here assigns it, so it stays 0
     * and list rows map one to one onto playlist entries.
     */
    private int positionOffset;
    /**
     * True when the playlist manager can expand the track arrays. It decides whether onCreate
     * loads or builds the playlist, whether onStop saves it and whether onRestart reloads it; it
     * survives recreation through the bundle.
     */
    private boolean playlistExpandable;
    private PlayerType playerType = PlayerType.STREAM;

    Playlist playlist;
    PlaylistLoader playlistLoader;
    private ImageView backgroundImage;
    TextView timeCurrentView;
    SeekBar seekBar;
    String statusText;

    // For track info screen
    private View trackInfoView;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackDescription;
    String trackImage;
    CacheSyncTask5 trackInfoTask;
    /**
     * The running track-info loader, if any. onPrepareDialog(3) sets it, onDestroy cancels it, and
     * clearTrackInfoLoader drops it.
     */
    TrackInfoTask2 pendingTask;
    /**
     * Item whose info dialog 3 is fetching. It is saved in the bundle, and a non-null value on
     * recreation makes onCreate load the playlist with a zero maximum age.
     */
    AudioItem pendingTrackInfoItem;

    // For restoring the playlist view
    private Parcelable listState;

    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast = null;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * A null view doubles as "title needs setting": updatePlaybackUi writes the title only while
     * this is null, and playTrack and onStop clear it to force the next write.
     */
    private TextView trackTitleView;

    AudioService audioService;
    private Radio48606$AudioServiceReceiver audioServiceReceiver;
    private Radio48606$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio48606$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * bindRequested keeps onStart and playTrack from binding a second time while a bind is under
     * way. onStop resets both flags, and only after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Each flag gates both its context-menu entry and its handler in onContextItemSelected, so an
     * entry cannot act while its flag is false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    /**
     * shareEnabled gates the context-menu share entry. shareActionEnabled decides whether the
     * options menu keeps its share item with a ShareActionProvider or removes it.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    /**
     * Decides whether the options menu keeps the refresh item. It is set only for expandable
     * playlists and survives recreation through the bundle.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before refreshMenuItem exists. onCreateOptionsMenu applies
     * it and hideRefreshProgress clears it.
     */
    private boolean progressWhenReady;
    /**
     * When set, the next refreshList with a bound service may start track 0. refreshList and
     * updateListSelection clear it.
     */
    boolean needsRefresh;
    boolean autoPlayPending = false;
    /**
     * Display rotation taken in onCreate; -1 means it could not be read.
     */
    private int rotation = -1;

    /**
     * Built on the thread that creates the activity, so posted runnables run on the main thread
     * and may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * The same connection object must be passed to bindService and to unbindService, or onStop
     * would not release the bind.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);
    AudioCacheService audioCacheService;
    boolean audioBound;
    private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);

    /**
     * Static, so it is shared by every instance of this activity in the process.
     */
    private static boolean isFirstRun = true;
    /**
     * Set by onRetainNonConfigurationInstance during a configuration change and reset in onPause.
     */
    private boolean retainingConfig;
    // Whether the next blink shows the elapsed time; the blink runnable flips it on every tick.
    boolean blinkVisible;
    /**
     * Drives the blinking elapsed time through BlinkRunnable4; restorePausedState stops it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable4(this));
    /**
     * updatePlaybackUi posts this one second ahead while playback runs.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable5(this);

    /**
     * Builds the share text, e.g. "Song (Artist, Album, 1999)", with the uri appended when the
     * item asks for it. With no title the uri alone is used, and with neither an empty string goes
     * into the listening_to format.
     */
    private String getNowPlayingText(AudioItem audioItem)
    {
        String nowPlaying = "";

        if (audioItem != null) {
            // getTitle may return null. The length check below then sends the item to the uri-only
            // branch.
            nowPlaying = audioItem.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Whatever fields are present are joined with ", " in artist, album, year order,
                // with no gaps for missing ones: only album and year gives "Song (Album, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) nowPlaying += ", " + album;
                        if (hasYear) nowPlaying += ", " + year;
                    }
                    else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) nowPlaying += ", " + year;
                    }
                    else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }

                // The uri is added only after a non-empty title, so a track with no title never
                // shows it twice.
                if (audioItem.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.getUri();
                }
            }
            else {
                // Without a usable title only the uri is used and artist, album and year are
                // ignored, so an untitled track with metadata shares just its uri.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = audioItem.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }

        // The result is always wrapped in listening_to, even when nowPlaying is empty.
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound. Each
     * check that fails shows a toast and returns without starting the service.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        // External storage must be mounted before anything else is checked.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // ringtoneTypeName throws for any type other than the three RingtoneManager constants;
            // the context menu passes only those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = null;
        // An out-of-range position leaves audioItem null and ends at the could-not-get-item toast
        // below.
        if (playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
        }

        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // A live stream has no fixed file, so it cannot become a ringtone.
        if (audioItem.getSource().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // A ringtone is refused only on devices with no phone radio; notification and alarm sounds
        // are still allowed there.
        if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The outcome comes back as a RINGTONE_SET or ERROR broadcast, which SetRingtoneReceiver
        // sees only while it is registered, between onStart and onStop.
        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
        setRingtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audioItem);
        setRingtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        setRingtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(setRingtoneIntent);
    }

    /**
     * Asks the playlist manager to load the saved playlist. A cacheLifetime of 0 passes a zero
     * maximum age for the saved file; the answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist (long cacheLifetime)
    {
        // The action string selects LOAD in Radio48606_PlaylistManager. EXPAND and SAVE use the
        // same prefix, so the three action strings must stay distinct.
        Intent loadIntent = new Intent("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.action.LOAD", null, this, Radio48606_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The int PLAYLIST_LIFETIME is widened to long here. 86,400,000 is well inside the int
        // range of about 2.1 billion, so it does not overflow.
        loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheLifetime);
        startService(loadIntent);
    }

    /**
     * Binds the playlist to the list, then restores the saved scroll position. When a refresh is
     * pending it starts track 0 if the service is idle or is playing some other playlist.
     */
    void refreshList(ListView listView)
    {
        if (listView != null) {

            // The adapter is created once and reused afterwards, so refreshing keeps the same
            // adapter instance.
            if (getListAdapter() == null) {
                // The first call creates the adapter with whatever playlist is held, null
                // included. Later calls hand the new playlist to the same adapter through
                // setPlaylist.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48606);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // These are the values saveListState wrote. With nothing saved, the list goes to
                // row 0 at offset 0.
                int scrollIndex = prefs.getInt("listIndex", 0);
                int scrollTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(scrollIndex, scrollTop);
            }

            // needsRefresh is cleared once the service is bound, whether or not a track was
            // started.
            if (needsRefresh && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playingThisPlaylist = playlist.isSameAs(servicePlaylist);
                // Nothing starts when the service is already active on this same playlist, so a
                // refresh does not restart a running track.
                if ((audioService.isIdle()) || (audioService.isActive() && !playingThisPlaylist)) {
                    // The adapter was set just above, so playTrack can read row 0 from it.
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the service's current
     * track. Does nothing until the service is bound or if the playlist is null.
     */
    static void syncPlaylist(Radio48606 activity, Playlist externalPlaylist)
    {
        if (activity.audioService == null) {
            return;
        }

        if (externalPlaylist == null) {
            return;
        }

        Playlist servicePlaylist = activity.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.checkState();
            // When the service already plays an equivalent playlist the index is left alone. When
            // it plays an unrelated playlist the method returns early and the service keeps that
            // playlist.
            if (!servicePlaylist.matches(activity.playlist)) {
                if (!servicePlaylist.isSameAs(externalPlaylist)) {
                    return;
                }

                int currentPosition = servicePlaylist.getCurrentIndex();
                // The stored index is trusted only if it still points at the item the service is
                // playing. Otherwise the item is looked up by identity, then by uri.
                if (currentPosition == -1
                        || !AudioItem.isSame(servicePlaylist.getItem(currentPosition), activity.audioService.getCurrentItem())) {
                    // Look up the service's current item in the new playlist
                    AudioItem currentItem = activity.audioService.getCurrentItem();
                    if (currentItem != null) {
                        currentPosition = externalPlaylist.indexOf(currentItem);
                        if (currentPosition == -1) {
                            currentPosition = externalPlaylist.indexOfUri(currentItem.getUri());
                        }
                    } else {
                        currentPosition = -1;
                    }
                }

                // A lookup that found nothing (-1) leaves the new playlist's current index
                // unchanged.
                if (externalPlaylist.isValidIndex(currentPosition)) {
                    externalPlaylist.setCurrentIndex(currentPosition);
                }
            }

            // Copies the player state so the list shows the right play/pause status for the
            // current row.
            externalPlaylist.setPlayerState(activity.audioService.getState());
        }

        // Also reached when the service had no playlist at all. The new playlist is then installed
        // without copying an index or a player state.
        activity.audioService.setPlaylist(externalPlaylist);
        activity.audioService.refreshPlaylist();
    }

    /**
     * Repeat mode the service is given whenever it takes this screen's playlist.
     */
    static RepeatMode getCurrentIndex()
    {
        return RepeatMode.OFF;
    }

    /**
     * Reads the process-wide first-run flag; the connection and the position updater call it
     * without using the value.
     */
    static boolean syncPlaybackState()
    {
        return isFirstRun;
    }

    // A paused player makes the elapsed time blink.
    static void restorePausedState(Radio48606 activity)
    {
        activity.progressTimer.stop();
    }

    // A refresh that waited for the service runs now; refreshList may start track 0.
    static void reloadPlaylist(Radio48606 activity)
    {
        activity.refreshList(activity.getListView());
    }

    // The flag is cleared whether or not refreshList started a track.
    static void updateListSelection(Radio48606 activity)
    {
        activity.needsRefresh = false;
    }

    static void clearCacheState(Radio48606 activity)
    {
        if (activity.trackInfoTask != null) activity.trackInfoTask.cancel(true);
    }

    /**
     * Applies the mode to both the local and the service playlist and saves it under
     * PLAYLIST_MODE. A null or empty toastText shows no toast.
     */
    private void setPlaylistMode (PlaylistMode playlistMode, String toastText)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            // Both copies are updated because the service may hold a different Playlist object
            // from this screen.
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        // The preferences file is named after AudioActivity, so these settings are shared with any
        // other screen that reads that file.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Stored as the enum constant's name, so renaming a PlaylistMode constant changes
                // what is written to the shared file.
                prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit() writes before it returns, so the new mode is stored by the time the
                // toast shows.
                prefsEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service is told directly and the value is saved
     * under REPEAT_MODE.
     */
    private void setRepeatMode (RepeatMode repeatMode, String toastText)
    {
        if (audioService != null) {
            // The service is set directly because it may be holding a different playlist from this
            // screen.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Saved as the enum name under REPEAT_MODE, in the same shared file as
                // PLAYLIST_MODE.
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One Toast is reused so that quick repeated messages replace each other instead of queuing
     * up.
     */
    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0) {
            // The empty text is only a placeholder; setText below puts in the real message before
            // each show.
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons (boolean playerPlaying)
    {
        // Shows Play whenever this screen's playlist is not the one being played, even if the
        // service is playing something else.
        boolean buttonsForPlay = !playerPlaying || !isPlayingFromPlaylist();

        // The views are looked up on first use and cached. When both exist, exactly one of play
        // and pause is visible after this method.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (buttonsForPlay) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (buttonsForPlay) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // True when the audio cache holds a file for the given uri
    boolean isCachedFile(String uri)
    {
        // The order of the checks keeps getPath from being called without a bound cache service or
        // with an empty uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes this playlist the service's playlist and starts the given track. getListAdapter() must
     * already be set, or this throws.
     */
    private void playTrack (int position)
    {
        if (playlist != null) {
            // The index is set before the service takes the playlist, so the service sees the
            // chosen track as current.
            playlist.setCurrentIndex(position);
        }

        // The adapter row and the playlist index are the same number here, which holds because
        // positionOffset stays 0.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // Cleared so a stale resume flag cannot override the explicit track choice.
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Tells the service which track to start.
                playIntent.putExtra(EXTRA_TRACK_INDEX, position);
                startService(playIntent);
                // Cleared so that updatePlaybackUi sets the title again from the service.
                trackTitleView = null;
                // If the service is not bound yet, the connection callback is relied on to refresh
                // the now-playing display once it binds.
                if (!serviceBound) {
                    bindRequested = true;
                    // The play intent also serves as the bind intent, so the service's onBind
                    // receives its action and extras too.
                    bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // The service is already bound, so the display is refreshed at once instead of
                    // waiting for the connection callback.
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Static so that helper runnables can update the time. The view is looked up once and then
     * cached in timeCurrentView.
     */
    static void updateElapsedView (Radio48606 activity, String positionText)
    {
        if (activity.timeCurrentView == null) {
            activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
        }
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setText(positionText);
        }
    }

    /**
     * Maps RingtoneManager types to display names; any other type throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type)
    {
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
     * Also stores the text in statusText, which is saved across recreation and checked by the
     * Stopped handling.
     */
    void setTrackTitle (String trackTitle)
    {
        // Stored before the view lookup, so the text is still saved when the control views are
        // missing.
        statusText = trackTitle;

        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and save it
     * afterwards. The empty playlist put in setCurrentPlaylist is the target that the manager
     * fills.
     */
    final void expandPlaylist ()
    {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48606_PlaylistManager.class);

        Playlist emptyPlaylist = new PlaylistBuilder(this)
                .setName(PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (emptyPlaylist != null) {
            // The shell goes into the manager's static slot before startService, so it is already
            // there when EXPAND is handled.
            Radio48606_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48606_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48606_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48606_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48606_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Asks the manager to save the expanded result to PLAYLIST_FILENAME once it is done.
            expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner stops when PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
            showRefreshProgress();
        }
        else {
            // With no shell to expand, the list is redrawn with whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode ()
    {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                // The service's mode is used only while this screen has no playlist of its own.
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its pixel offset, which refreshList gives back to
     * setSelectionFromTop. An empty list saves offset 0.
     */
    private void saveListState () {
        int savedListIndex = getListView().getFirstVisiblePosition();
        View listTopView = getListView().getChildAt(0);
        int savedListTop = (listTopView == null ? 0 : listTopView.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", savedListIndex);
                prefsEditor.putInt("listTop", savedListTop);
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // Committed synchronously, so a refresh that rebuilds the list right after this
                // call reads the new scroll values.
                prefsEditor.commit();
            }
        }

    }

    /**
     * False until the service is bound; compares playlist identity, not contents.
     */
    final boolean isPlayingFromPlaylist()
    {
        if (audioService != null && playlist != null) {
            return playlist.isSameAs(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * A missing TelephonyManager counts as having a radio, so ringtone options are not hidden in
     * that case.
     */
    private boolean hasPhoneRadio()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // If there isn't a TelephonyManager, or if there is the phone radio is available...
        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Share text comes from the service's now-playing text if it has a track. Otherwise the
     * playlist's current item is used, and failing that the app title.
     */
    private Intent createShareIntent()
    {
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            // The no_track placeholder is left out so "listening to <no track>" is never shared.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            // The uri is added even when no now-playing text was usable, so the share can be just
            // the uri.
            if (currentTrack != null && currentTrack.shouldShareUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += currentTrack.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Used when the service is unbound or has no current track.
            AudioItem currentTrack = playlist.getCurrentItem();
            shareText = getNowPlayingText(currentTrack);
        }

        if (shareText.length() == 0) {
            // Reached when the service branch gave neither text nor uri, or when neither source
            // applied. The share then names the app title.
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return sendIntent;
    }

    /**
     * If the menu is not built yet the request is remembered in progressWhenReady and applied in
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress ()
    {
        if (refreshMenuItem != null) {
            // The spinner layout replaces the item's icon until hideRefreshProgress clears the
            // action view.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress ()
    {
        // Clearing the action view brings back the normal refresh icon.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Refreshes the title, time and buttons, but only when the service plays this screen's
     * playlist. The title is set only when trackTitleView is null, so it is not overwritten on
     * every update.
     */
    final void updatePlaybackUi ()
    {
        if (audioService != null && isPlayingFromPlaylist()) {
            boolean playingSomething = audioService.hasCurrentTrack();
            if (playingSomething) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPos = audioService.getPosition();
                if (currentPos != -1) {
                    updateElapsedView(this, TimeFormatter.format(currentPos));
                } else {
                    updateElapsedView(this, "0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Schedules the next position update in 1 s; progressUpdater is expected to
                    // call this again while playback lasts.
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                updateElapsedView(this, "0:00");
            }
            // The buttons are updated whether or not a track is current, based only on whether the
            // service is playing.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through a static field because intent extras do not carry it
     * here.
     */
    final void savePlaylist ()
    {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.action.SAVE", null, this, Radio48606_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The slot is filled before startService, so the manager finds this playlist when it
        // handles SAVE.
        Radio48606_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Cases that set itemProcessed end here. Every other item falls through to ActionBarHelper
        // and then to super.
        boolean itemProcessed = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                itemProcessed = true;
                if (audioService != null) {
                    // Stop is sent only when the service is bound, but the item counts as handled
                    // either way.
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            }
            // The scroll position is saved first so refreshList can restore it after the list is
            // rebuilt.
            case R.id.refresh: {
                itemProcessed = true;
                saveListState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48606");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                break;
            }
            case R.id.share: {
                Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
                itemProcessed = true;
            }
            break;
            // These leave itemProcessed false, so the item is also passed on to ActionBarHelper
            // and super.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemProcessed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemProcessed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemProcessed = true;
                }
                break;
            }
            // Always shows no_current_track; the block above has no effect.
            case R.id.goto_current_track: {
                itemProcessed = true;
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
        }
        if (!itemProcessed) {
            // ActionBarHelper sees unhandled items before the default handling in super does.
            if (ActionBarHelper.handleMenuItem(this, item)) {
                itemProcessed = true;
            } else {
                itemProcessed = super.onOptionsItemSelected(item);
            }
        }
        return itemProcessed;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Builds the controls, applies the theme and sets up the background. It then either reuses an
     * in-progress load or expansion, loads the saved playlist, or builds the playlist straight
     * from the resource arrays.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must come before any findViewById, because every control below is looked up in this
        // layout.
        setContentView(R.layout.audio_list);

        ViewStub playerControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (playerControlsStub != null) {
            playerControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id, so lookups by R.id.play and the other
            // control ids still work.
            playerControlsStub.setInflatedId(View.NO_ID);
            View playerControls = playerControlsStub.inflate();
            if (playerControls == null) {
                playerControlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)playerControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // An unparseable color is ignored and the default text color stays.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) { }
                }
            }
        }

        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);

        // Resolved once per instance; a value that is already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean backEnabled = false;
            ActionBarHelper.setupActionBar(actionBar, backEnabled, activityStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Only the list view is registered, so onCreateContextMenu always receives an
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48606_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // 0x7F333333 is dark grey at about 50% alpha (0x7F = 127 of 255), drawn over the
            // background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean pendingTrackInfoInSavedInstance = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A fetch that was under way and an info dialog that was open both count as pending
            // track info for the load below.
            pendingTrackInfoInSavedInstance = (pendingTrackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The saved title is shown at once, before the service reports anything.
            if (statusText != null) setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean(REFRESH_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Cleared on every creation, so a refresh pending in the previous instance is not carried
        // over.
        needsRefresh = false;

        // If the manager is already working, its broadcast will deliver the playlist, so nothing
        // new is started here. Expandability is computed only on a fresh start; after recreation
        // it comes from the saved state.
        if (Radio48606_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                boolean hasRawId = (Playlist.isExpandable(this, R.array.Radio48606_track_types, R.array.Radio48606_track_files));
                // needRefreshAction and playlistExpandable get the same value in one assignment.
                needRefreshAction = playlistExpandable = hasRawId;
            }
            if (Radio48606_PlaylistManager.isExpanding(this)) {
                // An expansion that is still running gets its spinner back; a plain load shows
                // none.
                showRefreshProgress();
            }
        }
        else {

            boolean hasRawId = (Playlist.isExpandable(this, R.array.Radio48606_track_types, R.array.Radio48606_track_files));
            playlistExpandable = hasRawId;
            if (playlistExpandable) {
                needRefreshAction = true;
                // When track info was showing or pending before recreation, the maximum age is 0
                // instead of PLAYLIST_LIFETIME.
                loadPlaylist(((!showingTrackInfo) && (!pendingTrackInfoInSavedInstance)) ? PLAYLIST_LIFETIME : 0L);
            }
            else {
                // Non-expandable tracks are built in place, so the list can be filled at once with
                // no service round trip.
                playlist = new PlaylistBuilder(this)
                        .setName(PLAYLIST_NAME)
                        .setTracks(this, R.array.Radio48606_track_files, R.array.Radio48606_track_titles, R.array.Radio48606_track_descriptions, R.array.Radio48606_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // The service is not bound yet and needsRefresh was just cleared, so this
                // refreshList cannot start a track.
                refreshList(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        ServiceHelper.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Read once at creation; it stays -1 if no display was returned.
            rotation = display.getRotation();
        }
    }

    /**
     * Button clicks mostly go to the service as intents; if the service is not bound yet, play,
     * pause and stop do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play always hands this screen's playlist to the service first, replacing any
                    // other playlist the service had.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Starts from the playlist's current index, or 0 when there is no playlist.
                    serviceIntent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    // Same player-type value as the bind intent in onStart.
                    serviceIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(serviceIntent);
                    Analytics.sendEvent("Radio", "Play", "Radio48606");
                }
            } else
            if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else
            if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else
            if (viewId == R.id.prev) {
                // When another playlist is playing, prev and next only move the local selection
                // and do not touch playback.
                if (isPlayingFromPlaylist()) {
                    // isPlayingFromPlaylist is true only with a bound service, so audioService is
                    // non-null here.
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else {
                    if (playlist != null) {
                        // Only the local selection moves; notifyDataSetChanged redraws the rows to
                        // show it.
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else
            if (viewId == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else
            if (viewId == R.id.indicator_shuffle_box) {
                PlaylistMode playMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so a press while in SHUFFLE turns
                // shuffle off.
                if (playMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else
            if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
                // press starts from OFF, so it sets ONE_TRACK.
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
     * Menu items carry the list position as their item id and the action as their group id. The
     * position is shifted by positionOffset to get a playlist index.
     */
    @Override public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Starts as handled; only the default case and the -1 id pass the item to super.
        boolean menuItemProcessed = true;
        int position = item.getItemId();
        if (position != -1) {
            position += positionOffset;  // Convert to old position
            // Group ids: 1 to 3 ringtone types, 4 share, 6 track info, 11 and 12 download with and
            // without autoplay, 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 clear,
            // 19 delete. onCreateContextMenu here adds only 1 to 4 and 6.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = getNowPlayingText(audioItem);
                                // Falls back to the app title if the formatted text comes out
                                // empty.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Both branches do the same thing; the kind of lookup is chosen later in
                // onPrepareDialog(3).
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (!audioItem.getSource().isLiveStream()) {
                                pendingTrackInfoItem = audioItem;
                                showDialog(3);
                            }
                            else {
                                pendingTrackInfoItem = audioItem;
                                showDialog(3);
                            }
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads are offered only for downloadable items that are not live
                        // streams. With the cache service unbound, an intent is sent instead of a
                        // direct call.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The last argument matches the AUTOPLAY extra of the intent path
                                // below: true here and false in group 12.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent saveIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                saveIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                saveIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(saveIntent);
                            }
                            // Counted as a Play event because this download is requested with
                            // autoplay.
                            Analytics.sendEvent("Radio", "Play", "Radio48606");
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent saveIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                saveIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                saveIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(saveIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service. Unlike download and delete there
                    // is no intent fallback, so nothing happens while it is unbound.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 behave the same way.
                    playTrack(position);
                    Analytics.sendEvent("Radio", "Play", "Radio48606");
                    break;

                case 15:
                    playTrack(position);
                    Analytics.sendEvent("Radio", "Play", "Radio48606");
                    break;

                // Pause (16), stop (17) and clear (18) act only when the item is the current track
                // of the playlist the service is playing.
                case 16: {
                    boolean playingThisItem = false;
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        playingThisItem = (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(position));
                    }
                    if (playingThisItem) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                }

                case 17: {
                    boolean playingThisItem = false;
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        playingThisItem = (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(position));
                    }
                    if (playingThisItem) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                }

                case 18: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playingThisItem = (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(position));
                        boolean updateList = false;
                        if (playingThisItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            // The current track's playback position is reset before its cache
                            // status is cleared.
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                // Resets the cache status of this entry to 0, in both branches.
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            updateList = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                updateList = true;
                            }
                        }
                        // The list is redrawn only when something was changed.
                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                // With the cache service unbound, the delete goes to
                                // AudioCacheService as an intent instead.
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    menuItemProcessed = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            menuItemProcessed = super.onContextItemSelected(item);
        }
        return menuItemProcessed;
    }

    /**
     * The item id is the raw adapter position, and onContextItemSelected adds the offset back.
     * Nothing is added when the position is not a valid playlist index.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the list view is registered for a context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The playlist index includes positionOffset, while the menu item ids below stay raw
        // adapter positions.
        int position = info.position + positionOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // Track info is offered only when the row has an item; the other entries are
                    // added either way.
                    menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry also needs a phone radio, which matches the check in
                // setAsRingtone; notification and alarm entries do not.
                if (ringtoneEnabled && hasPhoneRadio()) {
                    menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 working, 2 track info, 3 fetching track info. trackInfoView is kept so
     * onPrepareDialog can fill it in.
     */
    @Override protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Dialogs opened through showDialog are created once per id and reused, so their contents
        // are set in onPrepareDialog each time they show.
        switch (id) {

            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState read the views
                // inside it.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListenerB(this))
                        .setOnCancelListener(new DialogCancelResetListenerB(this))
                        .create();
                break;
            }

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoCancelListenerB(this));
                break;
            }

            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                // The two a(...) calls are made on the provider: the first with the history file
                // name, the second with the share intent.
                shareActionProvider.a("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // refreshMenuItem is kept only while the action is needed, and progress remembered earlier
        // is applied now that the item exists.
        if (needRefreshAction) {
            // Looked up after inflating so that the spinner can be attached to it.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // Dropping the reference makes showRefreshProgress queue requests instead of touching
            // a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info load and lets go of the service and background drawable. Unbinding
     * happens in onStop.
     */
    @Override protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService localPlayer = audioService;

        if (pendingTask != null) {
            // Cancels the loader and drops it, together with the item it was fetching.
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared, so the view holds neither
            // once the activity is gone.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative positions are skipped but still passed on to super.
        int oldPosition = position + positionOffset;  // Convert to old position
        if (oldPosition >= 0) {
            playTrack(oldPosition);
            Analytics.sendEvent("Radio", "Play", "Radio48606");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onPause()
    {
        LifecycleTracker.onPause(this);
        super.onPause();

        // The scroll position is saved on every pause, so refreshList can restore it later.
        saveListState();

        retainingConfig = false;
    }

    static void clearTrackInfoLoader(Radio48606 activity)
    {
        activity.pendingTask = null;
    }

    static void endTrackInfoLoad(Radio48606 activity)
    {
        activity.pendingTrackInfoItem = null;
    }

    // New track info opens scrolled to the top.
    static void updateTrackInfo(Radio48606 activity)
    {
        activity.trackInfoScrollY = 0;
    }

    /**
     * For dialog 2, each info row, with its heading and divider, is shown only when its value is
     * non-empty. For dialog 3 the right loader is started.
     */
    @Override protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // The fields are filled in only while showingTrackInfo is true; otherwise the views
            // keep whatever they showed before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // A track without a title still gets a title line, taken from
                        // track_has_no_title.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);

                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);

                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);

                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);

                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);

                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the dialog is
                            // laid out.
                            scrollView.post(new ScrollToPositionRunnableB(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if ((dialogId == 3)) {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // Non-stream items read tags from an asset file or a stream. Live streams use
                // RemoteInfoTask instead.
                if (!audioItem.getSource().isLiveStream()) {
                    // Kept while the loader runs, so onSaveInstanceState can store it across
                    // recreation.
                    pendingTrackInfoItem = audioItem;
                    TrackInfoLoadedListenerB listener = new TrackInfoLoadedListenerB(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        pendingTask = assetInfoTask;
                        try {
                            String filename = audioItem.getUri();
                            // Without a playlist no folder applies, and the uri is opened as
                            // given.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when it has one.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            // openFd throws IOException for a missing asset and for one stored
                            // compressed; both cases go to the fallback below.
                            AssetFileDescriptor fd = this.getAssets().openFd(filename);
                            assetInfoTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Cleared first, so the failed loader is neither cancelled nor saved
                            // later.
                            pendingTask = null;
                            pendingTrackInfoItem = null;
                            // The fallback is posted rather than run inline, so it runs after
                            // onPrepareDialog returns.
                            if (handler != null)
                                handler.post(new TrackInfoFallbackTaskB(this, audioItem));
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(audioItem.getUri());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoMetadataListener listener = new TrackInfoMetadataListener(this, audioItem);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                    pendingTask = remoteInfoTask;
                    remoteInfoTask.execute(audioItem.getUri());
                }
            } else {
                // Posted for the same reason; with no item there is nothing to fetch.
                if (handler != null) handler.post(new TrackInfoErrorRunnableB(this));
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (dialogId == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Coming back from the background: an expanded playlist is expanded again, and a saved one is
     * reloaded within PLAYLIST_LIFETIME.
     */
    @Override protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are reloaded; the others were built in place and need nothing.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            // Any status other than EXPANDED or SAVED leaves the current playlist as it is.
            PlaylistStatus playlistStatus = Radio48606_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_LIFETIME);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, where the list view applies it once and the field is cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override protected void onResume()
    {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override public Object onRetainNonConfigurationInstance()
    {
        // Marks that this instance is being torn down for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the track-info dialog contents and its scroll offset so the dialog comes back after
     * recreation.
     */
    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so an onResume without recreation restores the same state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when set. getParcelable then returns null on read, which onCreate treats as
        // no pending fetch.
        if (pendingTrackInfoItem != null) outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Read from the scroll view at save time, so the saved offset matches what is on
                // screen.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
        outState.putBoolean(REFRESH_PROGRESS, progressWhenReady);
        outState.putBoolean(NEED_REFRESH, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override protected void onStart()
    {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read again on every start, so a changed preference applies when the screen comes back.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // START action with AudioService named explicitly; the extra carries the same player
            // type as the play button.
            Intent playIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are registered here and unregistered in onStop, so broadcasts are handled only
        // while the activity is visible.
        if (audioServiceReceiver == null) {
            IntentFilter playerIntentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            playerIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            playerIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            playerIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48606$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, playerIntentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48606$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48606$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        }

        // Does nothing until audioService is set, and runs only after the receivers are
        // registered.
        updatePlaybackUi();

        Analytics.activityStart(this, "Radio");
    }

    @Override protected void onStop()
    {
        super.onStop();

        // Saves the playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio48606_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            // Cancelled and dropped, so the task does not outlive the visible screen.
            trackInfoTask = null;
        }

        if (serviceBound) {
            // Unbinding a connection that is not bound throws IllegalArgumentException, so the
            // flag guards the call.
            unbindService(playerConnection);
            serviceBound = false;
            // bindRequested is reset as well, so the next onStart binds again.
            bindRequested = false;
        }
        if (audioBound) {
            unbindService(audioCacheConnection);
            audioBound = false;
        }

        if (audioServiceReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered. Resetting the field
            // to null pairs each registration with exactly one unregister.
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

        // Cached views are cleared so their lookups run again on the next start.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressWhenReady, so a pending spinner request does not survive the stop.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override protected void onUserLeaveHint()
    {
        AudioService localPlayer = audioService;
    }
}
