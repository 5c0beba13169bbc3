/*
 * Runs a radio-style playlist screen: a list of tracks with play, pause, stop, previous, next,
 * shuffle and repeat controls that sends each playback request to a bound AudioService and mirrors
 * that service's state back into the views. The playlist is built straight from resource arrays
 * or, when those arrays make it expandable, obtained from Radio48621_PlaylistManager, which loads,
 * expands and saves it in the background and reports each outcome by broadcast. onStart binds the
 * audio and cache services and registers three receivers, and onStop unbinds and unregisters each
 * of them again, so service and manager broadcasts only reach the screen between those two calls.
 * Track details for one item are fetched by a task that starts when the progress dialog is
 * prepared, then filled into a separate details dialog. Those details, the list scroll state, the
 * status text and the refresh spinner flags go into the saved-state bundle and are read back in
 * onCreate.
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

public class Radio48621 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Connection passed to bindService in onStart and playItem and to unbindService in onStop; its
     * callback class receives this activity as its only constructor argument.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection6(Radio48621.this);
    /**
     * Connection for AudioCacheService, bound in onStart while cacheBound is false and unbound in
     * onStop while it is true.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection9(Radio48621.this);
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean enabled = true;
    /**
     * -1 means no theme has been chosen yet; onCreate replaces it with ActionBarHelper.getThemeId,
     * and the value then drives action-bar styling and the fallback title used in share text.
     */
    int theme = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    Playlist playlist;
    AudioService audioService;
    /**
     * serviceBound and binding together guard bindService: onStart binds only when neither is set,
     * playItem binds only when serviceBound is false, and onStop clears both after unbinding so
     * the next onStart binds again.
     */
    boolean serviceBound = false;
    private boolean binding = false;
    private boolean showRingtoneMenu = false;
    private boolean showNotificationMenu = false;
    private boolean showAlarmMenu = false;
    private boolean showShareMenu = true;
    private boolean showShareAction = false;
    /**
     * Context menu group ids. Each group selects a branch in onContextItemSelected, and the item
     * id inside the group carries the list row; the alarm group 3 becomes sound type 4 when passed
     * to setSound.
     */
    private final static int MENU_CONTEXT_RINGTONE = 1;
    private final static int MENU_CONTEXT_NOTIFICATION = 2;
    private final static int MENU_CONTEXT_ALARM = 3;
    private final static int MENU_CONTEXT_SHARE = 4;
    private final static int MENU_CONTEXT_TRACK_INFO = 6;
    private View trackInfoView;
    boolean blinkVisible = false;
    /**
     * Handler on the main thread, used by onPrepareDialog to post the track info error runnables
     * so they run after dialog preparation has returned.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * The trackInfo strings are read by onPrepareDialog to fill the details dialog;
     * trackInfoScrollY keeps the description's scroll offset. All of them are written in
     * onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    PlaylistLoader playlistLoader;
    /**
     * Item whose details are requested. It is set before the progress dialog is shown and saved
     * under "GettingTrackInfo"; when that key comes back in onCreate, the playlist is loaded with
     * a max age of 0 instead of one day.
     */
    AudioItem trackInfoItem;
    String statusText;
    /**
     * Lookup task for the details dialog, kept so onDestroy can cancel it with interruption.
     */
    TrackInfoTask2 trackInfoTask;
    boolean showingTrackInfo;
    private boolean playlistExpandable;
    /**
     * When true, updateList starts track 0 once both the playlist and the service exist, and then
     * clears the flag; onCreate sets it to false.
     */
    boolean autoSelectPending;
    private boolean retainingConfig;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState and held until
     * onResume applies it once and clears it.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshing runs before the options menu exists; onCreateOptionsMenu then shows
     * the spinner as soon as it has found the refresh item. The flag is also saved across
     * recreation.
     */
    private boolean showProgressOnReady;
    /**
     * Whether the options menu keeps its refresh item. onCreate derives it from
     * playlistExpandable, and onCreateOptionsMenu removes the item when it is false.
     */
    private boolean needRefreshAction;
    private Radio48621.AudioServiceReceiver audioReceiver;
    private Radio48621.SetRingtoneReceiver ringtoneReceiver;
    private Radio48621.PlaylistManagerReceiver playlistReceiver;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    boolean cacheBound;
    AudioCacheService audioCacheService;
    /**
     * Added to a list row position to get a playlist index in onListItemClick, onCreateContextMenu
     * and onContextItemSelected; with an offset of 0, row 3 is playlist item 3.
     */
    private int positionOffset;
    CacheStateRefreshTaskAlt cacheRefreshTask;
    /**
     * Dialog ids for showDialog. The track info menu entry opens DIALOG_TRACK_INFO_PROGRESS (3),
     * and preparing that dialog is what starts the lookup.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Builds share text for one item: the title followed by a bracketed list of album, artist and
     * year, keeping only the non-empty parts in that order and joining them with ", ". For title
     * "Song", album "Live", an empty artist and year "1999", the text is "Song (Live, 1999)". If
     * the item asks for its URI to be shared, the URI is added after a space. Without a title the
     * URI alone is used, or "" when there is no URI, and a null item also gives "". The result is
     * always passed through the listening_to format resource.
     */
    private String nowPlayingText(AudioItem item) {
        String artistText = "";
        if(item != null) {
            artistText = item.getTitle();
            if(artistText != null && artistText.length() > 0) {
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;
                String album = item.getAlbum();
                if(album != null && album.length() > 0) {
                    hasAlbum = true;
                }

                String artist = item.getArtist();
                if(artist != null && artist.length() > 0) {
                    hasArtist = true;
                }

                String year = item.getYear();
                if(year != null && year.length() > 0) {
                    hasYear = true;
                }

                if(hasAlbum || hasArtist || hasYear) {
                    artistText = artistText + " (";
                    if(hasAlbum) {
                        artistText = artistText + album;
                        if(hasArtist) {
                            artistText = artistText + ", " + artist;
                        }

                        if(hasYear) {
                            artistText = artistText + ", " + year;
                        }
                    } else if(hasArtist) {
                        artistText = artistText + artist;
                        if(hasYear) {
                            artistText = artistText + ", " + year;
                        }
                    } else if(hasYear) {
                        artistText = artistText + year;
                    }

                    artistText = artistText + ")";
                }

                if(item.shouldShareUri()) {
                    if(artistText.length() > 0) {
                        artistText = artistText + " ";
                    }

                    artistText = artistText + item.getUri();
                }
            } else {
                String address = item.getUri();
                if(address != null && address.length() > 0) {
                    artistText = item.getUri();
                } else {
                    artistText = "";
                }
            }
        }

        return this.getString(R.string.listening_to, artistText);
    }

    /**
     * Asks SetRingtoneService to install a playlist item as a ringtone (1), notification sound (2)
     * or alarm sound (4), passing the item, the playlist folder and the type as extras. The checks
     * run in order, and the first one that fails shows a long toast instead: external storage must
     * be mounted, a playlist must exist, the position must be a valid index, the item must not be
     * a live stream, and a ringtone needs a device with telephony.
     */
    private void setSound(int position, int soundType) {
        String state = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED, the state in which shared storage
        // can be read and written.
        if(!"mounted".equals(state)) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
        } else {
            if(this.playlist != null) {
                AudioItem item = null;
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if(item != null) {
                    if(item.getSource().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
                    } else if(!this.hasPhone() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Creates the progress timer around a BlinkIndicatorRunnable and the playback progress
     * runnable, both holding this activity. refreshPlayState posts progressRunnable while playback
     * runs, and the receivers start and stop progressTimer as the player state changes.
     */
    public Radio48621() {
        this.progressTimer = new ProgressTimer(new BlinkIndicatorRunnable(this));
        this.progressRunnable = new PlaybackProgressRunnable(this);
    }

    /**
     * Starts the playlist manager's LOAD action on the shared JSON file with maxAge passed as
     * MAX_AGE_MILLISECS; onCreate passes 86400000 (one day) or 0, and onRestart passes one day.
     * The result comes back as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.action.LOAD", null, this, Radio48621_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48621_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Binds this.playlist to the list, creating the PlaylistAdapter on the first call and swapping
     * the playlist into the existing adapter on later calls. It then restores the scroll position
     * that savePosition wrote to the activity preferences, defaulting to row 0 at offset 0. A
     * pending auto-select starts track 0 when the service is idle, or when it is active on another
     * playlist. A null listView does nothing.
     */
    private void updateList(ListView listView) {
        if(listView != null) {
            boolean playingThis = false;
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio48621));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(0);
            if(prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Scrolls getListView() rather than the listView argument; every caller in this
                // class passes getListView(), so both are the same view.
                this.getListView().setSelectionFromTop(index, top);
            }

            if(this.autoSelectPending && this.playlist != null && this.audioService != null) {
                playingThis = this.playlist.matches(this.audioService.getPlaylist());
                if(this.audioService.isIdle()) {
                    this.playItem(0);
                } else if(this.audioService.isActive() && !playingThis) {
                    this.playItem(0);
                }

                // The pending flag is cleared only when playlist and service both exist, so an
                // auto-select requested before the service connects is kept for a later call.
                this.autoSelectPending = false;
            }

        }
    }

    // Carries the service's current track and player state over to a newly loaded playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // If the service's playlist matches this.playlist, which the receivers have already
        // replaced with newPlaylist before calling, only the player state is copied. Otherwise
        // newPlaylist must be the same playlist as the service's, or the method returns without
        // touching the service. The index comes from the service playlist when it still points at
        // the service's current item; if not, the current item is searched in newPlaylist, first
        // as an item and then by URI. For example, with the service index at -1 and the item at
        // position 4 of newPlaylist, index 4 is chosen.
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.checkState();
                if(!servicePlaylist.matches(this.playlist)) {
                    if(!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int newIndex = servicePlaylist.getCurrentIndex();
                    if(newIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if(newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves newPlaylist's own current index as
                    // it was.
                    if(newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }

                newPlaylist.setPlayerState(this.audioService.getState());
            }

            // This line is also reached when the service has no playlist at all, so the service
            // then simply adopts newPlaylist without an index or state copy.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI; each missing piece yields false.
     */
    boolean isCachedFile(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Applies a shuffle mode to the activity playlist and to whatever playlist the service holds,
     * which may be another one, then stores the mode's name under PLAYLIST_MODE in the
     * AudioActivity preferences. commit writes synchronously on the calling thread. A null or
     * empty message skips the toast, which is how the options menu calls it.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = null;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences sharedPrefs = this.getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", 0);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showMessage(message);
        }

    }

    /**
     * Same pattern for repeat mode, except that the mode goes to the service itself rather than to
     * its playlist; it is then set on the activity playlist and stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences sharedPrefs = this.getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", 0);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showMessage(message);
        }

    }

    /**
     * Reuses one Toast, made on first use, and only replaces its text, so tapping the shuffle or
     * repeat box several times updates the visible toast instead of queuing one per tap.
     */
    private void showMessage(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Shows pause and hides play only when playing is true and the service holds this screen's
     * playlist; every other case shows play and hides pause. Visibility 0 and 8 are View.VISIBLE
     * and View.GONE. Buttons are looked up on first use and a missing one is skipped.
     */
    private void updatePlayPause(boolean playing) {
        boolean showStop = playing && this.isPlayingPlaylist();
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showStop) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showStop) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }

    }

    /**
     * Starts a track by index: moves the playlist cursor, hands the playlist to the service and
     * sends the play action with TRACK_INDEX. The item is read through getListAdapter(), so
     * updateList must already have set the adapter, and nothing is sent when the item or service
     * is null. If the service isn't bound yet, the same intent is used to bind it; otherwise the
     * controls are refreshed at once.
     */
    void playItem(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            this.startService(intent);
            // refreshPlayState writes the title only while trackTitleView is null, so clearing it
            // here makes the next refresh show the new track's title.
            this.trackTitleView = null;
            if(!this.serviceBound) {
                this.binding = true;
                this.bindService(intent, this.audioConnection, 1);
            } else {
                this.refreshPlayState();
            }
        }

    }

    /**
     * Writes the elapsed-time label, finding the view on first use; callers pass text from
     * TimeFormatter or the literal "0:00".
     */
    void setTimeText(String text) {
        if(this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }

    }

    /**
     * Maps the sound type codes 1, 2 and 4 that setSound receives to display names for its error
     * toasts; any other code throws IllegalArgumentException, and the three sound branches of the
     * context menu only pass these three.
     */
    private String getSoundTypeName(int soundType) {
        switch(soundType) {
            case 1:
                return this.getString(R.string.ringtone);
            case 2:
                return this.getString(R.string.notification_sound);
            case 4:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * Stores the text in statusText before showing it, so onSaveInstanceState can keep it and
     * onCreate can show it again; the Stopped and now-playing branches of AudioServiceReceiver
     * also compare against statusText.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    /**
     * Rebuilds the playlist from resources in the background. A fresh named playlist with the
     * current shuffle mode and repeat off is put in the manager's static slot, then the EXPAND
     * action is started with the ids of the four track resource arrays and a request to save the
     * result to the JSON file. The refresh spinner stays up until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status hides it. If the builder returns null, a toast appears and the list
     * is redrawn from the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio48621_PlaylistManager.class);
        Playlist pl = (new PlaylistBuilder(this)).setName("Radio48621/radio_playlist_311032_315366_48621").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if(pl != null) {
            Radio48621_PlaylistManager.setPlaylist(pl);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48621_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48621_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48621_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48621_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48621_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }

    }

    /**
     * Takes the shuffle mode from the activity playlist first, then from the service, and falls
     * back to SEQUENTIAL when neither exists, as on a first onCreate.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if(playlistMode == null) {
            if(this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and the pixel top of its view so updateList can pass the same
     * pair to setSelectionFromTop; with row 5 first and scrolled 12 px past the top, the pair is 5
     * and -12. An empty list stores top 0. When a playlist exists, its player state name and
     * current index are stored too.
     */
    private void savePosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null?0:v.getTop();
        SharedPreferences prefs = this.getPreferences(0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True when the service is bound and its playlist matches this screen's playlist; the controls
     * and receivers use it to decide whether service commands and broadcasts apply to this list.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * having a phone. The result gates both the ringtone menu entry and the ringtone check in
     * setSound.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null) {
            return true;
        } else {
            int type = tm.getPhoneType();
            return type != 0;
        }
    }

    /**
     * Builds a plain-text SEND intent whose text comes from the first source that exists: the
     * service's now-playing text, skipped when it is the no_track placeholder, plus the current
     * item's URI when that item should be shared; otherwise the activity playlist's current item
     * through nowPlayingText; otherwise listening_to with the screen title from ActionBarHelper.
     */
    private Intent createShareIntent() {
        String text = "";
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, title);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if(item != null && item.shouldShareUri()) {
                if(text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.nowPlayingText(this.playlist.getCurrentItem());
        }

        if(text.length() == 0) {
            text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.theme));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", text);
        return shareIntent;
    }

    /**
     * Replaces the refresh menu item with an indeterminate progress view. Until
     * onCreateOptionsMenu has found that item, the request is remembered in showProgressOnReady
     * instead.
     */
    private void showRefreshing() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.showProgressOnReady = false;
        } else {
            this.showProgressOnReady = true;
        }

    }

    /**
     * Puts back the plain refresh item and drops any deferred request, so a spinner that was never
     * shown won't appear when the menu is built later.
     */
    final void hideRefreshing() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.showProgressOnReady = false;
    }

    /**
     * Updates the controls only while the service plays this playlist. Elapsed time comes from the
     * service position and shows "0:00" when the position is -1 or no track is set. While playing,
     * progressRunnable is posted on the time view to run after 1000 ms, provided that view has
     * already been found.
     */
    final void refreshPlayState() {
        if(this.audioService != null && this.isPlayingPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                if(position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }

                if(this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPause(this.audioService.isPlaying());
        }

    }

    /**
     * Puts the current playlist in the manager's static slot and starts the SAVE action on the
     * JSON file. onStop calls it unless the manager is already saving or expanding, and the
     * loaded-playlist branch of PlaylistManagerReceiver calls it after each load.
     */
    final void requestSave() {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.action.SAVE", null, this, Radio48621_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48621_playlist.json");
        Radio48621_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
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
     * Routes taps on the control bar and the shuffle and repeat indicators; play, pause and stop
     * do nothing until the service is bound.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            // Play hands the whole playlist to the service and starts from the current index, or
            // from 0 without a playlist, with PLAYER_TYPE 3, the same type onStart binds with.
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio48621");
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled here, so the tap switches it
                // to SEQUENTIAL.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current
                // mode from the playlist and treating a missing playlist as OFF.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * The item id is the raw list row that onCreateContextMenu stored; adding positionOffset turns
     * it into a playlist index, and the group id selects the action. Group 3 passes sound type 4
     * for alarms. An id of -1 and unknown groups go to the superclass, and every handled group
     * returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        if(position != -1) {
            position = position + this.positionOffset;
            switch(item.getGroupId()) {
                case 1:
                    if(this.showRingtoneMenu) {
                        this.setSound(position, 1);
                    }
                    break;
                case 2:
                    if(this.showNotificationMenu) {
                        this.setSound(position, 2);
                    }
                    break;
                case 3:
                    if(this.showAlarmMenu) {
                        this.setSound(position, 4);
                    }
                    break;
                case 4:
                    if(this.showShareMenu) {
                        Intent intent = null;
                        if(this.playlist != null) {
                            // Share builds a SEND intent from the chosen row through
                            // nowPlayingText rather than from the current track, so any entry can
                            // be shared.
                            AudioItem selectedItem = this.playlist.getItem(position);
                            if(selectedItem != null) {
                                String text = this.nowPlayingText(selectedItem);
                                if(text.length() == 0) {
                                    text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.theme));
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            this.trackInfoItem = selectedItem;
                            // trackInfoItem is stored before showDialog because preparing the
                            // progress dialog reads it to start the lookup.
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        // Groups 11 and 12 download a downloadable, non-live item, either through
                        // the bound cache service or by starting it with a DOWNLOAD intent. The
                        // intent form sets AUTOPLAY true for 11 and false for 12, matching the
                        // last argument of the direct call; only 11 logs a play event.
                        if(selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }

                            Analytics.sendEvent("Radio", "Play", "Radio48621");
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem != null) {
                            this.audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playItem(position);
                    Analytics.sendEvent("Radio", "Play", "Radio48621");
                    break;
                case 15:
                    this.playItem(position);
                    Analytics.sendEvent("Radio", "Play", "Radio48621");
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service is playing; for any other row the entry does nothing.
                    if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    // Group 18 rewinds a row. For the service's current row it resets the playback
                    // position and, when the cache service is bound, its saved progress; for other
                    // rows only the saved progress is zeroed, and only while the cache service is
                    // bound. The adapter redraws when either happened.
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }

                            changed = true;
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            changed = true;
                        }

                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Group 19 deletes the cached copy of the row's URI, directly or through a
                    // DELETE intent to the cache service.
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen and decides where the playlist comes from; the services are bound and the
     * receivers registered later in onStart, so nothing here can reach audioService.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The control bar is a ViewStub replaced by the radio controls layout; setInflatedId(-1)
        // leaves the inflated root with View.NO_ID. When inflation returns nothing, the stub is
        // hidden.
        final ViewStub bar = (ViewStub)this.findViewById(R.id.music_controls);
        if(bar != null) {
            bar.setLayoutResource(R.layout.radio_controls);
            bar.setInflatedId(-1);
            View stubBar = bar.inflate();
            if(stubBar == null) {
                bar.setVisibility(8);
            } else {
                TextView textView = (TextView)stubBar.findViewById(R.id.track_title);
                if(textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // The default text color stays if the color can't be parsed.
                    }
                }
            }
        }

        // The three buttons are looked up here and also found on demand in updatePlayPause, which
        // is why those methods check for null first.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        Analytics.initTracking(this);
        // theme is resolved only while still -1, before the action bar styling below reads it.
        if(this.theme == -1) {
            this.theme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.theme);
        }

        ListView listView = this.getListView();
        // Registering the list is what routes long presses to onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio48621_background_image);
        }

        View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        // Restores the track info fields, status text and spinner flags that onSaveInstanceState
        // wrote. A restored trackInfoItem marks that a lookup was in progress, which changes the
        // playlist load below.
        boolean requestImmediateServiceInit = false;
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.trackInfoItem != null) {
                requestImmediateServiceInit = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.autoSelectPending = false;
        // When the manager isn't already busy, an expandable playlist is loaded from the JSON
        // file, accepting a saved copy up to one day old, or with a max age of 0 when track info
        // is being restored. A playlist that isn't expandable is built directly from the four
        // resource arrays and shown at once.
        if(!Radio48621_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio48621_track_types, R.array.Radio48621_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                boolean restoringTrackInfo = this.showingTrackInfo || requestImmediateServiceInit;
                long wait = restoringTrackInfo?0L:86400000L;
                this.loadPlaylist(wait);
            } else {
                this.playlist = (new PlaylistBuilder(this)).setName("Radio48621/radio_playlist_311032_315366_48621").setTracks(this, R.array.Radio48621_track_files, R.array.Radio48621_track_titles, R.array.Radio48621_track_descriptions, R.array.Radio48621_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            // While the manager is busy, the expandable flag is recomputed only on a fresh start,
            // since a restored bundle already carried it, and the spinner is shown if an expand is
            // running.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio48621_track_types, R.array.Radio48621_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Radio48621_PlaylistManager.isExpanding(this)) {
                this.showRefreshing();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume while
        // this screen is in front.
        this.setVolumeControlStream(3);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.rotation = display.getRotation();
        }

    }

    /**
     * Builds the long-press menu only for rows that map to a valid playlist index. Each entry
     * stores the raw row as its item id, and onContextItemSelected adds positionOffset to it
     * later. The track info entry appears only when the row has an item, and the ringtone entry
     * also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.positionOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.showRingtoneMenu && this.hasPhone()) {
                menu.add(MENU_CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.showNotificationMenu) {
                menu.add(MENU_CONTEXT_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.showAlarmMenu) {
                menu.add(MENU_CONTEXT_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.showShareMenu) {
                menu.add(MENU_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Creates the about dialog, the track details dialog and the indeterminate progress dialog by
     * id. The details view is kept in trackInfoView because onPrepareDialog and
     * onSaveInstanceState read it later.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissTrackInfoListener(this)).setOnCancelListener(new CancelTrackInfoListener2(this)).create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelTrackInfoListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu. The share entry either gets a ShareActionProvider or is removed,
     * depending on showShareAction. The refresh item is kept and remembered only when
     * needRefreshAction is set, and a spinner that was requested earlier is shown at that point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.showShareAction) {
            MenuItem actionItem = menu.findItem(R.id.share);
            if(actionItem != null) {
                ShareActionProvider provider = (ShareActionProvider)actionItem.getActionProvider();
                provider.a("share_history.xml");
                provider.a(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.showProgressOnReady) {
                this.showRefreshing();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running lookup and drops the service, item and background drawable references
     * after the superclass has finished destroying the activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * Maps the tapped row to a playlist index and plays it; a negative index is ignored but still
     * passed to the superclass.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + this.positionOffset;
        if(index >= 0) {
            this.playItem(index);
            Analytics.sendEvent("Radio", "Play", "Radio48621");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu. The shuffle items leave handled false, so they also reach
     * ActionBarHelper.handleMenuItem and then the superclass; the repeat items count as handled
     * only with a playlist. Refresh saves the scroll position before expanding, so updateList can
     * restore it when the new list arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                this.savePosition();
                this.expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48621");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            default:
                break;
        }

        if(!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if(!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the scroll position and player state to the activity preferences each time the screen
     * is paused, which updateList reads back later.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        this.savePosition();
        this.retainingConfig = false;
    }

    /**
     * For the details dialog, each field shows its heading, divider line and text only when its
     * string is non-empty, and hides all three otherwise; a missing title shows the
     * track_has_no_title text instead. For the progress dialog, the lookup task is chosen and
     * started here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == DIALOG_TRACK_INFO) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(0);
                    }

                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(8);
                    }

                    if(artistText != null) {
                        artistText.setVisibility(8);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(0);
                    }

                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(8);
                    }

                    if(albumText != null) {
                        albumText.setVisibility(8);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(0);
                    }

                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(8);
                    }

                    if(yearText != null) {
                        yearText.setVisibility(8);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(0);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(0);
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(sv != null) {
                            // The scroll is posted so it runs after the dialog's layout pass, when
                            // the ScrollView knows its content height.
                            sv.post(new ScrollToOffsetRunnableAlt(this, sv));
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }

                    if(descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                }
            }
        } else if(id == DIALOG_TRACK_INFO_PROGRESS) {
            // Without an item there is nothing to look up, so an error runnable is posted and an
            // analytics event records it.
            if(this.trackInfoItem == null) {
                if(this.handler != null) {
                    this.handler.post(new ToastTrackInfoRunnable(this));
                }

                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            } else {
                AudioItem item = this.trackInfoItem;
                boolean live = item.getSource().isLiveStream();
                this.trackInfoItem = item;
                // Live streams are queried with RemoteInfoTask on the stream URI; other items use
                // the media metadata listener, with AssetInfoTask for assets and StreamInfoTask
                // for everything else.
                if(live) {
                    TrackInfoMetadataListener2 metadataListener = new TrackInfoMetadataListener2(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(metadataListener);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                } else {
                    TrackInfoMediaMetadataListener listener = new TrackInfoMediaMetadataListener(this, item);
                    if(item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.trackInfoTask = assetTask;

                        try {
                            String uri = item.getUri();
                            // Asset paths are relative to the playlist folder when it is
                            // non-empty; folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if(folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(uri);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if(this.handler != null) {
                                this.handler.post(new AssetErrorTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            }
        } else if(id == DIALOG_ABOUT) {
            DialogFactory.prepareDialog(dialog);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When returning to a stopped screen with an expandable playlist, the manager's saved status
     * picks the next step: EXPANDED reruns expandPlaylist, SAVED reloads with a one-day max age,
     * and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48621_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    /**
     * Only stores the list state here; onResume applies it once the list is attached again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    /**
     * Marks that state is being retained across a configuration change; the next onPause clears
     * the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the list state and the track info, spinner and status fields under the same keys that
     * onCreate and onRestoreInstanceState read. The description's scroll offset is read from the
     * live details view only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if(sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.showProgressOnReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with the START action and PLAYER_TYPE 3 unless a bind is already
     * done or in flight, binds the cache service, and registers the audio, ringtone and playlist
     * receivers. Each receiver is created only while its field is null, so a second onStart
     * without onStop doesn't register it twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.theme);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if(!this.serviceBound && !this.binding) {
            this.binding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, 1);
        }

        if(!this.cacheBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if(this.audioReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio48621.AudioServiceReceiver(this);
            if(this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filter);
            }
        }

        if(this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio48621.SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if(this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio48621.PlaylistManagerReceiver(this);
            if(this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Called after the receivers are registered so the controls match the service state right
        // away; it does nothing until the service is bound.
        this.refreshPlayState();
        Analytics.activityStart(this, "Radio");
    }

    /**
     * Undoes onStart in reverse concerns: saves an expandable playlist unless the manager is busy,
     * cancels the cache refresh task, unbinds both services, unregisters all three receivers and
     * forgets cached views, so onStart will look them up and bind again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable) {
            boolean stopping = Radio48621_PlaylistManager.isSavingOrExpanding(this);
            if(!stopping) {
                this.requestSave();
            }
        }

        if(this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }

        if(this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.binding = false;
        }

        if(this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }

        if(this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshing();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Timer that AudioServiceReceiver starts on Preparing, Stopped and Playing and stops on
     * Paused, and that the loaded-playlist branch stops when the service is paused.
     */
    ProgressTimer progressTimer;
    Runnable progressRunnable;

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio48621 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the playlist manager's results. For LOADED and EXPANDED it installs the manager's
     * playlist with repeat off and the current shuffle mode, syncs the service and redraws the
     * list; LOADED also saves, and EXPANDED hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio48621 radio;

        public PlaylistManagerReceiver(Radio48621 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean needsReset = false;
            String action = intent.getAction();
            if("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if(this.radio.audioService != null) {
                    Playlist servicePlaylist = this.radio.audioService.getPlaylist();
                    // needsReset is computed against the old playlist, before it is replaced, and
                    // is true when the service has no playlist or was playing this screen's list.
                    // It stays false without a service, so the later audioService calls only run
                    // when the service exists.
                    needsReset = servicePlaylist == null || servicePlaylist.matches(this.radio.playlist);
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = this.radio.getPlaylistMode();
                Playlist newPlaylist = Radio48621_PlaylistManager.getPlaylist();
                if(newPlaylist != null) {
                    this.radio.playlist = newPlaylist;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setPlaylistMode(playlistMode);
                    this.radio.syncServicePlaylist(this.radio.playlist);
                    this.radio.updateList(this.radio.getListView());
                    this.radio.requestSave();
                    if(needsReset) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }

                    this.radio.refreshPlayState();
                    if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused && this.radio.progressTimer != null) {
                        this.radio.progressTimer.stop();
                    }
                }
            } else if("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or too old saved playlist falls back to rebuilding it from resources.
                this.radio.expandPlaylist();
            } else if("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if(this.radio.audioService != null) {
                    Playlist servicePlaylist = this.radio.audioService.getPlaylist();
                    needsReset = servicePlaylist == null || servicePlaylist.matches(this.radio.playlist);
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = this.radio.getPlaylistMode();
                Playlist newPlaylist = Radio48621_PlaylistManager.getPlaylist();
                if(newPlaylist != null) {
                    this.radio.playlist = newPlaylist;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setPlaylistMode(playlistMode);
                    this.radio.syncServicePlaylist(this.radio.playlist);
                    this.radio.updateList(this.radio.getListView());
                    if(needsReset) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                }

                this.radio.hideRefreshing();
            } else if(!"com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if("com.mivorio.dev315366.app311032.Radio48621.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
                    if(status != null) {
                        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                        switch(playlistStatus) {
                            case ERROR_EXPANDING:
                                this.radio.hideRefreshing();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Registered in onStart for SetRingtoneService's two result broadcasts, which setSound
     * triggers.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio48621 radio;

        public SetRingtoneReceiver(Radio48621 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both results are received but currently ignored.
            if("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
                ;
            } else if("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
                ;
            }

        }
    }

    /**
     * Mirrors AudioService broadcasts into the controls. Every broadcast is dropped unless the
     * service is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio48621 radio;

        public AudioServiceReceiver(Radio48621 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(this.radio.isPlayingPlaylist()) {
                if("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be a PlayerState name; valueOf throws for any other
                    // text.
                    PlayerState playerState = PlayerState.valueOf(state);
                    switch(playerState) {
                        // Preparing shows the new title and the pause button, starts the progress
                        // timer and resets the seek bar and time to zero.
                        case Preparing:
                            if(this.radio.audioService != null) {
                                this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                            }

                            this.radio.updatePlayPause(true);
                            if(this.radio.progressTimer != null && this.radio.timeCurrentView != null) {
                                this.radio.progressTimer.start();
                                this.radio.timeCurrentView.setVisibility(0);
                            }

                            if(this.radio.seekBar != null) {
                                this.radio.seekBar.setProgress(0);
                            }

                            this.radio.setTimeText("0:00");
                            break;
                        // Stopped resets the seek bar, found on first use, and the time, shows
                        // play, and blanks the title unless it already shows the no_track text.
                        case Stopped:
                            if(this.radio.seekBar == null) {
                                this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
                            }

                            if(this.radio.seekBar != null) {
                                this.radio.seekBar.setProgress(0);
                            }

                            this.radio.setTimeText("0:00");
                            this.radio.updatePlayPause(false);
                            if(this.radio.progressTimer != null) {
                                if(this.radio.timeCurrentView != null) {
                                    this.radio.progressTimer.start();
                                    this.radio.timeCurrentView.setVisibility(0);
                                }
                            }

                            if(this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                                this.radio.setTrackTitle("");
                            }
                            break;
                        // Playing refreshes the whole play state, which also posts the progress
                        // runnable, and shows pause.
                        case Playing:
                            this.radio.refreshPlayState();
                            this.radio.updatePlayPause(true);
                            if(this.radio.progressTimer != null && this.radio.timeCurrentView != null) {
                                this.radio.progressTimer.start();
                                this.radio.timeCurrentView.setVisibility(0);
                            }
                            break;
                        case Paused:
                            this.radio.updatePlayPause(false);
                            if(this.radio.progressTimer != null) {
                                this.radio.progressTimer.stop();
                            }
                            break;
                        default:
                            break;
                    }

                    // The adapter redraws after every state change so the row markers follow the
                    // player.
                    BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                    if(this.radio.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        this.radio.seekBar.setProgress(seekPosition);
                        this.radio.setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        this.radio.setTimeText(TimeFormatter.format(seekPosition));
                    }
                } else {
                    String text;
                    // Empty now-playing text shows no_track. When the service is stopped and the
                    // title isn't already no_track, the title is blanked instead, matching the
                    // Stopped branch.
                    if("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                        if(text == null || text.length() == 0) {
                            text = this.radio.getString(R.string.no_track);
                        } else if(this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            text = "";
                        }

                        this.radio.setTrackTitle(text);
                    } else if(!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
                        if("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                            text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                            if(text != null) {
                                this.radio.setTrackTitle(text);
                            }
                        }
                    }
                }
            }

        }
    }

}
