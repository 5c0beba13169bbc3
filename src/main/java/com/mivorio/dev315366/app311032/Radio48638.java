/*
 * Shows a radio playlist as a list with play, pause and stop controls and drives playback through
 * a bound AudioService. onCreate either builds a fixed playlist from array resources or asks
 * Radio48638_PlaylistManager to load or expand one. onStart binds the playback and cache services
 * and registers three broadcast receivers, and onStop saves, unbinds and unregisters them. Results
 * come back as broadcasts to the receiver classes, which write this activity's package-visible
 * fields and call refreshList, syncServicePlaylist and updatePlaybackUi. Playlist and repeat modes
 * are copied into the playlist, the service and shared preferences, and the list scroll position
 * is kept in preferences across restarts.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio48638 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean enabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Scroll offset of the track info dialog's scroll view. onSaveInstanceState saves it while the
     * dialog is showing, and onCreate restores it.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown by the track info dialog (id 2). onPrepareDialog hides the heading, line and
     * text of each empty or null field. All of these except trackInfoImage go through the
     * instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * The item whose info is being fetched. It is set before showDialog(3), read by
     * onPrepareDialog, saved as GettingTrackInfo, and cleared when opening an asset fails and in
     * onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata task, if any. onDestroy cancels it.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Whether the track resources need a manager expansion. It decides whether onRestart reloads,
     * onStop saves and the refresh action appears.
     */
    private boolean playlistIsExpandable;
    boolean showingTrackInfo;
    /**
     * When true and the service is connected, refreshList starts track 0 and then clears the flag.
     */
    boolean initialPlaybackPending;
    private boolean retainingConfig;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable savedListState;
    /**
     * Null before the menu exists or when the refresh item was removed. In that case
     * showRefreshProgress falls back to setting refreshInProgress.
     */
    private MenuItem refreshMenuItem;
    /**
     * A deferred spinner request, set when progress is asked for before the refresh item exists
     * and honoured in onCreateOptionsMenu.
     */
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    /**
     * -1 means not yet resolved. onCreate asks ActionBarHelper for it only in that case.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast created on first use and reused, so each new mode message replaces the text
     * of the same toast.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set while a bind is outstanding so that onStart doesn't bind a second time. onStop clears it
     * together with serviceBound.
     */
    private boolean bindPending = false;
    /**
     * Added to list positions to get playlist indices. This private field is never assigned, so it
     * stays 0 and rows map one-to-one to tracks.
     */
    private int listOffset;
    /**
     * Menu switches. With these values the context menu offers only track info and share, and
     * onCreateOptionsMenu removes the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;
    /**
     * The playlist this screen shows. The PlaylistManager receiver replaces it, and
     * isPlayingFromThisPlaylist compares it with the service's playlist.
     */
    Playlist playlist;
    boolean blinkVisible = false;
    TrackInfoTask2 playlistLoader;
    CacheSyncTask11 backgroundTask;
    /**
     * The seek bar and time views are looked up lazily. onStop nulls the seek bar and the title
     * view so they are found again after a restart.
     */
    SeekBar progressSeekBar;
    TextView elapsedTimeView;
    /**
     * The last text passed to setTrackTitle, saved as StatusText and restored in onCreate.
     */
    String statusText;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * Created on the thread that builds the activity. onPrepareDialog uses it to post error
     * messages.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Radio48638$PlaylistManagerReceiver playlistManagerReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout fills the ViewStub. setInflatedId(-1) keeps the inflated root's own
        // id, and a null inflation hides the stub.
        ViewStub musicControlsHolder = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsHolder != null)
        {
            musicControlsHolder.setLayoutResource(R.layout.radio_controls);
            musicControlsHolder.setInflatedId(-1);
            View musicControls = musicControlsHolder.inflate();
            if (musicControls == null)
            {
                musicControlsHolder.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // If the color fails to parse, the title keeps its default color.
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }

        // The buttons exist only once the stub has been inflated, so they are looked up after it.
        // A button that is missing gets no listener.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);

        // Resolved before the action bar is themed, because applyTheme and later updateActionBar
        // both need the id.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));

            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48638_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // On recreation, the dialog and status state is restored before the playlist is chosen,
        // because maxAge below depends on showingTrackInfo and pendingTrackInfoItem.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // Restored so that onCreateOptionsMenu can start the spinner once the refresh item
            // exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared here, so automatic first playback happens only if later code asks for it.
        initialPlaybackPending = false;
        // If the manager isn't already loading or expanding, this screen starts the work itself.
        // Otherwise it only restores flags and the spinner and waits for the manager's broadcast.
        if (!Radio48638_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48638_track_types, R.array.Radio48638_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // The day-old limit applies on a fresh start or when no track-info dialog is being
                // restored. For example, recreation while showingTrackInfo is true gives maxAge 0,
                // which refuses any cached copy.
                long maxAge = (savedInstanceState == null || (!showingTrackInfo && pendingTrackInfoItem == null))
                              ? 86400000 : 0; // Accept a cached playlist up to a day old
                loadPlaylist(maxAge);
            }
            else
            {
                // A non-expandable playlist comes straight from array resources with no manager
                // round trip. Its name matches the one expandPlaylist uses.
                playlist = new PlaylistBuilder(this)
                    .setName("Radio48638/radio_playlist_311032_315366_48638")
                    .setTracks(this, R.array.Radio48638_track_files,
                               R.array.Radio48638_track_titles,
                               R.array.Radio48638_track_descriptions,
                               R.array.Radio48638_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                refreshList(lv);
            }
        }
        else
        {
            // Only a fresh start recomputes expandability here. A recreated activity keeps the
            // value restored from the bundle.
            if (savedInstanceState == null)
            {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48638_track_types, R.array.Radio48638_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Radio48638_PlaylistManager.isExpanding(this))
            {
                // An expansion already in progress gets its spinner back. If the menu isn't built
                // yet, this becomes a deferred request.
                showRefreshProgress();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        ServiceHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds per-row entries whose group id chooses the action in onContextItemSelected and whose
     * item id carries the row position. Only rows that map to a valid playlist index get any
     * entries. Track info needs a non-null item, the ringtone entry also needs telephony, and the
     * other sound and share entries follow their enable flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                // The item id stores the raw row position, not the offset index, and
                // onContextItemSelected adds listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isTelephonyAvailable())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Hands one track to SetRingtoneService after checking, in order, that external storage is
     * mounted, a playlist exists, the index gives an item, the item isn't a live stream, and
     * telephony is present when the type is a phone ringtone. Each failed check shows a long toast
     * instead, and the result arrives later as a SetRingtoneService broadcast.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position))
                {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null)
                {
                    if (audioItem.getSource().isLiveStream())
                    {
                        // getRingtoneTypeName throws for any type other than the three
                        // RingtoneManager constants that onContextItemSelected passes.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio48638_PlaylistManager to load the saved JSON playlist, accepting a cached copy no
     * older than maxAge milliseconds. The answer comes back as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which the receiver turns into an expansion.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.action.LOAD", null, this,
                                   Radio48638_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48638_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list by creating the adapter once and afterwards only
     * swapping its playlist, then restores the scroll position that saveListPosition stored. When
     * initialPlaybackPending is set and both the playlist and the service exist, it plays track 0
     * if the service is idle or active on another playlist, and clears the flag in either case.
     */
    void refreshList(ListView lv)
    {
        if (lv != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48638);
                setListAdapter(adapter);
            }
            else
            {
                // The cast assumes that the adapter installed earlier is the PlaylistAdapter
                // created above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the most recent list scroll position
            SharedPreferences settings = getPreferences(0);
            if (settings != null)
            {
                // The 0 defaults put a first run at the top of the list.
                int positionIndex = settings.getInt("listIndex", 0);
                int positionTop = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(positionIndex, positionTop);
            }

            if (initialPlaybackPending && playlist != null && audioService != null)
            {
                boolean playingFromThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playingFromThisPlaylist))
                {
                    playTrack(0);
                }
                initialPlaybackPending = false;
            }
        }
    }

    // Carries the service's current track and state over to the newly loaded playlist
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service there is nothing to sync, and the service's playlist is not touched.
        if (audioService != null && newPlaylist != null)
        {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null)
            {
                Playlist.checkState();
                if (!oldPlaylist.matches(playlist))
                {
                    // A service playing an unrelated playlist is left alone, because returning
                    // here also skips the setPlaylist below.
                    if (!oldPlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    // The old list's index is trusted only while it still points at the service's
                    // current item. Otherwise that item is looked up in the new list, first as an
                    // object and then by URI. For example, if old index 3 no longer matches but
                    // the item is found at 5 in the new list, 5 is used. If neither lookup finds
                    // it, -1 leaves the new list's index as it was.
                    int position = oldPlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSame(oldPlaylist.getItem(position), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            position = newPlaylist.indexOf(currentItem);
                            if (position == -1)
                            {
                                position = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(position))
                    {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The player state is copied whenever the service had a playlist, whether or not
                // the index moved.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, stores its name
     * under PLAYLIST_MODE in the AudioActivity preferences, and shows a toast only for non-empty
     * text. The options menu passes null and stays silent, while the shuffle indicator passes a
     * message.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
                                                          Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service receives the mode through its own
     * setRepeatMode and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
                                                          Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise the shared toast, created once with empty text,
     * gets the new text and is shown again.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Play and pause swap visibility: pause shows while this playlist is playing and play shows
     * otherwise. Because isPlaying is ANDed with isPlayingFromThisPlaylist, a service playing
     * another playlist still shows play here. A button that can't be found is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        isPlaying = isPlaying && isPlayingFromThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given URI has a cached file on the device
    boolean isCached(String uri)
    {
        // Returns false while the cache service is unbound or the URI is null or empty. Otherwise
        // it checks whether a file exists at the path the cache service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
               && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks position as current, gives the service this playlist with autoplay off, and starts its
     * play action with the index. If the service isn't bound yet, it also binds with the same
     * intent and the UI waits for the connection; otherwise the UI refreshes now. With no service
     * reference nothing is sent, but the playlist index has already changed.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        // This needs a list adapter, which refreshList installs. A null item returns before the
        // service is touched.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem == null)
        {
            return;
        }

        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes updatePlaybackUi look it up again and reset the
            // title from the service, since it sets the title only when this field is null.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Kept as fields so that onStop unbinds with the same connection instances that onStart and
     * playTrack bound with.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection7(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection16(this);

    /**
     * Started and stopped by AudioServiceReceiver on state changes and by the PlaylistManager
     * receiver when the service is paused.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ToggleVisibilityTask(this));

    /**
     * The view is looked up lazily, and the text is dropped silently when the view can't be found.
     */
    void setElapsedText(String text)
    {
        if (elapsedTimeView == null)
        {
            elapsedTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (elapsedTimeView != null)
        {
            elapsedTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved status and the receivers'
     * comparisons stay current.
     */
    void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * updatePlaybackUi posts this on the elapsed time view one second after it sees the service
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdater22(this);

    /**
     * Formats an item as its title, then the non-empty track, album and artist joined by commas in
     * parentheses, then its URI when the item should share it, all wrapped in the listening_to
     * string. For example, title "Song", an empty track, album "A" and artist "B" give "Song (A,
     * B)". Without a title only the URI is used, or "" when there is none, and a null item also
     * passes "".
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String artistAlbumTrack = "";
        if (audioItem != null)
        {
            artistAlbumTrack = audioItem.getTitle();
            if (artistAlbumTrack != null && artistAlbumTrack.length() > 0)
            {
                String track = audioItem.getTrack();
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                boolean includeTrack = track != null && track.length() > 0;
                boolean includeAlbum = album != null && album.length() > 0;
                boolean includeArtist = artist != null && artist.length() > 0;
                if (includeTrack || includeAlbum || includeArtist)
                {
                    artistAlbumTrack += " (";
                    if (includeTrack)
                    {
                        artistAlbumTrack += track;
                        if (includeAlbum)
                        {
                            artistAlbumTrack += ", " + album;
                        }
                        if (includeArtist)
                        {
                            artistAlbumTrack += ", " + artist;
                        }
                    }
                    else if (includeAlbum)
                    {
                        artistAlbumTrack += album;
                        if (includeArtist)
                        {
                            artistAlbumTrack += ", " + artist;
                        }
                    }
                    else if (includeArtist)
                    {
                        artistAlbumTrack += artist;
                    }
                    artistAlbumTrack += ")";
                }
                if (audioItem.shouldShareUri())
                {
                    if (artistAlbumTrack.length() > 0)
                    {
                        artistAlbumTrack += " ";
                    }
                    artistAlbumTrack += audioItem.getUri();
                }
            }
            else
            {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0)
                {
                    artistAlbumTrack = audioItem.getUri();
                }
                else
                {
                    artistAlbumTrack = "";
                }
            }
        }
        return getString(R.string.listening_to, artistAlbumTrack);
    }

    /**
     * Each pause stores the scroll position and player state that refreshList and later runs read
     * back, and it ends any configuration hand-off flag.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);

        super.onPause();
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restore the previous position of the ListView's scrollbar
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            // Cleared after use so that a later resume doesn't jump back to an old position.
            savedListState = null;
        }

        LifecycleTracker.onResume(this);
    }

    /**
     * Each start sets up again what onStop released: the playback service unless it is bound or a
     * bind is pending, the cache service unless it is bound, and each receiver whose field is
     * null. It then syncs the controls with whatever the service already reports.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending)
        {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this,
                                       AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            // This filter lists exactly the five actions that AudioServiceReceiver tests.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48638$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48638$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            // This filter lists the five manager results that PlaylistManagerReceiver tests.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48638$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updatePlaybackUi();

        Analytics.activityStart(this, "Radio");
    }

    /**
     * After a stop, an expandable playlist is refreshed according to the manager's stored status.
     * EXPANDED starts a new expansion, SAVED loads with a one-day cache limit, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistIsExpandable)
        {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48638_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000); // Allow a day old list from cache
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * background task, unbinds both services and unregisters each receiver. Each field is nulled
     * so that onStart creates it again. Cached title and seek bar views are dropped and the
     * spinner is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistIsExpandable && !Radio48638_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (backgroundTask != null)
        {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (serviceBound)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            // bindPending is cleared too, so the next onStart binds again.
            bindPending = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        progressSeekBar = null;
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    /**
     * Share and refresh are removed from the inflated menu unless they are enabled. When refresh
     * stays, its item is cached for the spinner and any deferred spinner request is applied.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareInMenu)
        {
            com.actionbarsherlock.view.MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                ShareActionProvider shareActionProvider
                        = (ShareActionProvider) menuItem.getActionProvider();
                shareActionProvider.a("share_history.xml");

                shareActionProvider.a(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share); // Hide share button
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh); // Hide refresh button
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handled items return true. The shuffle items set the mode but leave handled false, so they
     * still pass through ActionBarHelper.handleMenuItem and the superclass. Repeat items count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.refresh:
                // The scroll position is saved before expanding so the rebuilt list can return to
                // it.
                saveListPosition();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48638");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (handled)
        {
            return true;
        }

        if (ActionBarHelper.handleMenuItem(this, item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a named playlist with no tracks set, the current mode and repeat OFF, and places it
     * in the manager's static slot. It then sends the track resource ids, the file name and the
     * save-after flag, and shows the spinner. The manager answers with PLAYLIST_EXPANDED or ERROR,
     * and both hide the spinner again.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Radio48638_PlaylistManager.class);
        Playlist builtPlaylist = new PlaylistBuilder(this)
            .setName("Radio48638/radio_playlist_311032_315366_48638")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (builtPlaylist != null)
        {
            Radio48638_PlaylistManager.setCurrentPlaylist(builtPlaylist);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48638_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48638_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48638_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48638_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48638_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView()); // Perform retained initialPlaybackPending action
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in this activity's preferences, plus the
     * player state name and current index when a playlist exists. refreshList reads the first two
     * back. An empty list has no first child and records a top of 0.
     */
    private void saveListPosition()
    {
        int positionIndex = getListView().getFirstVisiblePosition();
        View firstVisibleRow = getListView().getChildAt(0);
        int positionTop = (firstVisibleRow == null)
                          ? 0
                          : firstVisibleRow.getTop();

        // Save visible items in the list view
        SharedPreferences settings = getPreferences(0);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", positionIndex);
                editor.putInt("listTop", positionTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Creates the three dialogs by id: 0 from DialogFactory, 2 as the track info view with OK and
     * cancel listeners, and 3 as an indeterminate progress dialog whose cancel listener drops the
     * lookup. onPrepareDialog fills their contents each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        LayoutInflater inflater;
        switch (id)
        {
            case 0:
            {
                dialog = DialogFactory.createDialog(this);
                break;
            }

            case 2: // Track info
            {
                inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState look up children
                // of this view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new StopPlaybackOnClick2(this))
                        .setOnCancelListener(new StopPlaybackOnCancel2(this))
                        .create();
                break;
            }
            case 3: // Getting track info
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoOnCancel22(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For id 2 it fills the track info view. The title falls back to a no-title string, and
     * artist, album, year, shoutcast and description each show their heading, line and text only
     * when non-empty. For id 3 it starts a lookup for pendingTrackInfoItem that fits the item's
     * kind. Id 0 goes to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading;
                TextView text;
                View line;

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Posted so that the scroll runs after the view has taken the new
                        // description, once its scroll range exists.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToPositionTask22(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            if (pendingTrackInfoItem != null)
            {
                AudioItem audioItem = pendingTrackInfoItem;
                // Live streams use RemoteInfoTask with a metadata callback. Assets use
                // AssetInfoTask on an opened file descriptor, and any other item uses
                // StreamInfoTask with the URI.
                if (audioItem.getSource().isLiveStream())
                {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoMetadataCallback infoCallback = new TrackInfoMetadataCallback(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{audioItem.getUri()});
                }
                else
                {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback23 infoCallback = new TrackInfoCallback23(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        trackInfoTask = assetTask;
                        try
                        {
                            String trackFilename = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when it has one. For
                            // example, folder "radio" and URI "a.ogg" open "radio/a.ogg".
                            if (folder != null && !"".equals(folder))
                            {
                                trackFilename = folder + "/" + trackFilename;
                            }
                            AssetFileDescriptor afDescriptor = getAssets().openFd(trackFilename);
                            assetTask.execute(new AssetFileDescriptor[]{afDescriptor});
                        }
                        catch (IOException e)
                        {
                            // On failure the task and the pending item are cleared, and the error
                            // is posted to the handler so it runs after onPrepareDialog returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorTask22(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            }
            else
            {
                // With no item to look up, a toast is posted and an analytics error event is sent.
                if (handler != null)
                {
                    handler.post(new UnableToGetTrackInfoToast2(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Routes control taps to the service as startService intents that carry its play, pause, stop,
     * previous or next action. Previous and next go to the service only when it is playing this
     * playlist; otherwise they move the local current index and redraw the rows. The shuffle box
     * toggles SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The service is pointed at this playlist before play, so a tap plays this
                    // list's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.sendEvent("Radio", "Play", "Radio48638");
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                if (isPlayingFromThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingFromThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Without a playlist the cycle starts from OFF, so the first tap chooses
                // ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode)
                {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    private Radio48638$AudioServiceReceiver audioServiceReceiver;
    private Radio48638$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Null until it is assigned, and null again after onDestroy. The uses here check for null
     * first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Guards the cache bind in onStart and the unbind in onStop.
     */
    boolean cacheBound;

    /**
     * True only when a service is connected and the playlist isSameAs the service's playlist. The
     * receivers and the controls use it to ignore playback of other lists.
     */
    final boolean isPlayingFromThisPlaylist()
    {
        boolean isPlayingFromThisPlaylist = (audioService != null
                                             && playlist != null)
                                            ? playlist.isSameAs(audioService.getPlaylist())
                                            : false;
        return isPlayingFromThisPlaylist;
    }

    /**
     * Acts only while the service plays this playlist. With a current track it sets the title when
     * no title view is cached, shows the position (with -1 shown as 0:00) and schedules a progress
     * update while playing. Without a track it zeros the time. In both cases the buttons follow
     * the service's isPlaying.
     */
    final void updatePlaybackUi()
    {
        if (audioService != null && isPlayingFromThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setElapsedText(TimeFormatter.format(position));
                }
                else
                {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying())
                {
                    if (elapsedTimeView != null)
                    {
                        elapsedTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else
            {
                setElapsedText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * A missing TelephonyManager counts as available. Only a device that reports PHONE_TYPE_NONE
     * is treated as having no telephony.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The item id is the row position, offset by listOffset, and the group id chooses the action.
     * Groups 1 to 3 set sounds, 4 shares, 6 opens the track info lookup, and 11 to 19 download,
     * play, pause, stop, reset or delete for that row. Any other group goes to the superclass. The
     * download actions call the bound cache service directly, or send it an intent when it isn't
     * bound.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int selectedIndex = item.getItemId();
        // An item id of -1 carries no row and goes straight to the superclass.
        if (selectedIndex != -1)
        {
            selectedIndex += listOffset;

            AudioItem audioItem;
            BaseAdapter adapter;
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case 1:
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled)
                    {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled)
                    {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            audioItem = playlist.getItem(selectedIndex);
                            if (audioItem != null)
                            {
                                String artistAlbumTrack = buildNowPlayingText(audioItem);

                                // buildNowPlayingText already wraps its text in listening_to, so
                                // this fallback applies only when that whole result is empty.
                                if (artistAlbumTrack.length() == 0)
                                {
                                    artistAlbumTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, artistAlbumTrack);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null)
                    {
                        audioItem = playlist.getItem(selectedIndex);
                        if (audioItem != null)
                        {
                            audioItem.getSource().isLiveStream();
                            // Set before showDialog(3), because onPrepareDialog reads it to start
                            // the lookup.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3); // Get track info
                        }
                    }
                    break;
                case 11: // Download and play
                    if (playlist != null)
                    {
                        audioItem = playlist.getItem(selectedIndex);
                        // Null items, non-downloadable items and live streams are skipped
                        // silently.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                                           null, getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48638");
                        }
                    }
                    break;
                case 12: // Download (only)
                    if (playlist != null)
                    {
                        audioItem = playlist.getItem(selectedIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                                           null, getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null)
                    {
                        audioItem = playlist.getItem(selectedIndex);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(selectedIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48638");
                    break;
                case 15:
                    playTrack(selectedIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48638");
                    break;
                case 16:
                    // Pause and stop act only when the row is the service's current track on this
                    // playlist. refreshPlaylist and turning autoplay off come before the command.
                    if (audioService != null && playlist != null
                        && (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedIndex)))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                        && (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedIndex)))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        // When the row is the service's current track, the service's position is
                        // reset, and the cache's stored progress is set to 0 if the cache is
                        // bound. For any other row only the cache reset applies, so the rows are
                        // redrawn only when something changed.
                        boolean resetNeeded = false;
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedIndex))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                            }
                            resetNeeded = true; // Current track is playing or loaded in audioService
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                            resetNeeded = true;
                        }
                        if (resetNeeded)
                        {
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // Delete download
                    if (playlist != null)
                    {
                        audioItem = playlist.getItem(selectedIndex);
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
                                                           null, getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
                                                audioItem.getUri());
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
     * Cancels any track info task and drops the item, the service and the background image
     * drawables so the finished activity holds none of them.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A row tap plays the track at listOffset plus position, and negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
            Analytics.sendEvent("Radio", "Play", "Radio48638");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration hand-off, which onPause clears again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    private static final String LIST_STATE = "listState";

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Remember the previous position of the ListView's scrollbar
        savedListState = state.getParcelable(LIST_STATE);
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: the list state, the dialog flags
     * and scroll offset, the six metadata strings, the refresh flags, expandability and the status
     * text. The pending item is written only when one exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the position of the ListView's scrollbar
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, savedListState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The offset is captured only while the dialog is showing and its scroll view
                // exists.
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
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * The spinner goes into the refresh action when that item exists, and then nothing remains
     * pending.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(com.mivorio.dev315366.app311032.R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true; // Flag to start progress when refresh action is ready
        }
    }

    /**
     * Clears both the action view and any deferred request, so a later menu build doesn't start an
     * old spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Sends the activity's playlist to the manager through its static current-playlist slot, set
     * before the service starts, and asks it to save the JSON file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.action.SAVE", null, this,
                                   Radio48638_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48638_playlist.json");
        Radio48638_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a current service track it uses the service's
     * now-playing text, unless that is empty or the no-track string, and adds the URI when the
     * item should share it. Otherwise it formats the playlist's current item. An empty result
     * falls back to listening_to with the action bar title.
     */
    private Intent createShareIntent()
    {
        Intent shareIntent;
        String artistAlbumTrack = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                && !trackTitle.equals(getString(R.string.no_track)))
            {
                artistAlbumTrack = getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null)
            {
                if (audioItem.shouldShareUri())
                {
                    String uriText = audioItem.getUri();
                    if (artistAlbumTrack.length() > 0)
                    {
                        artistAlbumTrack += " ";
                    }
                    artistAlbumTrack += uriText;
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            artistAlbumTrack = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (artistAlbumTrack.length() == 0)
        {
            artistAlbumTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, artistAlbumTrack);

        return shareIntent;
    }

    /* Utility methods */

    private String getRingtoneTypeName(int ringtoneType)
    {
        // Maps the three RingtoneManager types to display names. Any other value throws
        // IllegalArgumentException.
        String name;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }
}
