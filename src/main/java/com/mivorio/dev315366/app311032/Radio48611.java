/*
 * Drives an Android list screen for a radio playlist. It shows the tracks, binds to AudioService
 * for playback and to AudioCacheService for downloads, and trades broadcasts with a playlist
 * manager service that loads, expands and saves the playlist as a JSON file. Lifecycle callbacks
 * set the order: onCreate builds or requests the playlist, onStart binds the services and
 * registers receivers, and onStop saves, unbinds and unregisters. User input (list clicks,
 * buttons, context and options menus) mostly becomes Intents sent to the services, and the
 * receivers bring results back by swapping in loaded playlists, reconciling them with the
 * service's playlist and refreshing the controls. The playlist, the audioService reference and the
 * cached views are shared by all these paths, so most methods null-check them first.
 */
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

/**
 * One click listener serves the play, pause and stop buttons and dispatches on view id, so any new
 * control button must be registered in onCreate and matched in onClick.
 */
public class Radio48611 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Id given to showDialog and matched in onCreateDialog and onPrepareDialog for the
     * track-details alert; id 0 is used for the DialogFactory dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Id of the indeterminate progress dialog. Preparing this dialog is what starts the metadata
     * task, so showing it is how a track-info fetch begins.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Maximum age of the saved playlist file handed to the playlist manager: 86,400,000 ms, which
     * is 24 hours.
     */
    private static final long RESAVE_TIME_MILLISECS = 86400000L;

    private static boolean loggingEnabled = true;

    /**
     * Static, so it is shared by every instance; onCreate asks it for the action bar style with
     * the key "list".
     */
    private static ThemeHelper styleHelper = new ThemeHelper();
    
    /**
     * Set when the framework asks to retain a non-configuration instance and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Rotation of the default display, captured at the end of onCreate; stays -1 if no display was
     * returned.
     */
    private int displayRotation = -1;
    /**
     * -1 means not yet resolved. onCreate asks ActionBarHelper only while it is -1, and the value
     * is then reused for action bar styling and for the share-text fallback title.
     */
    int themeId = -1;

	/**
	 * Overwritten in onStart from PodcastPreferences every time the screen becomes visible.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    
    boolean blinkVisible = false;
    
    private ImageView backgroundImage;

    /**
     * Records that refresh progress was requested while no refresh menu item existed yet.
     * onCreateOptionsMenu shows the progress once the item exists, and the flag is saved in the
     * instance state.
     */
    private boolean progressVisible;
    
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist comes from the playlist manager (loaded from file or expanded) rather
     * than straight from resource arrays. It decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    
    /**
     * Refresh item of the current options menu, or null when the menu is not built or the item was
     * removed; it receives the progress action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Playlist behind the list. It is null until onCreate builds it or a manager broadcast
     * delivers it, and each load or expansion replaces the whole object.
     */
    Playlist playlist;

	/**
	 * Looked up lazily by setCurrentTimeText, and also the view on which progressTicker is posted.
	 */
	TextView currentTimeView;
	/**
	 * Looked up lazily by resetProgress, moved by POSITION_CHANGED broadcasts and dropped in
	 * onStop.
	 */
	SeekBar seekBar;
	
	/**
	 * Cached title view. A null value also tells updateNowPlaying to rewrite the title from the
	 * service, which playTrack and onStop rely on by clearing it.
	 */
	private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	/**
	 * Added to adapter positions to get playlist indexes, both in list clicks and in the context
	 * menu.
	 */
	private int listOffset;
	/**
	 * List scroll state from the saved bundle. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	
	/**
	 * Last text put in the title, kept even when the view is missing, so it can be saved and the
	 * receiver can tell whether the title shows the no-track string.
	 */
	String statusText;
	
    /**
     * serviceBound marks a live binding. bindRequested stops onStart or playTrack from binding a
     * second time while a request is pending. onStop clears both when it unbinds.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Bound playback service: null before the connection and after onDestroy, so nearly every use
     * is null-checked.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    TrackInfoTask2 playlistLoader;
    private PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Cleared in onStop after unbinding. Download and delete actions check audioCacheService and
     * fall back to starting AudioCacheService with an Intent when it is null.
     */
    boolean cacheServiceBound;
	AudioCacheService audioCacheService;
    
    /**
     * Each of these flags both adds the matching context menu entry and gates the action when it
     * is chosen; all three start false.
     */
    private boolean ringtoneAllowed = false;
    private SetRingtoneReceiver ringtoneReceiver;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    
    /**
     * Gates the Share context entry and its action. shareMenuEnabled separately decides whether
     * the options menu keeps its share action provider.
     */
    private boolean shareAllowed =  true;
    private boolean shareMenuEnabled = false;
    
    /**
     * Built with the activity on its thread, so the error and no-metadata runnables posted from
     * onPrepareDialog run there after that call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Wraps the blink runnable; stopTimeBlinking calls its start and startTimeBlinking calls its
     * stop.
     */
    ProgressTimer playbackController;
    /**
     * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressTicker;

    /**
     * Inflated in onCreateDialog and reused each time the track-info dialog is prepared or its
     * scroll position is saved.
     */
    private View trackInfoView;
    /**
     * Track details shown in the dialog. They are saved and restored under the TrackInfo* keys, so
     * an open dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Scroll offset of the dialog's scroll view. onSaveInstanceState reads it only while the
     * dialog shows, and onCreate restores it with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched. It is set before the progress dialog is shown and
     * saved in the bundle, so a fetch in progress can restart after recreation.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask2 infoLoadTask;
    /**
     * Cancelled and cleared in onStop.
     */
    RadioCacheSyncTask2 trackInfoTask;
    /**
     * When true, the next refreshList may start track 0 and then resets the flag; onCreate sets it
     * to false.
     */
    boolean needsReload;
    
    /**
     * Whether the track-info dialog is up. It is restored in onCreate and, together with
     * pendingItem, makes loadPlaylist get a maximum age of 0.
     */
    boolean showingTrackInfo;

    /**
     * serviceConnection is used for AudioService and fallbackServiceConnection for
     * AudioCacheService; onStart passes them to bindService and onStop to unbindService.
     */
    private ServiceConnection serviceConnection;
    private ServiceConnection fallbackServiceConnection;

    /**
     * Builds the helpers that hold a reference to this activity before any lifecycle callback
     * runs, so onStart can bind with these connections straight away.
     */
    public Radio48611() {
        serviceConnection = new RadioVariantServiceConnection(this);
        fallbackServiceConnection = new RadioVariantCacheServiceConnection(this);
        playbackController = new ProgressTimer(new RadioVariantBlinkRunnable(this));
        progressTicker = new RadioVariantProgressUpdater(this);
    }

    /**
     * Builds the share text for one item. With a non-empty title, any track title, album and
     * artist are added in that order inside parentheses: title "Station", track "Song", artist
     * "Band" gives "Station (Song, Band)". The URI follows after a space when the item allows
     * sharing it. With no title, the URI alone is used and no details are added. The label is
     * finally formatted into listening_to, so a null item still yields that string around an empty
     * label.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label == null || label.length() <= 0) {
                label = item.getUri();
                if (label == null || label.length() <= 0) {
                    label = "";
                }
                else label = item.getUri();
            }
            else {
                String title = item.getTrackTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays bare.
                if (hasTitle || hasAlbum || hasArtist) {
                    String cue = label + " (";
                    if (hasTitle) {
                        cue += title;
                        if (hasAlbum) {
                            cue += ", " + album;
                        }
                        if (hasArtist) {
                            cue += ", " + artist;
                        }
                    }
                    else if (hasAlbum) {
                        cue += album;
                        if (hasArtist) {
                            cue += ", " + artist;
                        }
                    }
                    else {
                        if (hasArtist) {
                            cue += artist;
                        }
                    }
                    cue += ")";
                    label = cue;
                }
                // URI sharing is checked only on the titled branch; the untitled branch already is
                // the URI.
                if (item.shouldShareUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Asks SetRingtoneService to set the item at position as the sound of the given
     * RingtoneManager type. It needs mounted external storage, a playlist, a valid index and a
     * non-live item, and each failed check shows its own toast instead. The service works on its
     * own, and its RINGTONE_SET and ERROR broadcasts are the ones registered in onStart.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Type 1 is RingtoneManager.TYPE_RINGTONE. It is refused only when
                        // hasTelephony reports no phone radio; notification and alarm sounds still
                        // go ahead.
                        if (!hasTelephony() && type == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            serviceIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(serviceIntent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the playlist from Radio48611_playlist.json, passing
     * maxAgeMillis through as MAX_AGE_MILLISECS. onCreate passes 0 when a track-info fetch or
     * dialog is being restored and RESAVE_TIME_MILLISECS otherwise, and onRestart passes
     * RESAVE_TIME_MILLISECS. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR, so the list stays empty until then.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.LOAD",
                null, this, Radio48611_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                "Radio48611_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Points the list at the current playlist. The first call creates the adapter, later calls
     * swap the playlist into it, and then the scroll position saved by savePlaybackPosition is
     * restored from this activity's own preferences (row 0, offset 0 when nothing was saved).
     */
    private void refreshList(ListView list) {
        if (list != null) {
            // A null list adapter is how the first call is detected; playTrack reads items through
            // this adapter, so it must be set before any track is played.
            if (getListAdapter() == null) {
                PlaylistAdapter qadapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48611);
                setListAdapter(qadapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
	          	int listIndex = prefs.getInt("listIndex", 0);
	        	int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Only after a reload was requested: track 0 starts if the service is idle, or if it
            // is active on a different playlist, so playback already on this playlist is left
            // alone. The flag is cleared either way.
            if (needsReload && playlist != null && audioService != null) {
            	boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
            	if (audioService.isIdle()||(audioService.isActive() && !playingThisPlaylist)) {
            		playTrack(0);
            	}
            	needsReload = false;
            }
        }
	}

	/**
	 * Applies the shuffle mode to the shown playlist and to the service's playlist, which may be
	 * separate objects, then persists it under PLAYLIST_MODE in the AudioActivity preferences
	 * file. commit writes synchronously. A null or empty toastText shows nothing, which the
	 * options-menu path uses.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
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
	 * Same pattern for repeat: the service gets the mode directly, the shown playlist gets it too,
	 * and it is persisted under REPEAT_MODE in the same preferences file. The toast is shown only
	 * for non-empty text.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
    	if (audioService != null) {
    	    audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
            playlist.setRepeatMode(mode);
    	}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
            	editor.putString("REPEAT_MODE", mode.name());
            	editor.commit();
        	}
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Creates the shared Toast on first use with empty text, then sets the text and shows it, so a
     * new message replaces one still on screen.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows one of play and pause: pause only when playing is true and the service is on this
     * playlist, play otherwise. Each button is looked up if it is not cached yet, and missing
     * views are skipped.
     */
    private void updatePlayButtons(boolean playing) {
        boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the service maps that URI to.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts the track at position. It moves the playlist cursor, hands this playlist to the
     * service with autoplay off, and sends the service's own play action with TRACK_INDEX. The
     * item is read from the list adapter, so refreshList must have set one. Nothing is sent while
     * the service is not connected.
     */
    void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Clearing the cached title view makes the next updateNowPlaying reload the title from
            // the service for the new track.
            trackTitleView = null;
            // Flag 1 equals BIND_AUTO_CREATE. bindRequested keeps onStart from binding again while
            // this request is pending; when already bound, the display is refreshed at once
            // instead.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, serviceConnection, 1);
            }
            else {
                updateNowPlaying();
            }
        }
	}

    // Hands the new playlist to the service, keeping the service's current track when it plays the same playlist.
    private void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist already matches the shown one, the cursor is left as
                // is. Otherwise the cursor is carried over only if the service is on the same
                // playlist; a different playlist returns before anything is handed over.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it points at the service's current
                    // item; otherwise that item is looked up in the new playlist, first with
                    // indexOf and then by URI. Example: index -1 with current item X found at 5 in
                    // newPlaylist sets the cursor to 5. If X is found by neither lookup, index
                    // stays -1 and the cursor is untouched.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service has a playlist,
                // including the case where it already matched.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist at all, which hands the new one over
            // without reconciling.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Calls start on the timer that wraps the blink runnable and forces the time view visible. The
     * receiver calls it on Preparing, Playing and Stopped. It does nothing until the time view has
     * been looked up.
     */
    private void stopTimeBlinking() {
        if (playbackController != null && currentTimeView != null) {
            playbackController.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls stop on the same timer; used when playback pauses and when a loaded playlist finds the
     * service paused.
     */
    void startTimeBlinking() {
        if (playbackController != null) {
            playbackController.stop();
        }
    }

    /**
     * Zeroes the seek bar and the time text, looking the bar up again after onStop has dropped it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Lets LifecycleTracker see the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Records the first visible row and its pixel offset so refreshList can scroll back. For
     * example, row 12 scrolled 30 px up stores listIndex 12 and listTop -30. It also stores the
     * playlist's player state and cursor, and commits synchronously; it is called from onPause and
     * before a refresh.
     */
    private void savePlaybackPosition() {
        int position = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int y = item == null ? 0 : item.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", y);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected, a playlist is shown and isSameAs reports the
     * service's playlist as this one. It gates all service-driven UI updates.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Looks the view up once and ignores the call when the layout has no such view.
     */
    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String getRingtoneTypeLabel(int type) {
        String typeLabel;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeLabel = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeLabel = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeLabel = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * statusText is updated even when the view is missing, so the text still gets saved and
     * compared.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

	/**
	 * Play, pause and stop are sent as Intents built from the service's own action names and
	 * class, so they do nothing before the service connects.
	 */
	@Override
	public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
    				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				// Play resumes at the playlist cursor, or at index 0 without a playlist.
    				// PLAYER_TYPE 3 is the same value sent when binding in onStart.
    				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
    				serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
    				serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
    				startService(serviceIntent);
    	            Analytics.sendEvent("Radio", "Play", "Radio48611");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
    				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(serviceIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
    				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(serviceIntent);
                }
            }
			else if (id == R.id.prev) {
				// When the service plays this playlist, it does the move itself. Otherwise only
				// the shown cursor moves and the list is redrawn, and no playback starts.
				if (isPlayingThisPlaylist()) {
	                Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	            	startService(serviceIntent);
				}
				else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
				}
				else {
				    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
	                Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	            	startService(serviceIntent);
				}
				else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
				}
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			}
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so a press from it switches
                // to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no
                // playlist it reads as OFF, so the first press selects ONE_TRACK.
                RepeatMode newMode;
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF:
                    newMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    newMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    newMode = RepeatMode.OFF;
                    setRepeatMode(newMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
		}
	}

	/**
	 * Handles context menu choices by group id. The item id carries the adapter position set in
	 * onCreateContextMenu, and listOffset is added to it, the same sum used when the menu was
	 * built. An item id of -1 and unknown groups go to the superclass. Every handled group returns
	 * true, even when its action is refused or skipped.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		if (index != -1) {
		    int groupId = item.getGroupId();
		    int position = listOffset + index;
		    switch (groupId) {
            case 1: {
		        // Ringtone menu item.
		        if (ringtoneAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                result = true;
                break;
            }
            case 2: {
                // Notification Sound menu item.
                if (notificationAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                result = true;
                break;
            }
            case 3: {
                // Alarm menu item.
                if (alarmAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                result = true;
                break;
            }
		    // A missing playlist or item shows a toast and starts nothing; otherwise a plain-text
		    // ACTION_SEND Intent carries the item's label.
		    case 4: {
		        // Share menu item.
		        if (shareAllowed) {
    		        Intent shareIntent = null;
    		    	if (playlist != null) {
    		            AudioItem track = playlist.getItem(position);
    		            if (track != null) {
    		                String shareText = buildTrackLabel(track);
    		                // If the label comes out empty, the action bar title is wrapped in
    		                // listening_to instead.
    		                if (shareText.length() == 0) {
    		                    shareText = getString(R.string.listening_to,
    		                            ActionBarHelper.getTitle(this, themeId));
    		                }
    		                shareIntent = new Intent(Intent.ACTION_SEND);
    		                shareIntent.setType("text/plain");
    		                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    		            }
    		            else {
    		                Toast.makeText(this, R.string.error_could_not_get_selected_item,
    		                        Toast.LENGTH_LONG).show();
    		            }
    		        }
    		        else {
    		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		        }
    		        if (shareIntent != null) {
    		            startActivity(shareIntent);
    		        }
		        }
		        result = true;
		        break;
		    }
			case 6: {
				// TrackInfo menu item.
				if (playlist != null) {
		            AudioItem item2 = playlist.getItem(position);
			        if (item2 != null) {
			            item2.getSource().isLiveStream();
			            // onPrepareDialog for this dialog reads pendingItem to start the fetch, so
			            // it must be set before showDialog.
			            pendingItem = item2;
			            showDialog(DIALOG_GETTING_TRACK_INFO);
			        }
				}
				result = true;
				break;
			}
            case 11: {
                // Play While Downloading menu item.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    // Only downloadable, non-live items qualify. The bound service is called
                    // directly when available, otherwise an Intent starts it with the same URI.
                    // This case passes true both as the third download argument and as the
                    // AUTOPLAY extra, while the Download case passes false for both.
                    if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item2.getUri(), false, true);
                        }
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
                            cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                        Analytics.sendEvent("Radio", "Play", "Radio48611");
                    }
                }
                result = true;
                break;
            }
            case 12: {
                // Download menu item.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item2.getUri(), false, false);
                        }
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
                            cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                result = true;
                break;
            }
            case 13: {
                // Cancel Download menu item.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }
                result = true;
                break;
            }
			case 14: {
				// Play Now menu item.
                playTrack(position);
	            Analytics.sendEvent("Radio", "Play", "Radio48611");
				result = true;
				break;
			}
			case 15: {
				// Play menu item.
	            playTrack(position);
	            Analytics.sendEvent("Radio", "Play", "Radio48611");
				result = true;
				break;
			}
			case 16: {
				// Pause Now menu item.
                boolean playingThisPlaylist = false;
				if (audioService != null && playlist != null) {
					playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
	                if (playingThisPlaylist) {
	                    audioService.refreshPlaylist();
	                    audioService.setAutoPlay(false);
	    				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    				startService(serviceIntent);
	                }
				}
				result = true;
				break;
			}
			case 17: {
                // Stop menu item.
                boolean playingThisPlaylist = false;
				if (audioService != null && playlist != null) {
					playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
	                if (playingThisPlaylist) {
	                    audioService.refreshPlaylist();
	                    audioService.setAutoPlay(false);
	    				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    				startService(serviceIntent);
	                }
				}
				result = true;
				break;
			}
            case 18: {
                // Remove Menu Item.
                if (audioService != null && playlist != null) {
                    boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    boolean changed = false;
                    if (playingThisPlaylist) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        changed = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                    }
                    else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                result = true;
                break;
            }
            case 19: {
                // Delete Download menu item.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(item2.getUri());
                        }
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                result = true;
                break;
            }
            default:
                result = super.onContextItemSelected(item);
            }
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.audio_list);
        
		ViewStub playerStub = (ViewStub)findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own root id rather than taking
			// one from the stub.
			playerStub.setInflatedId(-1);
			View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			}
			else {
			    TextView text = (TextView)playerView.findViewById(R.id.track_title);
			    if (text != null) {
			        // A color string that fails to parse is ignored, and the default text color
			        // stays.
			        try {
			            text.setTextColor(ColorParser.parseColor("#bebebe"));
			        }
			        catch (IllegalArgumentException ex) {}
			    }
			}
		}

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

		Analytics.initTracking(this);

		// Resolved only once per instance, and reused by every later theme call.
		if (themeId == -1) {
		    themeId = ActionBarHelper.getThemeId(this);
		}
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48611_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Tints the frosting layer with a fixed ARGB color drawn over the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }
        boolean retainingPlaylist = false;
    	if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem)state.getParcelable("GettingTrackInfo");
        	// When a fetch was in progress or the dialog was open, loadPlaylist below gets 0
        	// instead of RESAVE_TIME_MILLISECS.
        	retainingPlaylist = pendingItem != null || showingTrackInfo;
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
        	trackInfoYear = state.getString("TrackInfoYear");
        	trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressVisible = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
    	}
        needsReload = false;
        // If the manager is already loading or expanding, no new request is sent. Expandability is
        // recomputed only on a fresh start, since after recreation it came from the bundle. The
        // refresh progress shows only while expanding.
        if (Radio48611_PlaylistManager.isLoadingOrExpanding(this)) {
            if (state == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio48611_track_types,
                        R.array.Radio48611_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio48611_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio48611_track_types,
                    R.array.Radio48611_track_files);
            // Expandable playlists come from the manager, and the list fills when PLAYLIST_LOADED
            // arrives.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = !showingTrackInfo && !retainingPlaylist ? RESAVE_TIME_MILLISECS : 0;
                loadPlaylist(maxAge);
            }
            else {
                // Otherwise the playlist is built at once from the resource arrays, with the
                // current shuffle mode and repeat off, and shown.
                playlist = new PlaylistBuilder(this).setName("Radio48611/radio_playlist_311032_315366_48611").setTracks(this,
                        R.array.Radio48611_track_files,
                        R.array.Radio48611_track_titles,
                        R.array.Radio48611_track_descriptions,
                        R.array.Radio48611_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(list);
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
		    AudioItem item = playlist.getItem(position);
		    if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		    }
		    else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
	        if (shareAllowed) {
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == 0) {
            dialog = DialogFactory.createDialog(this);
        }
        else if (id == DIALOG_TRACK_INFO) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioDismissListener(this))
                    .setOnCancelListener(new RadioCancelListener2(this)).create();
            dialog = alert;
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new RadioCancelTaskListener(this));
        }
        else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.a("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.a(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48611");
        }
        super.onListItemClick(list, view, position, id);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent serviceIntent;
        switch (item.getItemId()) {
        	case R.id.stop: {
        	    if (audioService != null) {
        	        serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        	        startService(serviceIntent);
        	    }
                handled = true;
        		break;
        	}
        	case R.id.refresh: {
        		// The list position is saved first so refreshList can scroll back after the
        		// expanded playlist replaces the old one.
        		savePlaybackPosition();
        		expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48611");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
        		break;
        	}
        	case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
        		break;
        	}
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
			    	handled = true;
			    }
			    break;
			}
			case R.id.repeat_mode_single: {
			    if (playlist != null) {
			    	setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
			    }
				break;
			}
			case R.id.repeat_mode_all: {
			    if (playlist != null) {
			        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
			    }
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
				    AudioService audioService = this.audioService;
                }
			    // Shows the no-current-track toast and marks the item handled.
			    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			    handled = true;
				break;
			}
			default:
				break;
        }
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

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
        if (id == DIALOG_TRACK_INFO) {
        	// Each detail has a heading, a divider and a text view, and all three are hidden
        	// together when the value is empty so no blank section remains. An empty title shows
        	// track_has_no_title instead.
        	if (showingTrackInfo && trackInfoView != null) {
        		TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            	View labelView;
            	TextView textView2;
            	if (textView != null) {
                	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                		textView.setText(trackInfoTitle);
                	}
                	else {
                		textView.setText(getString(R.string.track_has_no_title));
                	}
                }
                labelView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoAlbum);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView2 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoYear);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView2 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoShoutcast);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView2 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoDescription);
                        textView2.setVisibility(View.VISIBLE);
                        // Posted so RadioScrollRunnable runs after the dialog has laid out the new
                        // text.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new RadioScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
        	}
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks the metadata task by source: live streams use RemoteInfoTask on the URI,
            // bundled assets use AssetInfoTask on a file descriptor, and anything else uses
            // StreamInfoTask on the URI. The task is kept in infoLoadTask so onDestroy can cancel
            // it.
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                if (item.getSource().isLiveStream()) {
                    pendingItem = item;
                    RemoteInfoTask remoteTask = new RemoteInfoTask(new RadioVariantTrackInfoListener(this, item));
                    infoLoadTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                }
                else {
                    pendingItem = item;
                    final AudioItem pending = item;
                    RadioMetadataResultHandler listener = new RadioMetadataResultHandler(this, pending);
                    boolean isAssetFile = item.isAsset();
                    if (isAssetFile) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        infoLoadTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            // The asset name is prefixed with the playlist folder when there is
                            // one: folder "radio" and URI "a.mp3" open "radio/a.mp3".
                            String path = playlist != null ? playlist.getFolder() : null;
                            if (path != null && !"".equals(path)) {
                                fileName = path + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new RadioNoMetadataTask(this, pending));
                            }
                        }
                    }
                    else {
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        infoLoadTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                // With no pending item, an error toast is posted and the failure is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new RadioTrackInfoErrorToast(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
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
            PlaylistStatus status = Radio48611_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(RESAVE_TIME_MILLISECS);
            }
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it to the list.
		listState = state.getParcelable("listState");
	}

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

    @Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
    	if (pendingItem != null) {
    		state.putParcelable("GettingTrackInfo", pendingItem);
    	}
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
    		// The scroll offset is captured only while the dialog is open; otherwise no
    		// TrackInfoScrollY is written.
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		state.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
    	}
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
    	state.putString("TrackInfoYear", trackInfoYear);
    	state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressVisible);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
	}

	@Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this,  AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), fallbackServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
        Analytics.activityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio48611_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
    	    trackInfoTask.cancel(true);
    	    trackInfoTask = null;
    	}
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(fallbackServiceConnection);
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
     * Builds the ACTION_SEND text. With a current track in the service, its now-playing text,
     * unless it equals no_track, is wrapped in listening_to, and the URI is appended when
     * shareable. Without one, the shown playlist's current item goes through buildTrackLabel. If
     * the text is still empty, the action bar title is used.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && 
                    !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += track.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.SAVE", null, this, Radio48611_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48611_playlist.json");
        // The playlist goes through the manager's static setter before the SAVE Intent is sent,
        // since the Intent carries only the file name.
        Radio48611_PlaylistManager.setPlaylist(playlist);
        startService(serviceIntent);
    }
    
    /**
     * If the refresh item exists, its action view becomes the indeterminate progress layout;
     * otherwise progressVisible records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else {
            progressVisible = true;
        }
    }
    
    /**
     * Restores the normal refresh item and drops any pending request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }
    
    /**
     * Refreshes title, time and buttons from the service only when it plays this playlist. The
     * title is rewritten only while trackTitleView is null; after that, broadcasts keep it
     * current. A position of -1 shows 0:00. While playing, progressTicker is posted one second
     * ahead on the time view.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
                else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            }
            else {
                setCurrentTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and to save it to the
     * JSON file afterwards. A named playlist built without tracks, with the current shuffle mode
     * and repeat off, is handed over through the static setter. PLAYLIST_EXPANDED or ERROR comes
     * back to PlaylistManagerReceiver, and the progress stays until then.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48611_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setName("Radio48611/radio_playlist_311032_315366_48611").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio48611_PlaylistManager.setPlaylist(playlist);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48611_track_files);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48611_track_titles);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48611_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48611_track_types);
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48611_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshProgress();
        }
        else {
            // The builder returned no playlist, so the list is just refreshed with what is shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the shown playlist's mode, then the service's, and SEQUENTIAL when neither is
     * available.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is done with cache broadcasts here.
        }
    }

    /**
     * Reacts to service broadcasts only while the service plays this playlist, so events for
     * another playlist leave this screen untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be the exact name of a PlayerState constant;
                    // Enum.valueOf throws on any other value, including null.
                    switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopTimeBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayButtons(false);
                        stopTimeBlinking();
                        // Stopped clears the title unless it already shows the no_track string.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayButtons(true);
                        stopTimeBlinking();
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        startTimeBlinking();
                        break;
                    default:
                        break;
                    }
                    // Rows are redrawn after every state change so they can show the new state.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                    // Without a seek bar, only the time text follows the position.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                }
                else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track string. Non-empty text is blanked when the
                    // service is stopped and the title is not no_track, so a stopped player shows
                    // no track name.
                    if (text != null && text.length() != 0) {
                        if (audioService != null && audioService.getState() == PlayerState.Stopped && statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    else {
                        text = getString(R.string.no_track);
                    }
                    setTrackTitle(text);
                }
                else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Applies manager results. LOADED and EXPANDED replace the shown playlist with the manager's,
     * reset repeat to OFF, keep the current shuffle mode, reconcile with the service and refresh
     * the list, and LOADED also saves the playlist back. NOT_LOADED falls back to expanding. ERROR
     * hides the progress only for ERROR_EXPANDING, and SAVED is ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean syncService = true;
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: false when there is no service, or when
                // the service has a playlist that is not the old shown one (&& binds tighter than
                // ||). Only when true is the new playlist also pushed to the service directly.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    syncService = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before replacement, so the old playlist's shuffle mode carries over to the
                // loaded one.
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist loaded = Radio48611_PlaylistManager.getPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncWithService(playlist);
                    refreshList(getListView());
                    savePlaylist();
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
                    updateNowPlaying();
                    // A paused service gets the blinking time display restored for the new
                    // playlist.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == PlayerState.Paused) {
                        startTimeBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same decision as for LOADED, taken before the shown playlist is replaced.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    syncService = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist loaded = Radio48611_PlaylistManager.getPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncWithService(playlist);
                    refreshList(getListView());
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
                }
                // The progress is hidden whether or not the manager delivered a playlist.
                hideRefreshProgress();
            }
            else if (!"com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app311032.Radio48611.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Enum.valueOf throws on a status string that names no PlaylistStatus
                    // constant.
                    switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
