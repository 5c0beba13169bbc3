/*
 * Shows a radio playlist in a list, drives playback through a bound AudioService and caching
 * through a bound AudioCacheService, and keeps the list, the playlist object and the services in
 * step. onCreate builds the playlist straight from resource arrays or, when it is expandable, asks
 * Radio48636_PlaylistManager to load or expand it, and the result arrives later through the
 * playlist receiver. onStart binds both services and registers the three broadcast receivers, and
 * onStop undoes each step, so those receivers are live only between the two calls. Clicks, the
 * options menu and the context menu become intents or direct calls to the audio or cache service.
 * Shuffle and repeat choices go to the playlist, the service and shared preferences. Track details
 * are fetched by background tasks into a dialog whose state survives recreation through the
 * instance bundle.
 */
package com.mivorio.dev315366.app311032;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Radio48636 extends SherlockListActivity
implements View.OnClickListener
{

    private static boolean debugFlag = true;
    /**
     * A single helper shared by every instance, created in the static initializer and asked for
     * the action bar style named list.
     */
    private static ThemeHelper themeHelper;
    
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and the theme, share
     * and onStart calls reuse it.
     */
    int themeId;

    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;
    /**
     * Cached title view. playTrack and onStop set it to null, and updatePlaybackUi treats null as
     * the cue to refresh the title from the service, so clearing it also forces a title update.
     */
    private TextView trackTitleView;
    /**
     * Each receiver field is null while its receiver is unregistered. onStart registers only null
     * ones and onStop unregisters and nulls them, so the null check also acts as the registration
     * flag.
     */
    private Radio48636$AudioServiceReceiver audioServiceReceiver;

    private Radio48636$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Content view of the track info dialog. onCreateDialog inflates it, onPrepareDialog fills it,
     * and onSaveInstanceState reads its scroll view.
     */
    private View trackInfoView;

    static {
        Radio48636.themeHelper = new ThemeHelper();
    }
    
    private Radio48636$PlaylistManagerReceiver playlistReceiver;
    /**
     * List scroll state handed from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable savedListState;
    private ServiceConnection playerConnection;
    /**
     * One toast reused by showMessage, so quick successive messages replace each other instead of
     * queueing.
     */
    private Toast statusToast;

    /**
     * serviceBound is read before binding and unbinding. bindRequested keeps onStart from issuing
     * a second bind while one is outstanding. onStop clears both flags after unbinding.
     */
    boolean serviceBound;
    private boolean bindRequested;
    AudioService audioService;
    private boolean retainingConfig;
    /**
     * The playlist the list shows. The playlist receiver swaps in new instances, and this same
     * object is handed to the adapter and to the audio service.
     */
    Playlist playlist;
    TrackInfoTask2 pendingPlaylistLoader;
    /**
     * Request to play the first track once a playlist is shown. onCreate clears it, and updateList
     * consumes it.
     */
    boolean pendingResume;
    /**
     * Whether the playlist comes through the manager service. It decides between loading and
     * building in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is saved in the
     * bundle, and the receivers compare it with no_track.
     */
    String statusText;
    /**
     * needRefreshAction decides whether the refresh menu item is kept. showRefreshProgress
     * remembers a spinner request made before that item existed.
     */
    private boolean needRefreshAction;
    private boolean showRefreshProgress;
    private ImageView backgroundImage;
    /**
     * Null before the menu is built and whenever the refresh item has been removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * These flags gate the context-menu entries and are set in the constructor, where only
     * shareAllowed starts true. shareEnabled gates the share item of the options menu.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareEnabled;
    /**
     * Dialog ids for showDialog; id 0 is handled by DialogFactory.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
    boolean blinkVisible;
    /**
     * Saved and restored through the bundle. When true in onCreate, the playlist load uses a
     * maximum age of zero.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched. A non-null value goes into the bundle, so a recreated
     * activity knows a lookup was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Fetched details for the track info dialog. Every one except trackInfoImage is saved to and
     * restored from the instance bundle.
     */
    String trackInfoTitle;
    /**
     * Added to every list position to get a playlist index, in list clicks and in both
     * context-menu callbacks.
     */
    private int listOffset;
    String trackInfoYear;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Scroll offset of the track info text, captured in onSaveInstanceState while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    /**
     * Running track-info fetch; onDestroy cancels it.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * When non-null, the download, cancel, delete and progress-reset menu actions call it
     * directly; otherwise some of them send intents to start the cache service.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private ServiceConnection cacheConnection;
    /**
     * Cancelled and dropped in onStop.
     */
    CacheSyncTask10 infoLoadTask;
    /**
     * Package-visible so the receivers can update them. Both are looked up lazily, and onStop
     * nulls seekBar.
     */
    TextView timeCurrentView;
    SeekBar seekBar;

	public Radio48636 () {
		blinkVisible = false;
		ringtoneAllowed = false;
		notificationAllowed = false;
		alarmAllowed = false;
		shareAllowed = true;
		shareEnabled = false;
		serviceBound = false;
		bindRequested = false;
		// The connection objects are made once per instance, so the object given to bindService is
		// the same one later given to unbindService.
		cacheConnection = new CacheServiceConnection15(this);
		playerConnection = new PlayerServiceConnection3(this);
		statusToast = null;
		themeId = -1;
		playerType = PlayerType.STREAM;
	}

    /**
     * Builds the share text for one item, e.g. name "Jazz", title "Blue", artist "Ann" gives "Jazz
     * (Blue, Ann)", plus " uri" when shouldShareUri() is true. With no name it falls back to the uri,
     * then to an empty string; the result always goes through the listening_to format.
     */
    private String nowPlayingTextOf(final AudioItem audioItem) {
        String s;
        if (audioItem != null) {
            // The locals do not follow the getters: title holds getArtist(), album holds
            // getAlbum() and artist holds getYear(). The bracket lists whichever of them are
            // non-empty, in that order.
            final String name = s = audioItem.getTitle();
            if (name != null && name.length() > 0) {
                final String title = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getYear();
                final boolean hasTitle = title != null && title.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                if (hasTitle || hasAlbum || hasArtist) {
                    s = name + " (";
                    if (hasTitle) {
                        s += title;
                        if (hasAlbum) {
                            s = s + ", " + album;
                        }
                        if (hasArtist) {
                            s = s + ", " + artist;
                        }
                    }
                    else if (hasAlbum) {
                        s += album;
                        if (hasArtist) {
                            s = s + ", " + artist;
                        }
                    }
                    else if (hasArtist) {
                        s += artist;
                    }
                    s += ")";
                }
                if (audioItem.shouldShareUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += audioItem.getUri();
                }
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    s = audioItem.getUri();
                }
                else {
                    s = "";
                }
            }
        }
        else {
            s = "";
        }
        return this.getString(R.string.listening_to, new Object[]{s});
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid position, an item, not a
     * live stream. Only then is SetRingtoneService started with the item, the playlist folder and
     * soundType. Each failed check ends in a long toast instead. Example: setAsSound(5, 4) on a
     * stored file starts the service with type 4, while on a live stream it only toasts a message
     * naming the alarm sound.
     */
    private void setAsSound(final int position, final int soundType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText((Context)this, (CharSequence)this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSoundTypeLabel(soundType) }), 1).show();
                    }
                    else if (this.isPhoneIdle() || soundType != 1) {
                        final Intent intent = new Intent((Context)this, (Class)SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem);
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                    else {
                        Toast.makeText((Context)this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                }
                else {
                    Toast.makeText((Context)this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText((Context)this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSoundTypeLabel(soundType) }), 1).show();
        }
    }

    /**
     * Starts the manager's LOAD action on the saved JSON file, with maxAgeMillis as
     * MAX_AGE_MILLISECS. Callers pass 0 while track info is being restored and 86 400 000 ms (one
     * day) otherwise. The answer comes back as a broadcast handled by the playlist receiver.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.action.LOAD", (Uri)null, (Context)this, (Class)Radio48636_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48636_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    void updateList(final ListView listView) {
        if (listView == null) {
            return;
        }
        // The first call creates the adapter over the current playlist. Later calls only give the
        // existing adapter the new playlist object, so the list keeps one adapter.
        if (this.getListAdapter() == null) {
            this.setListAdapter((ListAdapter)new PlaylistAdapter((Context)this, this.playlist, R.layout.audio_list_row_radio48636));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        // listIndex and listTop are the values savePosition writes, so the list returns to the row
        // and pixel offset it had when the screen last paused.
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            final int listTop = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
        }
        // A pending resume autostarts track 0 only when the service is idle, or active on a
        // different playlist. The flag is cleared even when nothing plays.
        if (this.pendingResume && this.playlist != null && this.audioService != null) {
            final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            if (this.audioService.isIdle() || (this.audioService.isActive() && !samePlaylist)) {
                this.playTrack(0);
            }
            this.pendingResume = false;
        }
    }

    /**
     * Writes the mode to the screen's playlist, to the service's playlist and to the PLAYLIST_MODE
     * preference, committed synchronously; a non-empty message is then toasted.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showMessage(s);
        }
    }

	/**
	 * Same pattern as setPlaylistMode, except that the service itself, not its playlist, receives
	 * the mode, which is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		SharedPreferences sharedPreferences;
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor;
			editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showMessage(toastMessage);
		}
	}

    /**
     * Null or empty text shows nothing. The toast is built once with empty text and short
     * duration, and afterwards only its text changes.
     */
    private void showMessage(final String text) {
        if (text != null && text.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText((Context)this, "", 0);
            }
            if (this.statusToast != null) {
                this.statusToast.setText((CharSequence)text);
                this.statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * on this playlist. Example: playing is true but the service holds another playlist, so play
     * stays visible. The values 8 and 0 are View.GONE and View.VISIBLE.
     */
    void updatePlayButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            }
            else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(0);
            }
            else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    // True when the cache service holds a local file for the given uri.
    boolean isCachedFile(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks the position as current. Then, if the adapter has an item there and the service is
     * bound, it hands over the playlist with autoplay off and sends the play action carrying
     * TRACK_INDEX. Without a binding, the same intent is also used to bind; with one, the playback
     * controls are refreshed at once.
     */
    void playTrack(final int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        if ((AudioItem)this.getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Dropping the cached title view makes the next updatePlaybackUi fetch the new track's
            // title from the service.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, 1);
            }
            else {
                this.updatePlaybackUi();
            }
        }
    }

    void setElapsedTime(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText((CharSequence)text);
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to their labels, the same values the context-menu handlers pass;
     * any other value throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(final int soundType) {
        String s = null;
        switch (soundType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
            case 1: {
                s = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                s = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                s = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return s;
    }

    /**
     * statusText is stored before the view lookup, so the saved state and the receivers see the
     * title even when the view is not available.
     */
    void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText((CharSequence)statusText);
        }
    }

    /**
     * Builds an empty template playlist with the fixed name, automatic load, the current shuffle
     * mode, repeat off and this class as owner. It sets the template as the manager's current
     * playlist and then starts the EXPAND action with the four resource array ids, the JSON file
     * name and SAVE_AFTER_EXPANDING. The refresh spinner stays until the playlist receiver sees
     * EXPANDED or ERROR_EXPANDING. A null template instead toasts and redraws the existing list.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), (Class)Radio48636_PlaylistManager.class);
        final Playlist template = new PlaylistBuilder((Context)this).setName("Radio48636/radio_playlist_311032_315366_48636").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (template != null) {
            Radio48636_PlaylistManager.setCurrentPlaylist(template);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48636_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48636_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48636_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48636_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48636_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshIndicator();
        }
        else {
            Toast.makeText((Context)this, R.string.unable_to_expand_playlist, 1).show();
            this.updateList(this.getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its pixel offset for updateList. Example: row 7 is first and
     * scrolled 20 px above the top, so listIndex is 7 and listTop is -20; an empty list gives
     * offset 0. The player state and current index are added when a playlist exists.
     */
    private void savePosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Most playback UI updates and the audio receiver are gated on this. It is true only when both
     * objects exist and the service's playlist isSameAs this one.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Returns true when no TelephonyManager is available or the device reports a phone type other
     * than PHONE_TYPE_NONE (0).
     */
    private boolean isPhoneIdle() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text, unless it is the
     * no_track placeholder, with the item's uri appended after a space when the item may share it.
     * Next is the current item of this screen's playlist through nowPlayingTextOf, and last the
     * action bar title. Example: the service reports Evening Mix and the item shares its uri,
     * giving the listening_to text for Evening Mix, a space, then the uri.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (s.length() > 0) {
                    s += " ";
                }
                s += currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.nowPlayingTextOf(this.playlist.getCurrentItem());
        }
        if (s.length() == 0) {
            s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle((Context)this, this.themeId) });
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * With the menu item present, the spinner is shown now. Otherwise the request is remembered,
     * and onCreateOptionsMenu applies it once the item exists.
     */
    private void showRefreshIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.showRefreshProgress = false;
        }
        else {
            this.showRefreshProgress = true;
        }
    }

    /**
     * Also drops any remembered request, so a later menu build shows no spinner.
     */
    final void hideRefreshIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }
        this.showRefreshProgress = false;
    }

    /**
     * Runs only while this playlist is the service's. The title is refreshed from the service only
     * when trackTitleView is null, and a position of -1 shows 0:00. While the service is playing,
     * progressTick is posted on the time view with a one-second delay. With no current track the
     * time reads 0:00, and the buttons follow isPlaying() either way.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setElapsedTime(TimeFormatter.format(position));
                }
                else {
                    this.setElapsedTime("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressTick, 1000L);
                }
            }
            else {
                this.setElapsedTime("0:00");
            }
            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed to the manager before SAVE starts; the playlist receiver ignores the
     * resulting PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.action.SAVE", (Uri)null, (Context)this, (Class)Radio48636_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48636_playlist.json");
        Radio48636_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and starts it at the playlist's current index, or at
     * 0 when there is no playlist. Pause and stop send bare actions. Previous and next go through
     * the service only when it is on this playlist. Otherwise just the local cursor moves and the
     * rows redraw, and nothing starts playing.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
		    Analytics.sendEvent("Radio", "Play", "Radio48636");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText((Context)this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText((Context)this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap switches it to SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF. With no playlist the mode reads
                // as OFF, so a tap sets ONE_TRACK on the service and in preferences only.
                switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each item's id is the adapter position given in onCreateContextMenu, and its group id picks
     * the action; adding listOffset turns the id into a playlist index. Id -1 and unknown groups
     * go to super. Every handled group returns true, even when its own checks stop it.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int position = itemId + this.listOffset;
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            // Remembers the item and opens the progress dialog, and onPrepareDialog then starts
            // the fetch.
            case 6: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.getSource().isLiveStream()) {}
                        this.trackInfoItem = audioItem;
                        this.showDialog(Radio48636.GETTING_TRACK_INFO_DIALOG_ID);
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Groups 1 to 3 re-check their flag and pass sound types 1, 2 and 4.
                if (this.ringtoneAllowed) {
                    this.setAsSound(position, 1);
                    break;
                }
                break;
            }
            case 2: {
                if (this.notificationAllowed) {
                    this.setAsSound(position, 2);
                    break;
                }
                break;
            }
            case 3: {
                if (this.alarmAllowed) {
                    this.setAsSound(position, 4);
                    break;
                }
                break;
            }
            case 4: {
                // Share text for the pressed item comes from nowPlayingTextOf and falls back to
                // the action bar title when empty.
                if (this.shareAllowed) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            String s = this.nowPlayingTextOf(audioItem);
                            if (s.length() == 0) {
                                s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle((Context)this, this.themeId) });
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", s);
                        }
                        else {
                            Toast.makeText((Context)this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    }
                    else {
                        Toast.makeText((Context)this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                        break;
                    }
                    break;
                }
                break;
            }
            case 11: {
                // Groups 11 and 12 download a downloadable, non-live item, the first with AUTOPLAY
                // true and the second with false. A bound cache service is called directly with
                // the same flag as its last argument. Without a binding, the DOWNLOAD action is
                // sent to start the service.
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(audioItem.getUri(), false, true);
			    Analytics.sendEvent("Radio", "Play", "Radio48636");
                        }
                        else {
                            final Intent intent2 = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), (Class)AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                            intent2.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                            this.startService(intent2);
			    Analytics.sendEvent("Radio", "Play", "Radio48636");
                        }
                    }
                    break;
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(audioItem.getUri(), false, false);
                            break;
                        }
                        final Intent intent3 = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), (Class)AudioCacheService.class);
                        intent3.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                        intent3.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                        this.startService(intent3);
                        break;
                    }
                    break;
                }
                break;
            }
            case 13: {
                // Cancelling needs a bound cache service; without one nothing happens.
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.getUri());
                        break;
                    }
                    break;
                }
                break;
            }
            case 19: {
                // Deletion calls the bound cache service directly or, when unbound, sends its
                // DELETE action with the item's uri.
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteItem(audioItem.getUri());
                            break;
                        }
                        final Intent intent4 = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), (Class)AudioCacheService.class);
                        intent4.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                        this.startService(intent4);
                        break;
                    }
                    break;
                }
                break;
            }
            case 14: {
                // Groups 14 and 15 both just play the pressed position.
                this.playTrack(position);
                Analytics.sendEvent("Radio", "Play", "Radio48636");
                break;
            }
            case 15: {
                this.playTrack(position);
                Analytics.sendEvent("Radio", "Play", "Radio48636");
                break;
            }
            case 16: {
                // Pause and stop apply only when the pressed item is the current one of the
                // playlist the service is playing; autoplay is switched off first.
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                    break;
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                    break;
                }
                break;
            }
            case 18: {
                // Resets the saved progress to 0. For the current item of the playing playlist,
                // the service's own position is reset too. For any other item only the cache
                // service's record changes, which needs a binding. Rows redraw only when something
                // changed.
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        changed = true;
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                    }
                    else if (this.audioCacheService != null) {
                        changed = true;
                        this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                    }
                    if (changed) {
                        final BaseAdapter baseAdapter3 = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter3 == null) {
                            break;
                        }
                        baseAdapter3.notifyDataSetChanged();
                        break;
                    }
                    break;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID (-1) keeps the inflated layout's own root id instead of assigning a new
            // one.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(8);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // A colour string that ColorParser rejects leaves the title in its default
                    // colour.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener((View.OnClickListener)this);
        }
        Analytics.initTracking(this);

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId((Context)this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Radio48636.themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        // Long presses on rows now reach onCreateContextMenu.
        this.registerForContextMenu((View)listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio48636_background_image);
        }
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            // ARGB colour with alpha 0x7F, a half-transparent grey layer over the background
            // image.
            viewById.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoPending;
        if (bundle != null) {
            // After recreation, a track-info dialog is pending if it was showing or an item was
            // still being fetched. trackInfoPending carries that to the playlist load below.
            final boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            boolean restoring = showing;
            if (this.trackInfoItem != null) {
                restoring = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // The saved title is shown at once rather than waiting for the service.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.showRefreshProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            trackInfoPending = restoring;
        }
        else {
            trackInfoPending = false;
        }
        this.pendingResume = false;
        // While the manager is already loading or expanding, no new request is made, and the
        // playlist receiver handles the running request's result.
        if (!Radio48636_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable((Context)this, R.array.Radio48636_track_types, R.array.Radio48636_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // Zero while track info is being restored; otherwise 24 × 60 × 60 × 1000 = 86 400
                // 000 ms, one day.
                if (this.showingTrackInfo || trackInfoPending) {
                    maxAge = 0L;
                }
                else {
                    maxAge = 86400000L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown without the manager.
                this.playlist = new PlaylistBuilder(this).setName("Radio48636/radio_playlist_311032_315366_48636").setTracks(this, R.array.Radio48636_track_files, R.array.Radio48636_track_titles, R.array.Radio48636_track_descriptions, R.array.Radio48636_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateList(listView);
            }
        }
        else {
            if (bundle == null) {
                // Only on a fresh start, since after recreation these flags came from the bundle.
                this.playlistExpandable = (this.needRefreshAction = Playlist.isExpandable((Context)this, R.array.Radio48636_track_types, R.array.Radio48636_track_files));
            }
            // A running expansion gets its spinner back.
            if (Radio48636_PlaylistManager.isExpanding(this)) {
                this.showRefreshIndicator();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        this.setVolumeControlStream(3);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    private int lastRotation = -1;

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Each added item's id is the raw adapter position, which onContextItemSelected offsets by
        // listOffset again. Nothing of this screen's own is added for an invalid index. Track info
        // needs a non-null item, and the ringtone entry also needs isPhoneIdle().
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int position = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.isPhoneIdle()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case TRACK_INFO_DIALOG_ID: {
                // The view is inflated once and kept in trackInfoView, so onPrepareDialog can
                // refill it each time the dialog is shown.
                this.trackInfoView = LayoutInflater.from((Context)this).inflate(R.layout.audio_track_info, (ViewGroup)null);
                dialog = (Dialog)new AlertDialog.Builder((Context)this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)new DialogOkClickListener(this)).setOnCancelListener((DialogInterface.OnCancelListener)new DialogCancelDismissListener(this)).create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG_ID: {
                final ProgressDialog progressDialog = new ProgressDialog((Context)this);
                progressDialog.setMessage((CharSequence)this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener((DialogInterface.OnCancelListener)new DialogCancelCleanupListener(this));
                dialog = (Dialog)progressDialog;
                break;
            }
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share provider setup runs only when shareEnabled; otherwise the item is removed. The
        // refresh item stays only while needRefreshAction holds, and a spinner request remembered
        // by showRefreshIndicator is applied now that the item exists.
        if (this.shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(this.buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(supportMenuInflater, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.showRefreshProgress) {
                this.showRefreshIndicator();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any track-info fetch and drops the service reference and the background
        // drawables, so the destroyed activity holds none of them.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Adapter positions become playlist indexes by adding listOffset; a negative index plays
        // nothing.
        final int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
            Analytics.sendEvent("Radio", "Play", "Radio48636");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // b marks the item as handled here. Items that leave it false go on to ActionBarHelper and
        // then super: the shuffle entries, the repeat entries without a playlist, and unknown ids.
        // Refresh saves the scroll position before expanding, and goto_current_track always just
        // toasts.
        boolean b = false;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, (Context)this, (Class)this.audioService.getClass()));
                }
                b = true;
                break;
            }
            case R.id.refresh: {
                this.savePosition();
                this.expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48636");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                b = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                b = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText((Context)this, R.string.no_current_track, 1).show();
                b = true;
                break;
            }
        }
        return b || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
	protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Saving here lets updateList restore the scroll position when the playlist comes back.
        this.savePosition();
        this.retainingConfig = false;
    }

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        // For the track info dialog, each optional section (artist, album, year, shoutcast,
        // description) shows its heading, divider and text only when its value is non-empty;
        // otherwise all three are hidden. A missing title shows track_has_no_title.
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText((CharSequence)this.trackInfoTitle);
                    }
                    else {
                        titleText.setText((CharSequence)this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText((CharSequence)this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText((CharSequence)this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText((CharSequence)this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText((CharSequence)this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText((CharSequence)this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView view = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (view != null) {
                            // Queued with post, so it runs on a later turn of the UI thread, after
                            // the text has been set.
                            view.post((Runnable)new ScrollToPositionRunnable7(this, view));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
            // For the progress dialog, the fetcher depends on the item. Live streams use
            // RemoteInfoTask and assets use AssetInfoTask on a file descriptor. Anything else uses
            // StreamInfoTask. Each task reports through a listener holding the item.
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                if (trackInfoItem.getSource().isLiveStream()) {
                    this.trackInfoItem = trackInfoItem;
                    final RadioTrackInfoListener4 listener = new RadioTrackInfoListener4(this, trackInfoItem);
                    final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                    this.trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { trackInfoItem.getUri() });
                }
                else {
                    this.trackInfoItem = trackInfoItem;
                    final TrackMetadataListener metadataListener = new TrackMetadataListener(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(metadataListener);
                        this.trackInfoTask = assetInfoTask;
                        try {
                            final String uri = trackInfoItem.getUri();
				// asset tracks are stored below the playlist's folder
				String fullpath = playlist != null ? playlist.getFolder() : null;
				// Example: folder radio and uri a.mp3 give radio/a.mp3; a null or empty folder
				// uses the uri alone.
				if (fullpath != null && fullpath.equals("") == false) {
					fullpath += "/" + uri;
				} else {
					fullpath = uri;
				}
				final AssetFileDescriptor fd = this.getAssets().openFd(fullpath);
                            assetInfoTask.execute(new AssetFileDescriptor[] { fd });
                        }
                        catch (IOException ex) {
                            // An asset that cannot be opened clears the task and the item, then
                            // posts the error runnable for that item.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post((Runnable)new ErrorTrackInfoRunnable3(this, trackInfoItem));
                            }
                        }
                    }
                    else {
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(metadataListener);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            }
            else {
                // With no item to look up, an error toast is posted and a tracker event records
                // the case.
                if (this.uiHandler != null) {
                    this.uiHandler.post((Runnable)new ToastErrorRunnable3(this));
                }
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
        super.onRestart();
        // Only for expandable playlists. An EXPANDED status rebuilds through expandPlaylist, and a
        // SAVED status reloads the file with a one-day maximum age. Any other status does nothing.
        if (this.playlistExpandable) {
            LifecycleTracker.onRestart();
            final PlaylistStatus status = Radio48636_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
	protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.savedListState = bundle.getParcelable("listState");
    }

    @Override
	protected void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
	public void onSaveInstanceState(final Bundle bundle) {
        // Key names match the reads in onCreate and onRestoreInstanceState. GettingTrackInfo is
        // written only for a non-null item, and the scroll offset is captured only while the track
        // info dialog is showing.
        super.onSaveInstanceState(bundle);
        this.savedListState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.savedListState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", (Parcelable)this.trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY = viewById.getScrollY());
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.showRefreshProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
	protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType((Context)this);
        // Binding and receiver registration are each guarded, so a repeated onStart cannot bind or
        // register twice, and onStop clears the guards. The audio service is bound with a START
        // intent and flag 1, BIND_AUTO_CREATE.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", (Uri)null, (Context)this, (Class)AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, 1);
        }
        if (!this.cacheBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {

            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio48636$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver((BroadcastReceiver)this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio48636$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver((BroadcastReceiver)this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio48636$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver((BroadcastReceiver)this.playlistReceiver, intentFilter3);
            }
        }
        // Has an effect only when a service reference is already present and on this playlist.
        this.updatePlaybackUi();
	Analytics.activityStart(this, "Radio");

    }

    @Override
	protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding, then undoes
        // everything onStart set up.
        if (this.playlistExpandable && !Radio48636_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver((BroadcastReceiver)this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver((BroadcastReceiver)this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver((BroadcastReceiver)this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // The cached title view and seek bar are dropped so the next use looks them up again, and
        // any spinner is hidden.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshIndicator();
        LifecycleTracker.onStop(this);
	Analytics.activityStop(this);

    }

    @Override
    protected void onUserLeaveHint() {
        if ((this.audioService != null)) {}
    }

    /**
     * Started and stopped by the audio receiver as the playback state changes.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable7(this));

    /**
     * Created on the thread that constructs the activity; onPrepareDialog posts its error
     * runnables here.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Posted by updatePlaybackUi one second after it sees the service playing.
     */
    Runnable progressTick = new ProgressUpdateRunnable8(this);
}
