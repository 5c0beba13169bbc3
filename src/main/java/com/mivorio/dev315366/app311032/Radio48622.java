/*
 * Runs a list screen for one fixed radio playlist: it obtains the playlist through the playlist
 * manager service, shows it in a ListView and drives the bound playback service by sending
 * start-service intents with the service's own action strings. Three broadcast receivers feed
 * results back into its package-private fields, so playback state, titles and the playlist itself
 * change asynchronously. Services are bound and receivers registered in onStart, and all of it is
 * released in onStop, where an expandable playlist is also saved. Row context menus set ringtones
 * through a separate service, share a track, fetch track info in background tasks and manage the
 * audio cache service's downloads. Scroll position and playlist state persist in the activity's
 * preferences, and transient UI state persists in the saved-instance Bundle.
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
import android.widget.ListAdapter;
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
 * Extends the ActionBarSherlock list activity so the playlist is the screen's list. As the click
 * listener it receives the play, pause and stop buttons wired in onCreate, and onClick also
 * handles the previous, next, shuffle and repeat view ids.
 */
public class Radio48622 extends SherlockListActivity
        implements View.OnClickListener {
    
    /**
     * Inflated in onCreateDialog for dialog 2, filled in onPrepareDialog and read for its scroll
     * offset in onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Playlist shown in the list and handed to the playback service. It is null until onCreate
     * builds it or PlaylistManagerReceiver installs a loaded or expanded one, so most methods test
     * it first.
     */
    Playlist playlist;
    /**
     * When true, the next updateListAdapter call with a bound service starts track 0 if the
     * service is idle or busy with another playlist, then clears the flag. onCreate resets it to
     * false.
     */
    boolean needsRefresh;
    /**
     * True when the resource track list can be expanded by the playlist manager. It selects the
     * load-or-expand path in onCreate, the reload in onRestart and the save in onStop, and it
     * survives recreation through the Bundle.
     */
    private boolean playlistExpandable;
    CacheSyncTask7 loadTask;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * ListView scroll state from onSaveInstanceState, restored by onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;

    private static boolean debugMode = true;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    TextView elapsedTimeView;
    SeekBar seekBar;
    String statusText;
    /**
     * The options menu's refresh item, kept only while needRefreshAction is true;
     * showProgressIndicator and hideProgressIndicator swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable and is kept in the Bundle.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the options menu exists, so that onCreateOptionsMenu
     * can show the spinner once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate replaces it with ActionBarHelper's theme id, which the
     * action bar styling and the share fallback title then use.
     */
    int accentColor = -1;
    
    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * A single toast, created on first use by showToast and reused afterwards.
     */
    private Toast toast = null;
    /**
     * Display rotation recorded once in onCreate.
     */
    private int rotation = -1;
    /**
     * serviceBound and serviceStarting together prevent a second bind. onStart binds the playback
     * service only when both are false, playTrack sets serviceStarting before binding, and onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Each receiver is created and registered in onStart only when its field is null, and
     * unregistered and nulled in onStop, so registrations stay paired.
     */
    private Radio48622$AudioServiceReceiver audioServiceReceiver;
    private Radio48622$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio48622$SetRingtoneReceiver ringtoneReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * Playback service reached through playbackConnection; it is null while unbound and is set to
     * null in onDestroy.
     */
    AudioService audioService;
    /**
     * When this field is set, context-menu cache actions call the service directly; otherwise they
     * send start-service intents to it.
     */
    AudioCacheService audioCacheService;
    /**
     * Tracks the binding to the cache service: onStart binds while it is false, and onStop unbinds
     * only when it is true, then clears it.
     */
    boolean active;
    boolean blinkVisible = false;
    /**
     * Added to each ListView position to get a playlist index in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * True while the track-info dialog is meant to be on screen. It is saved in the Bundle and
     * gates the dialog's text filling and scroll capture.
     */
    boolean showingTrackInfo;

    /**
     * Blinks the elapsed time while playback is paused.
     */
    ProgressTimer positionTicker = new ProgressTimer(new BlinkRunnable6(this));
    /**
     * Update the track position
     */
    Runnable positionUpdater = new ProgressUpdateRunnable6(this);

    /**
     * The track-info strings are persisted through onSaveInstanceState, read back in onCreate and
     * shown by onPrepareDialog for dialog 2.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. The context menu sets it, dialog 3's preparation
     * reads it, and the Bundle keeps it while it is non-null.
     */
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    /**
     * Running metadata task started from onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Created with the activity, so the error and toast runnables posted from onPrepareDialog run
     * on the thread that created it.
     */
    final private Handler handler = new Handler();
    PlaylistLoader pendingLoad;

    /**
     * Builds share text for one item. The title comes first, followed by the non-empty values
     * among album, artist and year in parentheses, then the URI when shouldShareUri is true. With
     * no title the URI alone is used, and a null item gives an empty label. The label is always
     * wrapped by the listening_to string.
     */
    private final String getTrackLabel(AudioItem audioItem) {
        String label = "";
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean includeAlbum = album != null && album.length() > 0;
                boolean includeArtist = artist != null && artist.length() > 0;
                boolean includeYear = year != null && year.length() > 0;
                // For title Song, an empty album, artist Band and year 1999 this gives Song (Band,
                // 1999); with only a year it gives Song (1999).
                if (includeAlbum || includeArtist || includeYear) {
                    label += " (";
                    if (includeAlbum) {
                        label += album;
                        if (includeArtist) label += ", " + artist;
                        if (includeYear) label += ", " + year;
                    } else if (includeArtist) {
                        label += artist;
                        if (includeYear) label += ", " + year;
                    } else if (includeYear) label += year;
                    label += ")";
                }
                // The URI is appended only in the titled case, because the untitled branch already
                // uses the URI as the whole label.
                if (audioItem.shouldShareUri()) {
                    if (label.length() > 0) label += " ";
                    label += audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    label = audioItem.getUri(); 
                } else {
                    label = "";
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Asks SetRingtoneService to install the playlist item at position as a ringtone, notification
     * or alarm sound. type must be one of RingtoneManager's three types, since getTypeName throws
     * for any other value. Each failed check shows a long toast and starts nothing, and the
     * service's outcome comes back through the ringtone receiver.
     */
    private void setAsSound(int position, int type) {
        final String state = Environment.getExternalStorageState();
        // External storage has to be mounted before anything else is checked.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem playlistItem = null;
            // An invalid position leaves playlistItem null and falls through to the
            // could-not-get-item toast.
            if (playlist.isValidIndex(position)) {
                playlistItem = playlist.getItem(position);
            }
            if (playlistItem != null) {
                if (playlistItem.getSource().isLiveStream()) {
                    String toastMessage = getString(R.string.unable_to_set_live_stream, getTypeName(type));
                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                } else if (!hasPhoneTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", playlistItem);
                    intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the saved playlist file from the playlist manager, passing maxAgeMillis as the age
     * limit. The answer arrives as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.LOAD", null, this, Radio48622_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48622_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Creates the PlaylistAdapter on the first call and otherwise points the existing adapter at
     * the current playlist, then restores the scroll position that saveListState stored. Nothing
     * happens when listView is null.
     */
    final void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48622);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop come from the activity's own preferences, written by
                // saveListState, and default to the top row with no offset.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // With needsRefresh set and the service idle, track 0 starts. If the service is active
            // on a different playlist, track 0 of this one replaces it. If the service already
            // plays this playlist, nothing starts. The flag is cleared in every case.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist, which may be
     * different objects, then stores the mode's name under PLAYLIST_MODE. A null or empty message
     * shows no toast, which is how the options-menu items call it.
     */
    private void setPlaylistMode(final PlaylistMode newMode, final String message) {        
        // Update the shuffle mode
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                audioServicePlaylist.setPlaylistMode(newMode);
            }
        }
        // commit writes the preference synchronously before the method returns.
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same flow as setPlaylistMode for repeat mode, except that the service takes the
     * mode through its own setRepeatMode rather than through its playlist. The name is stored
     * under REPEAT_MODE.
     */
    private void setRepeatMode(final RepeatMode newMode, final String message) {
        // Update the repeat mode
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Reuses one Toast, so repeated shuffle or repeat toggles replace the visible text instead of
     * queuing several toasts. Empty or null messages are ignored.
     */
    private void showToast(final String message) {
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
     * Shows pause and hides play while playback is active, and the reverse otherwise. The flag is
     * forced to false unless the service is playing this playlist, so playback of another playlist
     * leaves the play button visible. Each button is looked up lazily and skipped when the layout
     * lacks it.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();
        // Update play button
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        // Update pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * Returns whether the given track has been downloaded to the audio cache.
     */
    boolean isCached(String uri) {
        // False without a bound cache service or with an empty URI; otherwise true only when a
        // file exists at the cache service's path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Starts playback of trackIndex. It moves the playlist's pointer, reads the item from the list
     * adapter, hands the playlist to the service and sends the play action with TRACK_INDEX. The
     * list adapter must already be set, because the item is read from it. Nothing is sent when the
     * item or the service is null.
     */
    void playTrack(final int trackIndex) {
        // Update the playlist's current track.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Update the player
        ListAdapter adapter = getListAdapter();
        AudioItem track = null;
        track = (AudioItem)adapter.getItem(trackIndex);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // updateNowPlaying writes the title only when trackTitleView is null, so dropping the
            // cached view makes the next update show the new track's title.
            trackTitleView = null; // force a title refresh
            // When unbound, the same intent is used to bind, and serviceStarting stops onStart
            // from binding again meanwhile; when bound, the display is refreshed at once.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
    /**
     * Writes the time label, finding the view once and skipping the write when the layout has
     * none.
     */
    void setElapsedTime(final String time) {
        if (elapsedTimeView == null) {
            elapsedTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setText(time);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private final String getTypeName(int type) {
        String typeName;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
    /**
     * statusText is updated even when the view is missing, because the receivers compare it with
     * the no-track string and onSaveInstanceState persists it.
     */
    void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource track arrays through the playlist manager. A
     * descriptor carrying this screen's playlist name, playlist mode and owner is placed in the
     * manager's static slot. The EXPAND intent then carries the resource ids and asks the manager
     * to save afterwards. The spinner stays up until PlaylistManagerReceiver sees
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48622_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistBuilder(this).setName("Radio48622/radio_playlist_311032_315366_48622")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            Radio48622_PlaylistManager.setPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48622_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48622_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48622_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48622_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48622_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode newMode = null;
        if (newMode == null) {
            if (playlist != null) {
                newMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                newMode = audioService.getPlaylistMode();
            } else {
                newMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return newMode;
    }

    /**
     * Stores the first visible row and its pixel offset for updateListAdapter, plus the playlist's
     * player state and current index. With row 5 first visible and scrolled 20 px above the top,
     * getTop gives -20, so listIndex 5 and listTop -20 are stored, and setSelectionFromTop(5, -20)
     * later restores the same view.
     */
    private void saveListState() {
        final ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        final View topView = listView.getChildAt(0);
        // An empty list has no child view, so the offset defaults to 0.
        int listTop = topView == null? 0 : topView.getTop();
        // Save the list state
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Save playlist state
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The central gate for UI updates: it is true only when the service is connected, this screen
     * has a playlist, and the service's playlist isSameAs it.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Returns true when no TelephonyManager is available, so only a reported PHONE_TYPE_NONE
     * counts as a device without phone service.
     */
    private boolean hasPhoneTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;        
    }

    /**
     * Chooses share text in order. First comes the service's now-playing text wrapped in
     * listening_to, plus the item URI when allowed. Failing that, it uses the label of the
     * playlist's current item when one is selected, and finally listening_to with the action bar
     * title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackLabel = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (trackLabel != null && trackLabel.length() > 0 && !trackLabel.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackLabel);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += audioItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                shareText = getTrackLabel(audioItem);
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the refresh item present, its action view becomes the indeterminate progress layout.
     * Otherwise the request is remembered in startProgressWhenReady, which onCreateOptionsMenu
     * honours and the Bundle preserves.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears both the visible spinner and any pending spinner request.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the title, elapsed time and buttons from the service, but only while it plays this
     * playlist. A position of -1 shows 0:00, and while playing, positionUpdater is posted on the
     * time label to run one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            // Update the track title
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the view hasn't been looked up yet, a state that
                // playTrack and onStop force by nulling the view.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // update the elapsed time
                final int position = audioService.getPosition();
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }
                // Update the position at regular intervals
                if (audioService.isPlaying() && elapsedTimeView != null) {
                    elapsedTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setElapsedTime("0:00");
            }
            // Update play/pause buttons
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is passed through the manager's static slot, then the SAVE action writes it to
     * the same file name that loadPlaylist reads; the PLAYLIST_SAVED reply changes nothing.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.action.SAVE", null, this, Radio48622_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48622_playlist.json");
        Radio48622_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle tracker is told before the superclass handles the back press.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle button onClicks
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist first so that the TRACK_INDEX below
                    // refers to it; with no playlist, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // Sends the same PLAYER_TYPE value that onStart uses when binding.
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio48622");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When this playlist isn't playing, previous and next only change the highlighted
                // track, and nothing starts playing.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Toggle repeat mode
                final RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        int itemId = item.getItemId();
        if (itemId != -1) {
            int listIndex = itemId + listOffset;
            switch (item.getGroupId()) {
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification sound
                if (notificationEnabled) {
                    setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm sound
                if (alarmEnabled) {
                    setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareEnabled) {
                    Intent intent = null;
                    String shareText = "";
                    if (playlist != null) {
                        // A null item shows the could-not-get-item toast, and no share sheet
                        // opens.
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            shareText = getTrackLabel(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
            case 6: // Get Track Info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        // The item is stored before dialog 3, the progress dialog, is shown,
                        // because preparing that dialog reads trackInfoItem to start the metadata
                        // task.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    // Group 11 downloads a downloadable, non-live item with autoplay on. It calls
                    // the bound cache service directly or, when that service is unbound, starts it
                    // with a DOWNLOAD intent. Group 12 below does the same with autoplay off.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.sendEvent("Radio", "Play", "Radio48622");
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both start the selected track through playTrack.
                playTrack(listIndex);
                Analytics.sendEvent("Radio", "Play", "Radio48622");
                break;
            case 15:
                playTrack(listIndex);
                Analytics.sendEvent("Radio", "Play", "Radio48622");
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean thisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    // Groups 16 and 17 pause or stop only when the selected row is the current
                    // track of the playlist the service is playing; other rows are ignored.
                    boolean trackIsCurrent = thisPlaylist && playlist.isCurrentIndex(listIndex);
                    if (trackIsCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean thisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    boolean trackIsCurrent = thisPlaylist && playlist.isCurrentIndex(listIndex);
                    if (trackIsCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // Group 18 resets progress. For the current track of the playing playlist it also
                // resets the service's position. For any track, it zeroes the cache service's
                // stored progress for that URI when the service is bound. Rows redraw only when
                // something was reset.
                boolean update = false;
                if (audioService != null && playlist != null) {
                    boolean thisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    boolean trackIsCurrent = thisPlaylist && playlist.isCurrentIndex(listIndex);
                    if (trackIsCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                        }
                        update = true;
                    } else if (audioCacheService != null){
                        audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                        update = true;
                    }
                }
                if (update) {    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    // Group 19 removes the item from the audio cache, either directly or through a
                    // DELETE intent when the cache service isn't bound.
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflate the audio controls
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the root id from their own layout.
            stub.setInflatedId(-1);
            View musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView textView = (TextView)musicControls.findViewById(R.id.track_title);
                if (textView != null) {
                    // A colour string that the parser rejects leaves the default text colour in
                    // place.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default text color
                    }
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
        // Initialize Analytics tracking
        Analytics.initTracking(this);
        if (accentColor == -1) {
            accentColor = ActionBarHelper.getThemeId(this);
        }
        // Theme action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, accentColor);
        }
        // Set up list
        final ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
        // Set background image and frosting
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48622_background_image);
        }
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        // Set up the playlist
        boolean gotTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A track-info fetch in progress or a visible track-info dialog counts as having track
            // info to restore.
            gotTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The last title is redisplayed at once, before any service broadcast arrives.
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // If the manager is still loading or expanding from an earlier launch, no new request is
        // sent; the pending result reaches PlaylistManagerReceiver once onStart registers it.
        final boolean loadingOrExpanding = Radio48622_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48622_track_types, R.array.Radio48622_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load saved playlist if there is one
                // otherwise expand the files
                long maxAgeMillis;
                // With track info to restore, the load is requested with an age of 0; otherwise
                // the age is 86400000 ms, which is 24 hours.
                if (showingTrackInfo || gotTrackInfo) {
                    maxAgeMillis = 0;
                } else {
                    maxAgeMillis = 86400000L;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, with no round-trip through the manager.
                playlist = new PlaylistBuilder(this).setName("Radio48622/radio_playlist_311032_315366_48622").setTracks(this, R.array.Radio48622_track_files, R.array.Radio48622_track_titles,
                        R.array.Radio48622_track_descriptions, R.array.Radio48622_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // The playlist is still loading from a previous launch
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48622_track_types, R.array.Radio48622_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner, or queues it until the menu exists.
            if (Radio48622_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // Let the hardware volume controls control the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
        // Remember the display rotation
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the list view is the only view registered for context menus in
        // onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int listIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            boolean canSetRingtone = ringtoneEnabled && hasPhoneTelephony();
            if (canSetRingtone) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                // Track Info
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its child views.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                    .setOnCancelListener(new DialogCancelListener3(this))
                    .create();
                break;
            case 3:
                // Progress indicator
                ProgressDialog progressDialog;
                dialog = progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoCancelListener3(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
    
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                final Intent shareIntent = createShareIntent();
                shareActionProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Called to tell the Activity that it won't be needed again
     */
    @Override
    protected void onDestroy() {
        // Cancels a running track-info task and drops the references to the item, the service and
        // the background image's drawables.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        // Stop tasks
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int listIndex, final long id) {
        int index = listIndex + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48622");
        }
        super.onListItemClick(l, v, listIndex, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            } break;
            case R.id.refresh: {
                // The scroll position is saved before expanding so that updateListAdapter can put
                // the reloaded list back where it was.
                saveListState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48622");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
            } break;
            case R.id.share: {
                final Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
            } break;
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
            } break;
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            } break;
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            } break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            } break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            } break;
            case R.id.goto_current_track: {
                // This entry only reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            } break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Save list and playlist state
        saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) { // Track Info
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing or empty title shows the no-title string instead of hiding the
                    // row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View horizontalLine = null;
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                horizontalLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, shoutcast and description sections follow one rule: a
                // non-empty value shows its heading, divider and text, and an empty or null value
                // hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null) labelView.setVisibility(View.VISIBLE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) labelView.setVisibility(View.GONE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                
                labelView = trackInfoView.findViewById(R.id.album_heading);
                horizontalLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null) labelView.setVisibility(View.VISIBLE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) labelView.setVisibility(View.GONE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                
                labelView = trackInfoView.findViewById(R.id.year_heading);
                horizontalLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null) labelView.setVisibility(View.VISIBLE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) labelView.setVisibility(View.GONE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                horizontalLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null) labelView.setVisibility(View.VISIBLE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) labelView.setVisibility(View.GONE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                
                labelView = trackInfoView.findViewById(R.id.description_heading);
                horizontalLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null) labelView.setVisibility(View.VISIBLE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting to the scroll view runs the runnable after the current
                            // layout pass, once the description text is in place.
                            scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (labelView != null) labelView.setVisibility(View.GONE);
                    if (horizontalLine != null) horizontalLine.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) { // Progress indicator
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams fetch their metadata remotely, using the item's URI.
                if (audioItem.getSource().isLiveStream()) {
                    trackInfoItem = audioItem;
                    TrackInfoMetadataListenerAlt metadataListener = new TrackInfoMetadataListenerAlt(this, audioItem);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataListener);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { audioItem.getUri() });
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback5 metadataListener = new TrackInfoCallback5(this, audioItem);
                    // Bundled assets are opened from the app's assets, and the file descriptor is
                    // handed to the task.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(metadataListener);
                        trackInfoTask = assetInfoTask;
                        try {
                            // Open the file and pass it to the task
                            String filename = audioItem.getUri();
                            String playlistDir = playlist != null ? playlist.getFolder() : null;
                            String filePath;
                            // A non-empty playlist folder prefixes the asset name; for folder
                            // music and URI song.mp3 the path becomes music/song.mp3.
                            if (playlistDir != null && !"".equals(playlistDir)) {
                                filePath = playlistDir + "/" + filename;
                            } else {
                                filePath = filename;
                            }
                            assetInfoTask.execute(getAssets().openFd(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable7(this, audioItem));
                            }
                        }
                    } else {
                        // Any other non-live item is read from its URI by StreamInfoTask.
                        StreamInfoTask streamInfoTask = new StreamInfoTask(metadataListener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else {
                // With no item to inspect, a toast runnable is posted and the failure is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new TrackInfoToastRunnable2(this));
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

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            // Expand or reload the playlist
            PlaylistStatus status = Radio48622_PlaylistManager.readStatus(this);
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
        // Held until onResume, which restores the list from it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and then cleared, so later resumes don't scroll the list back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining the instance; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Save track info state
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll is captured only while the dialog is showing; otherwise no
                // TrackInfoScrollY is written.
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

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), accentColor);
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            // Connect to the audio playing service
            final Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!active) {
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio48622$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio48622$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48622.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio48622$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
        Analytics.activityStart(this, "Radio");
    }
    /**
     * Clean up resources
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio48622_PlaylistManager.isSavingOrExpanding(this)) {
            // Save the playlist
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (active) {
            unbindService(playlistConnection);
            active = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Forgetting the cached title view and seek bar makes the next updates look them up again,
        // which also lets updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    /**
     * Kept as fields because unbindService must receive the same ServiceConnection object that
     * bindService was given.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection4(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection10(this);

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity
    }
}
