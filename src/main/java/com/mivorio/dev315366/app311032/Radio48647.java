/*
 * A list screen for one radio playlist, with play, pause, stop, previous, next, shuffle and repeat
 * controls. onCreate builds the views and then either builds the playlist from resource arrays or
 * asks Radio48647_PlaylistManager to load or expand it; results come back as broadcasts to the
 * playlist receiver. onStart binds AudioService and AudioCacheService and registers three
 * receivers, and onStop saves, unbinds and unregisters, so broadcasts reach the screen only
 * between those calls. Commands go to the service as intents built from its action getters, and
 * state broadcasts flow back through updatePlayPauseButtons, setTrackTitle and setTimeText.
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

public class Radio48647 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Used as the playlist name both when the playlist is built from resources and for the empty
     * shell passed to an expansion.
     */
    private static final String PLAYLIST_PATH = "Radio48647/radio_playlist_311032_315366_48647";
    /**
     * The file name sent with every LOAD, EXPAND and SAVE request to the playlist manager.
     */
    private static final String PLAYLIST_FILENAME = "Radio48647_playlist.json";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, which fits in an int. It is widened to long
     * when passed as the load request's maximum age.
     */
    private static final int PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    private static final String THEME_TAG = "list";
    /**
     * Parsed as the track title's text colour in onCreate; if parsing fails the layout's colour
     * stays.
     */
    private static final String DIRECT_SEEKING_COLOR = "#bebebe";

    /**
     * onCreateDialog and onPrepareDialog also handle ids 0 and 2 as plain literals: 0 for
     * DialogFactory's dialog and 2 for the track info box.
     */
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Shared preferences file holding the playlist and repeat mode enum names. It is separate from
     * the activity-private getPreferences() store used for list position.
     */
    private static final String PREF_FILENAME = "com.mivorio.dev315366.app311032.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    private static final String SHARE_HISTORY_FILENAME = "share_history.xml";

    private static final int INVALID_THEME_ID = -1;

    /**
     * Keys into the instance-state Bundle, written by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String TRACK_INFO_STATE_KEY = "ShowingTrackInfo";
    private static final String ACTION_BAR_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Context menu group ids. onCreateContextMenu adds items in groups 1, 2, 3, 4 and 6, and each
     * item's id carries the row position; onContextItemSelected dispatches on the group.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_PLAY_NOW = 11;
    private static final int MENU_GROUP_CACHE_ADD = 12;
    private static final int MENU_GROUP_CACHE_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_NOW = 14;
    private static final int MENU_GROUP_PLAY_NOW_ASSOCIATE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_POSITION = 18;
    private static final int MENU_GROUP_CACHE_DELETE = 19;

    private static boolean firstLaunch = true;
    /**
     * Static, so all instances of the activity share one helper for the action bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Resolved once in onCreate from ActionBarHelper; createShareIntent also uses it to get the
     * fallback title.
     */
    int themeId = INVALID_THEME_ID;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created lazily and reused, so a new message replaces the text of the one already showing.
     */
    private Toast toast = null;
    /**
     * serviceBound decides whether onStop unbinds. bindRequested stops onStart and playTrackAt
     * from calling bindService again while a bind is pending, and both flags are cleared in onStop
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * The three sound flags gate both adding the context menu entries and acting on them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    /**
     * shareEnabled gates the row Share entry; shareMenuEnabled keeps the share item in the options
     * menu, which is removed while it is false.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the thread that created it; used to
     * report track info failures.
     */
    private final Handler handler = new Handler();

    private Radio48647$AudioServiceReceiver audioServiceReceiver;

    private Radio48647$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    private ServiceConnection serviceConnection = new Radio48647AudioServiceConnection(this);

    AudioService audioService;

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    CacheSyncTask3 loadTask;

    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new Radio48647AudioCacheServiceConnection(this);

    /**
     * Inflated by onCreateDialog for dialog 2, then filled by onPrepareDialog; onSaveInstanceState
     * reads its scroll view.
     */
    private View trackInfoView;
    /**
     * Track info values and scroll offset survive recreation through the saved Bundle and fill
     * dialog 2.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved as "GettingTrackInfo" and cleared when an
     * asset cannot be opened or the activity is destroyed.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask2 trackInfoTask;

    /**
     * True when the resource arrays describe a playlist that must be expanded by the playlist
     * manager instead of built directly.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshListAdapter may start track 0 once a playlist and service are both present;
     * onCreate sets it false.
     */
    boolean needsSync;

    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * ListView state taken in onSaveInstanceState, brought back in onRestoreInstanceState, applied
     * once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * A refresh spinner may be asked for before the options menu exists. startProgressWhenReady
     * records that request so onCreateOptionsMenu can show the spinner once refreshMenuItem is
     * set.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * Added to each row position to get a playlist index; with offset 0, row 3 maps to playlist
     * index 3.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader pendingLoader;
    private Radio48647$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * View caches looked up lazily by findViewById. onStop and playTrackAt null some of them so
     * the next lookup finds the current view.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even if the view is missing. It is saved across
     * recreation and compared against the no_track string by the receiver.
     */
    String statusText;

    /**
     * Ticker started and stopped by startProgressTicker and stopProgressTicker.
     */
    ProgressTimer uiTicker = new ProgressTimer(new ProgressTickListener(this));

    /**
     * Posted one second ahead by updateNowPlayingUi while the service is playing.
     */
    Runnable progressRunnable = new Radio48647ProgressUpdateRunnable(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Constant feature switches read by the receivers: no seek bar, elapsed time shown,
     * now-playing text shown, no audio cache. defaultRepeatMode sets OFF on every loaded or
     * expanded playlist.
     */
    static boolean usesSeekBar() {
        return false;
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * True only with a bound cache service, a non-empty URI, and a file that already exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands a freshly loaded playlist to the service, keeping the track it is currently on.
    void syncPlaylistWithService(Playlist newPlaylist) {
        // A null service or playlist makes this a no-op, so nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            // With no playlist in the service there is no position to carry over; the new playlist
            // is simply installed below.
            if (current != null) {
                Playlist.checkState();
                // When the service's playlist does not match the activity's playlist field, it
                // must be the same list as newPlaylist. Otherwise the method returns without
                // giving the service anything.
                if (!current.matches(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept unless it is -1 or points at a different item
                    // than the one playing. In that case the playing item is looked up in the new
                    // list, first with indexOf and then by URI. For example, an item at index 2
                    // before a reload that sits at index 5 afterwards gives 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state onto the new list whenever the service already
                // had a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The ticker only starts once timeCurrentView has been found, which happens lazily in
     * setTimeText; before that, this call does nothing.
     */
    void startProgressTicker() {
        if (uiTicker != null && timeCurrentView != null) {
            uiTicker.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then shows position zero on both the bar
     * and the time text.
     */
    void resetProgress() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    void stopProgressTicker() {
        if (uiTicker != null) {
            uiTicker.stop();
        }
    }

    /**
     * Builds the "listening to" text for one item. For example, title "Song" with artist "A" and
     * album "B" gives "Song (A, B)". With shouldShareUri() the URI follows after a space. A null item
     * or empty fields still yield the wrapped R.string.listening_to text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
    		nowPlaying = item.getTitle();
    		if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
    			boolean hasArtist = (artist != null && artist.length() > 0);
    			boolean hasAlbum = (album != null && album.length() > 0);
    			boolean hasYear = (year != null && year.length() > 0);
                // Parts join with ", " inside one pair of brackets. For example, no artist with
                // album "B" and year "1999" gives "Song (B, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                	nowPlaying += ")";
                }
                if (item.shouldShareUri()) {
                	if (nowPlaying.length() > 0) {
                		nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
    		} else {
                // With no title, the URI stands alone and shouldShareUri() is not consulted.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
    		}
    	}
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * then the ringtone rule. Only when all pass does it start SetRingtoneService with the item,
     * folder and type. Each failed check shows a long toast instead.
     */
    private void setAsSound(int listIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audio = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
                if (audio != null) {
                    if (audio.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyDisabled() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audio);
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
     * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the latter
     * makes the receiver call expandPlaylist. A max age of 0 is passed from onCreate when track
     * info is being restored.
     */
    private void loadPlaylist(long updateIntervalMillis) {
    	Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.action.LOAD", null, this, Radio48647_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", updateIntervalMillis);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter, and later calls only swap its playlist. The cast
     * assumes any existing adapter is a PlaylistAdapter. A null ListView skips everything,
     * needsSync handling included.
     */
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48647);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position saved by saveListState, defaulting to row 0 at offset
            // 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Playback restarts at track 0 when the service is idle, or when it is paused on
            // another playlist.
            if (needsSync && playlist != null && audioService != null) {
                // isSameAs compares this playlist with the one the service holds; a paused service
                // holding the same list is left alone.
                boolean stillPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !stillPlaying)) {
                    playTrackAt(0);
                }
                // Cleared only when playlist and service were both present, so an earlier call
                // leaves the request pending.
                needsSync = false;
            }
        }
    }

    /**
     * The activity's playlist and the service's playlist may be different objects, so both get the
     * mode. The enum name is stored in the shared preferences file, and the toast only shows for a
     * non-empty message.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        if (audioService != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
            	currentPlaylist.setPlaylistMode(playlistMode);
            }
        }
        SharedPreferences prefs = this.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The service's setRepeatMode is called directly rather than through its playlist, and the
     * mode is also stored by enum name in the shared preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Empty or null text is ignored, so callers may pass null to stay silent.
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
     * The pause button shows only when playing was requested and the service holds this screen's
     * playlist; play always shows in every other case. The two buttons always have opposite
     * visibility.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
    	isPlaying = isPlaying && isPlayingPlaylist();
    	if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null) {
    		if (isPlaying) {
        		playButton.setVisibility(View.GONE);
    		} else {
        		playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null) {
    		if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
    		} else {
        		pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * Also the point where timeCurrentView is first looked up, which startProgressTicker depends
     * on.
     */
    void setTimeText(String text) {
    	if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Moves the playlist cursor, then reads the row's item from the list adapter, so an adapter
     * must already be set. With a service present, it installs the playlist, turns autoplay off
     * and starts the play action with TRACK_INDEX. It binds if not yet bound, otherwise refreshes
     * the now-playing display.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audio = (AudioItem)getListAdapter().getItem(index);
        if (audio != null) {
            if (audioService != null) {
            	audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
            	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            	intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
	            startService(intent);
                // Forces updateNowPlayingUi to set the new track's title, since it only does so
                // while this cache is null.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept even when no title view
     * exists yet.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
           	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundName;
    }

    /**
     * Builds an empty playlist shell carrying name, load mode, current shuffle mode and owner, and
     * hands it to the manager's static slot. The EXPAND request, started after that, points at the
     * track resource arrays and asks for a save afterwards. The result arrives as
     * PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48647_PlaylistManager.class);
    	Playlist temp = new PlaylistBuilder(this).setName(PLAYLIST_PATH)
    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    			.setPlaylistMode(getPlaylistMode())
    			.setRepeatMode(RepeatMode.OFF)
    			.setOwner(getClass().getName()).build();
    	if (temp != null) {
    		Radio48647_PlaylistManager.setCurrentPlaylist(temp);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48647_track_files);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48647_track_titles);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48647_track_descriptions);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48647_track_types);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
    	} else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
    	}
    }

    /**
     * Fallback order: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists.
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
     * Saves the first visible row and its top offset in pixels. For example, row 7 scrolled up by
     * 40 px gives index 7 and top -40, which setSelectionFromTop later reproduces. Player state
     * and current track are stored when a playlist exists.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * True only with a service and a playlist, where the playlist is the same list the service
     * holds.
     */
    final boolean isPlayingPlaylist() {
    	return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Starts from true and stays true when no TelephonyManager is returned; otherwise it is true
     * exactly when the phone type is anything other than PHONE_TYPE_NONE.
     */
    private boolean isTelephonyDisabled() {
        boolean isDisabled = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
        if (tm != null) {
        	isDisabled = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isDisabled;
    }

    /**
     * Text priority: the service's now-playing text (unless it is the no_track string), with the
     * item URI appended when shouldShareUri allows. Next comes the playlist's current item through
     * buildNowPlayingText, and last the action bar title. For example, service text "Song" with a
     * shareable URI u gives the listening_to text for "Song", a space, then u.
     */
    private Intent createShareIntent() {
    	String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
        	String title = audioService.getNowPlayingText();
        	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        		listeningTo = getString(R.string.listening_to, title);
        	}
        	AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
            	if (listeningTo.length() > 0) {
            		listeningTo += " ";
                }
            	listeningTo += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	listeningTo = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0) {
        	listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    /**
     * Without the refresh item yet, the request is kept in startProgressWhenReady for
     * onCreateOptionsMenu.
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
     * Always clears the pending request too, so a later menu creation will not show a stale
     * spinner.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
		startProgressWhenReady = false;
    }

    /**
     * Acts only when the service holds this screen's playlist. The title is set only if the view
     * cache is empty, which onStop and playTrackAt arrange. A position of -1 shows "0:00". While
     * playing, the progress runnable is posted for one second later.
     */
    final void updateNowPlayingUi() {
    	if (audioService != null && isPlayingPlaylist()) {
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
		    		if (timeCurrentView != null) {
		    			timeCurrentView.postDelayed(progressRunnable, 1000);
		    		}
	    		}
    		} else {
    			setTimeText("0:00");
    		}
    		updatePlayPauseButtons(audioService.isPlaying());
    	}
    }

    final void savePlaylist() {
        // Tell PlaylistManager to save the playlist.
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.action.SAVE", null, this, Radio48647_PlaylistManager.class);
        // The static setCurrentPlaylist must run before startService so the manager finds this
        // playlist when the SAVE action arrives; the PLAYLIST_SAVED answer is received but not
        // acted on.
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio48647_PlaylistManager.setCurrentPlaylist(playlist);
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
     * Transport buttons send intents to the service's own class. Previous and next move only the
     * local cursor when the service is on another playlist, and then redraw the list so the
     * highlight follows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                	audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                	// With no playlist the play request starts from index 0.
                	intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                	intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
    	            startService(intent);
    	            Analytics.sendEvent("Radio", "Play", "Radio48647");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
    	            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
    	            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
            	if (isPlayingPlaylist()) {
            		startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            	} else {
	                if (playlist != null) {
	                    playlist.previous();
	                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                } else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
            	}
            } else if (id == R.id.next) {
            	if (isPlayingPlaylist()) {
            		startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            	} else {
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
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle always returns such a
                // mode to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it is
                // treated as OFF, so the next mode is ONE_TRACK.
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids are row positions as set in onCreateContextMenu, and listOffset turns them into
     * playlist indices. An id of -1, or a group not listed, is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            handled = true;
            index += listOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_GROUP_SHARE:
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            // The share text is built for the long-pressed row, not for the track
                            // currently playing.
                            AudioItem audio = playlist.getItem(index);
                            if (audio != null) {
                                String title = buildNowPlayingText(audio);
                                if (title.length() == 0) {
                                	title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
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
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            audio.getSource().isLiveStream();
                            // Only the item is recorded here; onPrepareDialog for the progress
                            // dialog picks it up and starts the fetch.
                            pendingTrackInfoItem = audio;
                            showDialog(Radio48647.DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case MENU_GROUP_CACHE_PLAY_NOW:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);
                        // Only downloadable items that are not live streams are cached. A bound
                        // cache service is called directly with autoplay on; otherwise the
                        // DOWNLOAD intent starts the service with AUTOPLAY true.
                        if (audio != null && audio.isDownloadable() && !audio.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audio.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio48647");
                        }
                    }
                    break;
                case MENU_GROUP_CACHE_ADD:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);
                        if (audio != null && audio.isDownloadable() && !audio.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audio.getUri());
                                cacheIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_CACHE_CANCEL_DOWNLOAD:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audio = playlist.getItem(index);
                            if (audio != null) {
                                audioCacheService.cancelDownload(audio.getUri());
                            }
                        }
                    }
                    break;
                case MENU_GROUP_PLAY_NOW:
                    playTrackAt(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48647");
                    break;
                case MENU_GROUP_PLAY_NOW_ASSOCIATE:
                    playTrackAt(index);
                    Analytics.sendEvent("Radio", "Play", "Radio48647");
                    break;
                case MENU_GROUP_PAUSE: {
                    boolean canPause = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause and stop apply only when the row is the current index of the
                            // playlist the service is playing; any other row does nothing.
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                canPause = true;
                            }
                        }
                    }
                    if (canPause) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
    		            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case MENU_GROUP_STOP: {
                    boolean canStop = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                canStop = true;
                            }
                        }
                    }
                    if (canStop) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case MENU_GROUP_RESET_POSITION: {
                    boolean didReset = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            // For the playing track the service position is reset and any cached
                            // progress cleared. For any other row only the cached progress is
                            // cleared, which needs the cache service. The list is redrawn only if
                            // something was reset.
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(index), 0);
                                }
                                didReset = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                didReset = true;
                            }
                        }
                    }
                    if (didReset) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case MENU_GROUP_CACHE_DELETE: {
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audio.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audio.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the controls into the stub, wires the buttons, applies the theme, and restores
     * saved dialog and status state. It then produces the playlist directly, requests it from the
     * manager, or defers to a load or expansion already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
	    	stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
			    stub.setVisibility(View.GONE);
			} else {
		        TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
		        if (trackTitle != null) {
		        	try {
		        		// The catch leaves the layout's colour in place if the string cannot be
		        		// parsed.
		        		trackTitle.setTextColor(ColorParser.parseColor(DIRECT_SEEKING_COLOR));
		        	} catch (IllegalArgumentException e) {
		        	}
		        }
			}
		}

    	if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}
    	if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
    	if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
    	if (stopButton != null) {
    		stopButton.setOnClickListener(this);
    	}

        Analytics.initTracking(this);

	    if (themeId == INVALID_THEME_ID) {
	        themeId = ActionBarHelper.getThemeId(this);
	    }
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	        ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, THEME_TAG));
	        ActionBarHelper.applyTheme(this, actionBar, themeId);
	    }

    	final ListView lv = getListView();
    	registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio48647_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // A semi-transparent dark grey, alpha 0x7F, laid over the background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean showedTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(Radio48647.TRACK_INFO_STATE_KEY);
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // The dialog counts as shown before recreation if its fetch was pending or it was
            // open.
            showedTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(Radio48647.STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(Radio48647.ACTION_BAR_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(Radio48647.NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(Radio48647.PLAYLIST_EXPANDABLE_KEY);
        }

        needsSync = false;

        // When the manager is idle, an expandable playlist is requested with a one-day max age, or
        // 0 when track info is being restored. Otherwise the playlist is built from the resource
        // arrays at once.
        if (!Radio48647_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio48647_track_types, R.array.Radio48647_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload immediately when the track info dialog is being restored.
            	loadPlaylist(!showingTrackInfo && !showedTrackInfo ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_PATH)
                        .setTracks(this, R.array.Radio48647_track_files, R.array.Radio48647_track_titles,
                                R.array.Radio48647_track_descriptions, R.array.Radio48647_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(lv);
            }
        } else {
        	// While the manager is already busy, its result will reach the receiver. A fresh start
        	// only needs to work out whether the playlist is expandable, and a running expansion
        	// only needs its spinner shown.
        	if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio48647_track_types, R.array.Radio48647_track_files);
        	}
    		if (Radio48647_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
        	}
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        ServiceHelper.init(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid index. Each uses info.position without the offset as its
     * id, because onContextItemSelected adds listOffset itself. The ringtone entry also requires
     * isTelephonyDisabled() to return true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audio = playlist.getItem(index);
                if (audio != null) {
                    menu.setHeaderTitle(audio.getTitle());
                    menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled) {
                    if (isTelephonyDisabled()) {
                        menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationSoundEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
  	}

    /**
     * Id 0 comes from DialogFactory, 3 is the cancellable spinner shown while track info loads,
     * and 2 is the track info box built around trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio48647TrackInfoProgressCancelListener(this));
                break;
            }
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio48647TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio48647TrackInfoCancelListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * The refresh item is kept only when needRefreshAction is set; keeping it also shows any
     * spinner requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                actionProvider.a(SHARE_HISTORY_FILENAME);
                actionProvider.a(createShareIntent());
            }
        } else {
            // Without shareMenuEnabled the share item is removed instead of configured.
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
     * Cancels the running track info task and drops item, service and background drawable
     * references.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
     * Negative indices are ignored; any other row starts playback of that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
            Analytics.sendEvent("Radio", "Play", "Radio48647");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items left unhandled go to ActionBarHelper, and if it declines, to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh:
                // The scroll position is saved first so refreshListAdapter can restore it once the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48647");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Persists the list scroll position and player state each time the screen pauses.
     */
    @Override
    protected void onPause() {
    	LifecycleTracker.onPause(this);
    	super.onPause();

        saveListState();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled only while showingTrackInfo is set. Each empty field hides its heading,
     * line and text together, and an empty title shows track_has_no_title instead. Dialog 3 picks
     * a fetch task by item kind and records it in trackInfoTask.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        TextView tv = null;
        ScrollView sv = null;
        switch (dialogId) {
            case 2:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (tv != null) {
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                tv.setText(trackInfoTitle);
                            } else {
                                tv.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (sv != null) {
                                    // Posting defers the runnable until after the current layout
                                    // pass, when the scroll view can be positioned.
                                    sv.post(new Radio48647TrackInfoScrollRunnable(this, sv));
                                }
                            }
                        } else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Live streams are queried remotely by URI, assets through a file descriptor,
                    // and everything else as a stream by URI.
                    if (item.getSource().isLiveStream()) {
                        pendingTrackInfoItem = item;
                        Radio48647RemoteTrackInfoListener listener = new Radio48647RemoteTrackInfoListener(this, item);
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        pendingTrackInfoItem = item;
                        LocalTrackInfoListener listener = new LocalTrackInfoListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String uri = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // A non-empty playlist folder prefixes the asset path; for
                                // example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(uri);
                                task.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new AssetInfoErrorRunnable(this, item));
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // No pending item means nothing to query, so an error runnable is posted and
                    // the failure is reported to Analytics.
                    if (handler != null) {
                        handler.post(new Radio48647TrackInfoErrorRunnable(this));
                    }
                    Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's stored status decides the next step: EXPANDED
     * re-runs the expansion, SAVED reloads with a one-day max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48647_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
            	loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the ListView state saved before recreation exactly once.
     */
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the dialog only while it is showing; otherwise the last
     * stored trackInfoScrollY is not re-saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean(TRACK_INFO_STATE_KEY, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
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
        outState.putBoolean(ACTION_BAR_PROGRESS_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * The audio service is bound at most once per start cycle with the START action and
     * PLAYER_TYPE 3, and the cache service whenever it is not yet bound. Each receiver is
     * registered only while its field is null, which onStop restores. updateNowPlayingUi does
     * nothing until the service is present.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48647$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48647$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48647$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlayingUi();
        Analytics.activityStart(this, "Radio");
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding. Unbinding
     * and unregistering mirror onStart, and the cached title and seek bar views are dropped so
     * they are looked up again. The refresh spinner and its pending request are cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio48647_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        this.hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
