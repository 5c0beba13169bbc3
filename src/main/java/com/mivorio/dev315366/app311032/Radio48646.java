/*
 * Shows a radio playlist in a list, plays it through a bound audio service, and offers per-track
 * actions from a context menu: setting a ringtone, sharing, caching and showing track info. A
 * playlist that is not expandable is built directly from resource arrays. Otherwise a playlist
 * manager service is asked to load or expand it, and PlaylistManagerReceiver takes the result from
 * the manager's static slot, syncs it with the service and pushes it into the list adapter.
 * onStart binds the audio and cache services and registers three receivers; onStop undoes each of
 * these and saves an expandable playlist. Playback commands are explicit intents built from action
 * names the service supplies. The service's state, position and title broadcasts update the
 * buttons, seek bar and title only while the service is playing this same playlist.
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
 * Implements View.OnClickListener so the transport buttons wired in onCreate share one onClick
 * method that dispatches on view id; list rows are handled separately by onListItemClick and the
 * long-press menu.
 */
public class Radio48646 extends SherlockListActivity implements View.OnClickListener {

	private static boolean unusedFlag = true;
    /**
     * Static, so one styler instance serves every instance of this activity; onCreate passes it
     * the "list" style key when setting up the action bar.
     */
    private static ThemeHelper actionBarStyler = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate asks ActionBarHelper only while it is
     * still -1, and the value is later used for the action bar and the fallback share text.
     */
    int themeStyle = -1;

    /**
     * Added to a list row position to get a playlist index in the context menu, list clicks and
     * menu building; nothing in this class assigns it, so rows and indices coincide.
     */
    private int listOffset = 0;
    private boolean retainingConfig = false;
    /**
     * Carries the list view state from onRestoreInstanceState, or from onSaveInstanceState when
     * the activity is not recreated, to onResume, which applies it once and then clears it.
     */
    private Parcelable savedListState;
    private ImageView backgroundImage = null;
    private MenuItem refreshMenuItem = null;	// does not have to be in Bundle; set again in onCreateOptionsMenu
    /**
     * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * calls showRefreshProgress again when it finds the flag, and it is saved across recreation as
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists and saved in the bundle.
     */
    private boolean needRefreshAction = false;
    /**
     * Result of Playlist.isExpandable on the track type and file arrays. It chooses between
     * building the list locally and going through the playlist manager, and it gates saving in
     * onStop and reloading in onRestart.
     */
    private boolean playlistExpandable = false;
    /**
     * The track info fields below hold the dialog's contents so onPrepareDialog can fill the
     * dialog and the contents survive recreation through the bundle.
     */
    boolean showingTrackInfo = false;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. A non-null value saved in the bundle marks a fetch still
     * under way, which makes onCreate restore the dialog and load the playlist with a max age of
     * 0.
     */
    AudioItem trackInfoItem = null;
    int trackInfoScrollY;
    TrackInfoTask2 trackInfoTask = null;	// task to get info for track
    private View trackInfoView = null;		// content view of the track info dialog
    /**
     * Last text passed to setTrackTitle. It is saved and restored with the bundle and compared
     * with the no_track string when the player stops.
     */
    String statusText = null;

    SeekBar seekBar = null;


    Playlist playlist = null;

    private PlayerType playbackMode = PlayerType.STREAM;
    private TextView trackTitleView = null;
    TextView timeCurrentView = null;
    private Toast statusToast = null;
    private AudioServiceReceiver audioServiceReceiver = null;
    private SetRingtoneReceiver ringtoneReceiver = null;
    private PlaylistManagerReceiver playlistReceiver = null;
    Radio48646CacheSyncTask playlistLoadTask = null;
    PlaylistLoader pendingTask = null;
    AudioService audioService = null;
    AudioCacheService audioCacheService = null;
    /**
     * serviceBound and cacheServiceBound are cleared by onStop after unbinding; serviceBinding
     * marks a bind request already sent, so onStart does not bind the audio service a second time.
     */
    boolean serviceBound = false;
    boolean cacheServiceBound = false;
    private boolean serviceBinding = false;
    private ImageButton playButton = null, pauseButton = null, stopButton = null;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    // When set, refreshListAdapter may start playing the first track
    boolean needsPlaylistRefresh = false;


    // It is a good idea to keep a Handler associated with a thread to queue UI updates.
    private final Handler uiHandler = new Handler();
	
	/**
	 * Rotation of the default display, read at the end of onCreate; it stays -1 until then.
	 */
	private int displayRotationValue = -1;

	/**
	 * The connection objects are held in fields because unbindService in onStop must receive the
	 * same instances that bindService was given.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new Radio48646CacheServiceConnection(this);

	/**
	 * The progress timer reports through ProgressTick. The state broadcasts start it on Preparing,
	 * Playing and Stopped and stop it on Paused.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressTick(this));
	/**
	 * Posted once, one second ahead, by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new TimeUpdater(this);

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index resolves to
	 * an item, the item is not a live stream, and a ringtone request has telephony. Each failed
	 * check shows its own long toast. On success the item, the folder and the type go to
	 * SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// isValidIndex(index) is a bounds check; an out-of-range index leaves item null and shows the
				// "could not get item" toast.
				if (playlist.isValidIndex(index)) 
					item = playlist.getItem(index);
				// A null item covers both an out-of-range index and a playlist that returns null
				// for a valid one.
				if (item != null) {
					// getSource().isLiveStream() marks a live stream, which cannot be set as a tone. Telephony is
					// checked next because a ringtone needs a phone radio.
					if (item.getSource().isLiveStream()) {
						// getRingtoneTypeName throws IllegalArgumentException for any type other
						// than alarm, notification or ringtone; the callers in
						// onContextItemSelected pass only those three.
						String type = getRingtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, type);
						Toast.makeText(Radio48646.this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type is refused without telephony; notification and
						// alarm sounds are still allowed on such a device.
						Toast.makeText(Radio48646.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					} else {
						Intent intent = new Intent(Radio48646.this, SetRingtoneService.class);
						// AudioItem is also stored with putParcelable in the saved bundle, so it
						// travels here as a Parcelable extra together with the playlist folder and
						// the RingtoneManager type constant.
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(Radio48646.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio48646.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Without mounted external storage nothing else is checked; the message names the
			// requested sound type.
			String type = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, type);
			Toast.makeText(Radio48646.this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to read the playlist from its JSON file and passes
	 * maxAgeMillis along. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the latter makes PlaylistManagerReceiver fall back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.action.LOAD", null, this,
        		Radio48646_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48646_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}

	/**
	 * Creates the adapter on the first call and later only swaps its playlist, then restores the
	 * scroll position written by savePlayerState. Both values read as 0 when nothing was saved,
	 * which puts the list at its top.
	 */
	void refreshListAdapter(ListView list) {
		if (list == null) return;
		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48646));
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
		}

		// Restore previous scroll position
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			// Example: with listIndex 12 and listTop -30 stored, row 12 is placed with its top
			// thirty pixels above the list's top edge, where savePlayerState found it.
			getListView().setSelectionFromTop(index, top);
		}
		
		// The service must be present because playTrack sends its command through it; when the
		// service is null the flag stays set for a later call.
		if (needsPlaylistRefresh && playlist != null && audioService != null) {
			boolean playing = playlist.isSameAs(audioService.getPlaylist());
			// Starts track 0 only when the service is idle, or active while playing some
			// other playlist; the flag is then cleared so a later refresh does not restart
			// playback.
			if (audioService.isIdle() || (audioService.isActive() && !playing))
				playTrack(0);
			// Cleared whether or not playback started, so a later list refresh does not start
			// track 0 again.
			needsPlaylistRefresh = false;
		}
	}

	// Makes the service adopt the new playlist, keeping its current track selected
	private void syncWithServicePlaylist(Playlist newList) {
		// Does nothing unless both the service and the new list exist. When the service has no
		// playlist, the selection and state steps are skipped, but the new list is still handed to
		// the service.
		if (audioService == null || newList == null) return;
		Playlist serviceList = audioService.getPlaylist();
		if (serviceList != null) {
			Playlist.checkState();
			// The selection carries over only when the service is playing a different playlist
			// object and isSameAs(newList) holds; otherwise the new list keeps its own selection.
			if (!serviceList.matches(playlist)) {
				if (!serviceList.isSameAs(newList)) return;
				int index = serviceList.getCurrentIndex();
				// An index of -1, or a stored index whose item no longer matches the service's
				// current item, means the selection is found again in the new list by item, then
				// by uri.
				if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
					// Example: the service's stored index 4 no longer matches its current item;
					// indexOf then finds that item at 7 in the new list. If it is not found,
					// indexOfUri matches by uri, and if that fails as well the index stays -1.
					AudioItem current = audioService.getCurrentItem();
					if (current != null) {
						index = newList.indexOf(current);
						if (index == -1) index = newList.indexOfUri(current.getUri());
					} else {
						index = -1;
					}
				}
				// isValidIndex(index) guards setCurrentIndex(index), so an index of -1 or one outside the new list leaves
				// the new list's selection as it was.
				if (newList.isValidIndex(index)) newList.setCurrentIndex(index);
			}
			// The new list always takes the service's state before it is handed over, whether
			// or not the selection was carried over.
			newList.setPlayerState(audioService.getState());
		}
		// Each hand-off of a playlist to the service here, in playTrack and in onClick is followed
		// by refreshPlaylist.
		audioService.setPlaylist(newList);
		audioService.refreshPlaylist();
	}

	/**
	 * Applies the mode to this activity's list and to the service's list, then stores the enum
	 * name under PLAYLIST_MODE in a named preferences file, separate from the private file used by
	 * getPreferences. commit writes before returning. A null or empty message, as the options menu
	 * passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		if (audioService != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) serviceList.setPlaylistMode(mode);
        }
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Follows the same pattern as setPlaylistMode, but sets the mode on the service itself rather
	 * than on its playlist and stores it under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Keeps one Toast and only changes its text, so quick toggles of shuffle or repeat update a
	 * single toast instead of creating one per tap; null or empty text is ignored.
	 */
	private void showToast(String text) {
		if (text == null || text.length() <= 0) return;
		if (statusToast == null)
			statusToast =  Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (statusToast != null) {
			statusToast.setText(text);
			statusToast.show();
		}
	}

	/**
	 * Pause is shown only when isPlaying is true and the service is playing this playlist;
	 * otherwise play is shown, so playback of another list never shows pause here. Both buttons
	 * are looked up on first use and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = (isPlaying && isPlayingThisPlaylist());
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * path the cache service gives for that uri.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Selects offset in the playlist, hands the playlist to the service with auto-play off, and
	 * starts the service's play action with the track index. If the service is not bound yet, the
	 * same intent is also used to bind to it; otherwise updateNowPlaying refreshes the screen
	 * right away.
	 */
	private void playTrack(int offset) {
		if (playlist != null) playlist.setCurrentIndex(offset);

		// The adapter row is fetched only to confirm that an item exists before anything is sent
		// to the service.
		AudioItem item = (AudioItem)getListAdapter().getItem(offset);
	    	    
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", offset);
			startService(intent);
			// Clearing the cached title view makes the next updateNowPlaying read the now-playing
			// text again through setTrackTitle.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Starts only if the time view has already been looked up; it also makes the time text
	 * visible.
	 */
	private void startProgressTimer() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void pauseProgressTimer() {
		if (progressTimer != null) progressTimer.stop();
	}

	/**
	 * Puts the seek bar at 0 and the time at 0:00; the seek bar is looked up on first use.
	 */
	private void setSeekBarReset() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setTimeText("0:00");
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}

	/**
	 * Maps a RingtoneManager type to the display name used in toasts; an unknown type throws
	 * rather than returning a name.
	 */
	private String getRingtoneTypeName(int type) {
		switch(type) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
		}
	}

	private void setTrackTitle(String title) {
		// statusText is updated even when the title view cannot be found, so the text can still be
		// saved and restored.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds a named playlist with no tracks set, using the current shuffle mode and repeat off,
	 * places it in the manager's static slot, and asks the manager to expand it from the four
	 * resource arrays and save the result. The reply comes as PLAYLIST_EXPANDED or as an ERROR
	 * with ERROR_EXPANDING; both hide the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.action.EXPAND", null, 
							getApplicationContext(), Radio48646_PlaylistManager.class);
		Playlist list = new PlaylistBuilder(this)
							.setName("Radio48646/radio_playlist_311032_315366_48646")
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();
		// If the builder gives null, the user is told and the list adapter is still refreshed with
		// the playlist currently held.
		if (list != null) {
			Radio48646_PlaylistManager.setPlaylist(list);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48646_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48646_track_titles);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48646_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48646_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48646_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Takes the mode from this activity's playlist, then from the service, then falls back to
	 * SEQUENTIAL. The local starts null, so this chain runs on every call.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}
	
	/**
	 * Records the first visible row and its pixel offset for refreshListAdapter, plus the player
	 * state name and current index, in the activity's private preferences. Example: with row 3
	 * scrolled 40 pixels off the top, it stores listIndex 3 and listTop -40.
	 */
	private void savePlayerState() {
		int index = getListView().getFirstVisiblePosition();
		// This is the offset in pixels from the top of the listView to the top
		// of this view:
		View v = getListView().getChildAt(0);
		// An empty list has no child at 0, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(0);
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
	 * False when the service or the playlist is absent; otherwise isSameAs compares this playlist
	 * with the one the service holds.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService == null || playlist == null) return false;
		else return playlist.isSameAs(audioService.getPlaylist());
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
	 * A device counts as having a phone unless TelephonyManager reports PHONE_TYPE_NONE, so a
	 * missing manager also counts as telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasPhone = true;

		if (telMgr != null && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) 
			hasPhone = false;

		return hasPhone;
	}

		
	/**
	 * Uses the service's now-playing text unless it equals the no_track string, and appends the
	 * item's uri when shouldShareUri allows. Without a current service track it describes the
	 * playlist's selected item instead. If neither gives any text, it falls back to the action bar
	 * title.
	 */
	private Intent createShareIntent() {
		String listening = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listening = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			// shouldShareUri() adds the item's uri after the title in the share text.
			if (item != null && item.shouldShareUri()) {
				// A space separates the title from the uri only when a title was added.
				if (listening.length() > 0) listening += " ";
				listening += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				listening = getListeningText(playlist.getCurrentItem());
			}
		}

		// Empty here means neither branch produced text, for example when the service has no
		// current track and the playlist has no selection.
		if (listening.length() == 0) {
			listening = getString(R.string.listening_to, 
									ActionBarHelper.getTitle(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listening);

		return intent;
	}
	
	/**
	 * Formats "title (artist, album, year)" from only the non-empty parts, with commas only
	 * between parts that are present, adds the uri when shouldShareUri allows, and wraps the
	 * result in listening_to. Example: title T, no artist, album A and year Y give "T (A, Y)".
	 * With no title the uri alone is used, or empty text when the uri is empty too.
	 */
	private String getListeningText(AudioItem item) {
		String text = "";
		
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String performer = item.getArtist();
				String composer = item.getAlbum();
				String conductor = item.getYear();
				boolean haveP = performer != null && performer.length() > 0;
				boolean haveC = composer != null && composer.length() > 0;
				boolean haveD = conductor != null && conductor.length() > 0;
				// The three branches below choose which part opens the bracket, so no list starts
				// with a comma.
				if (haveP || haveC || haveD) {
					text += " (";
					if (haveP) {
						text += performer;
						if (haveC) text += ", " + composer;
						if (haveD) text += ", " + conductor;
					} else if (haveC) {
						text += composer;
						if (haveD) text += ", " + conductor;
					} else if (haveD) {
						text += conductor;
					}
					text += ")";
				}
				// The uri is appended only in the titled branch; an untitled item already uses its
				// uri as the whole text.
				if (item.shouldShareUri()) {
					if (text.length() > 0) text += " ";
					text += item.getUri();
				}
			} else {					// No title found
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}

		return getString(R.string.listening_to, text);		
	}

	/**
	 * If the refresh menu item exists, its action view becomes the indeterminate progress layout
	 * at once. Otherwise refreshInProgress records the request, and onCreateOptionsMenu calls this
	 * method again once the item has been found.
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
	 * Clears both the spinner and the pending flag, so a request made before the menu existed is
	 * dropped as well.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Refreshes the title, the elapsed time and the buttons from the service, but only while it is
	 * playing this playlist. The title is read again only when the cached title view is null,
	 * which playTrack and onStop arrange.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int position = audioService.getPosition();
				// A position of -1 means the service has none yet, and it is shown as 0:00.
				if (position != -1) setTimeText(TimeFormatter.format(position));
				else setTimeText("0:00");

				// isPlaying() is the is-playing check, which also drives the play/pause
				// buttons below.
				if (audioService.isPlaying() && timeCurrentView != null) {
					// The updater is posted once, one second ahead, through the time view's own
					// message queue.
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			// The buttons are refreshed whether or not there is a current track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist goes through the manager's static slot rather than the intent, so the slot is
	 * filled before startService; the manager answers with PLAYLIST_SAVED, which the receiver
	 * ignores.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.action.SAVE", null, 
							this, Radio48646_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48646_playlist.json");
		Radio48646_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
    public void onClick(View v) {
    	// A null view keeps id -1, which matches no branch, so nothing happens.
    	int id = -1;

    	if (v != null) id = v.getId();

		// Hands this playlist to the service before playing, so pressing play while another list
		// is playing switches the service to this one.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				// Build explicit intent for the audio service
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Plays the playlist's current index, or 0 without a playlist; the PLAYER_TYPE
				// value 3 is the same one onStart sends with the START intent.
				intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
				startService(intent);
		   		Analytics.sendEvent("Radio", "Play", "Radio48646");
			}
	    } else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
	    	} 
    	} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			} 
        } else if (id == R.id.prev) {
            // While the service is playing this list, prev goes to the service; otherwise only the
            // local selection moves and the list is redrawn to show it. isPlayingThisPlaylist is
            // true only with a non-null service, so the service calls in this branch always have a
            // service.
            if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
	            if (playlist != null) {
	            	playlist.previous();
	            	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	            	if (adapter != null) adapter.notifyDataSetChanged();
	            } else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
	        }
        } else if (id == R.id.next) {
            // Next follows the same split as prev, moving the local selection with moveToNext when
            // this list is not the one playing.
            if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
	            if (playlist != null) {
	            	playlist.moveToNext(AdvanceMode.MANUAL);
	            	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	            	if (adapter != null) adapter.notifyDataSetChanged();
	            } else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	            }				
			}
        } else if (id == R.id.indicator_shuffle_box) {
        	// Any mode other than SEQUENTIAL counts as shuffle being on, so the tap turns it off.
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, 
									"Shuffle is on.");
        	else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, 
				 					"Shuffle is off.");
        	
		} else if (id == R.id.indicator_repeat_box) {
			// Indicator was touched: set repeat for next click
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
				// current mode reads as OFF, so the first tap picks ONE_TRACK.
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
										getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
										getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
										getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The item id carries the list row position set in onCreateContextMenu, and the group id picks
	 * the action; listOffset turns the row into a playlist index. Groups 1, 2, 3, 4 and 6 are
	 * added by onCreateContextMenu; unknown groups and an id of -1 go to the base class.
	 */
	@Override
 	public boolean onContextItemSelected(android.view.MenuItem item) {        
		int offset = item.getItemId();
		if (offset == -1)
			return super.onContextItemSelected(item);
		offset += listOffset;

		if (item.getGroupId() == 1) {
			// Each ringtone group checks its enabled flag again here, as well as when the menu is
			// built.
			if (ringtoneMenuEnabled) {
				setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
			}
		} else if (item.getGroupId() == 2) {
			if (notificationMenuEnabled) {
				setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
			}
		} else if (item.getGroupId() == 3) {
			if (alarmMenuEnabled) {
				setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
			}
        } else if (item.getGroupId() == 4) {
        	if (shareMenuEnabled) {
        		// Share this with friends using methods available in the device
    	
        		Intent intent = null;

        		// A missing playlist or a null item shows a long toast instead of a share chooser;
        		// intent stays null, so nothing is started.
        		if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(offset);
		       	    if (audioItem != null) {
						String listening = getListeningText(audioItem);
						
						if (listening.length() == 0) {
							listening = getString(R.string.listening_to, 
														ActionBarHelper.getTitle(this, themeStyle));
						}
		
			    		intent = new Intent(Intent.ACTION_SEND);
				   		intent.setType("text/plain");
				   		intent.putExtra(Intent.EXTRA_TEXT, listening);
		            } else {
		    			String message = getString(R.string.error_could_not_get_selected_item);
		    			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		    		}
		   		} else {
	    			String message = getString(R.string.error_no_playlist);
	    			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	    		}
		   		
		   		if (intent != null) startActivity(intent);
        	}
        	
 		} else if (item.getGroupId() == 6) {
			if (playlist != null) {
	            AudioItem audioItem = playlist.getItem(offset);
		       	if (audioItem != null) {
					// Both branches store the item and open the progress dialog; onPrepareDialog
					// then picks the fetch task by the item's source.
					if (audioItem.getSource().isLiveStream()) {	// If item is streamed
						trackInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS_ID);
					} else {	// audioItem is not stream
			       		trackInfoItem = audioItem;
			       		showDialog(DIALOG_PROGRESS_ID);
		       		}
	            }
            }

       	} else if (item.getGroupId() == 11) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(offset);
	    		// Caching applies only to downloadable items that are not live streams. The cache service
	    		// is started when it is not bound.
	    		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
	    			// With the cache service bound, download is called directly; otherwise a
	    			// DOWNLOAD intent starts the service. The last boolean of the direct call and
	    			// the AUTOPLAY extra are both true for group 11 and both false for group 12.
	    			if (audioCacheService != null)
	    				audioCacheService.download(audioItem.getUri(), false, true);
					else {
			    		Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    		intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
			    		startService(intent);
					}
		    		Analytics.sendEvent("Radio", "Play", "Radio48646");
	    		}
			}
		} else if (item.getGroupId() == 12) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(offset);
	    		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
	    			if (audioCacheService != null)
	    				audioCacheService.download(audioItem.getUri(), false, false);
					else {
	    	    		Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    		intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
			    		startService(intent);
					}
	    		}
			}

		} else if (item.getGroupId() == 13) {
			// Cancelling works only through the bound cache service; when it is not bound, nothing
			// is sent.
			if (playlist != null && audioCacheService != null) {
	            AudioItem audioItem = playlist.getItem(offset);
	    		if (audioItem != null) {
	    			audioCacheService.cancelDownload(audioItem.getUri());
				}				
			}

		} else if (item.getGroupId() == 14) {
   			// Groups 14 and 15 both play the chosen row and log the same analytics event.
   			playTrack(offset);
    		Analytics.sendEvent("Radio", "Play", "Radio48646");

    	} else if (item.getGroupId() == 15) {
    		playTrack(offset);
    		Analytics.sendEvent("Radio", "Play", "Radio48646");

    	} else if (item.getGroupId() == 16) {
    		// Pause and stop from the menu apply only when this list is playing and isCurrentIndex(offset)
    		// holds for the chosen row.
    		if (audioService != null && playlist != null
    									&& playlist.isSameAs(audioService.getPlaylist())
    									&& playlist.isCurrentIndex(offset)) {
    			// Pause and stop refresh the service's playlist and turn auto-play off before the
    			// command goes out.
    			audioService.refreshPlaylist();
    			audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);			
			}			

		} else if (item.getGroupId() == 17) {
    		if (audioService != null && playlist != null
    									&& playlist.isSameAs(audioService.getPlaylist())
    									&& playlist.isCurrentIndex(offset)) {
    			audioService.refreshPlaylist();
    			audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);			
			}
		} else if (item.getGroupId() == 18) {
			// changed records whether anything was reset, so the list is redrawn only then. For
			// the playing track, resetting the position counts even without a cache service; for
			// any other track, only a cache reset counts.
			boolean changed = false;
    		if (audioService != null && playlist != null) {
    			// When the chosen track is playing it is stopped (resetPosition()) before its cached copy is
    			// purged.
    			if (playlist.isSameAs(audioService.getPlaylist())
    									&& playlist.isCurrentIndex(offset)) {
    				audioService.refreshPlaylist();
    				audioService.setAutoPlay(false);
    				audioService.resetPosition();
					if (audioCacheService != null) {
						// Sets the stored cache progress for this track's uri back to 0.
						audioCacheService.setProgress(playlist.getUri(offset), 0);
					}
					changed = true;
				} else {	// Selected item was not playing, so purge selected item
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(offset), 0);
						changed = true;
					}
				}
			}
    		if (changed) {
    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
     			if (adapter != null) adapter.notifyDataSetChanged();
     		}	
			
		} else if (item.getGroupId() == 19) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(offset);
				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(audioItem.getUri());
					} else {
						// Launch the cache service to delete track from cache
						Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						// Without a bound cache service, a DELETE intent with the item's uri
						// starts the service to do the deletion.
						intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
						startService(intent);				        					
					}
				}
			}
        } else {
        	return super.onContextItemSelected(item);
        }
		
		// Every known group consumes the event, even when its action was skipped for lack of a
		// playlist or service.
		return true;
	}

	/**
	 * Builds the layout, wires the buttons and action bar, restores dialog and refresh state from
	 * the bundle, and then gets the playlist. If the manager is already loading or expanding, the
	 * list arrives by broadcast; a list that is not expandable is built from the resource arrays;
	 * otherwise loadPlaylist is called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        // The ViewStub is replaced by the radio controls layout; an inflated id of NO_ID keeps the
        // id given in that layout.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(View.NO_ID);
			View inflated = controls.inflate();
			if (inflated == null)
				controls.setVisibility(View.GONE);
			else {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// A color that fails to parse leaves the view's default text color.
					try {
						String color = "#bebebe";
						textView.setTextColor(ColorParser.parseColor(color));
					} catch (IllegalArgumentException e) {
						//Do nothing
					}					
				}
			}
    	}
        
    	// Play, pause and stop send their clicks to onClick; each button is looked up only if not
    	// already cached.
    	if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
    	if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		Analytics.initTracking(this);

		if (themeStyle == -1) themeStyle = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        final ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), 
											R.drawable.radio48646_background_image);
		View frostingView = (View)findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean creatingTrackInfoDialog = false;
		// Restores the fields onSaveInstanceState wrote; absent keys give false, null or 0.
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			//Get AudioItem for loading track info, if set
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			// Either a fetch still under way or an open dialog counts as restoring the track info
			// dialog, which later forces a load with max age 0.
			creatingTrackInfoDialog = (trackInfoItem != null) || showingTrackInfo;

			// Get attributes of dialog from savedInstanceState and use to display track info
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Cleared on every create, so the refreshListAdapter call below never starts playback.
		needsPlaylistRefresh = false;

		// isLoadingOrExpanding() reports that the manager already holds work for this list. Then the
		// playlist arrives by broadcast, and isExpanding() says whether the spinner must be shown.
		if (Radio48646_PlaylistManager.isLoadingOrExpanding(this)) {
			// On a fresh start expandability is worked out here; after recreation the restored
			// values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48646_track_types, 
													  R.array.Radio48646_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio48646_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48646_track_types, 
												  R.array.Radio48646_track_files);
			// A list that is not expandable is complete from the resource arrays, so it goes to
			// the adapter at once and no manager call is made.
			if (!playlistExpandable) {
				/* Non-expandable playlist, so build the playlist from the resource arrays */
				playlist = new PlaylistBuilder(this)
							.setName("Radio48646/radio_playlist_311032_315366_48646")
							.setTracks(this, R.array.Radio48646_track_files, 
									 R.array.Radio48646_track_titles, 
									 R.array.Radio48646_track_descriptions, 
									 R.array.Radio48646_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();

				refreshListAdapter(listView);
			} else {
				needRefreshAction = true;

				// Get playlist if it is not more than 24 hours old
				long maxAgeInMilliseconds = 24*60*60*1000;
				
	            // The max age is 24*60*60*1000 = 86,400,000 ms, which fits in an int before
	            // widening to long; it drops to 0 while the track info dialog is being restored.
	            if (showingTrackInfo || creatingTrackInfoDialog)
	            	maxAgeInMilliseconds = 0;
						
				loadPlaylist(maxAgeInMilliseconds);
			}
		}

		// Set volume control stream type to STREAM_MUSIC 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
				
		// Lifecycle tracking follows the playlist setup; the display rotation is read last.
		LifecycleTracker.onCreate(this);
		
		ServiceHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotationValue = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   	super.onCreateContextMenu(menu, v, menuInfo);

	   	// Each entry uses the row position as its item id and the action's group id, both read
	   	// back in onContextItemSelected. Nothing is added for a row outside the playlist; track
	   	// info is offered only for a non-null item, and the ringtone entry only with telephony.
	   	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int offset = listOffset + info.position;
	    
	   	if (playlist != null && playlist.isValidIndex(offset)) {
	   		AudioItem item = playlist.getItem(offset);
	   		
	   		if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    }   
	}

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog once, and onPrepareDialog runs
	 * before every showing.
	 */
	private static final int DIALOG_RATE_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_PROGRESS_ID = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
	        case DIALOG_RATE_ID:
				dialog = DialogFactory.createDialog(this);
				break;
	        case DIALOG_TRACK_INFO_ID:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill its
				// fields and onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio48646InfoOkListener(this))
						.setOnCancelListener(new Radio48646InfoCancelListener(this))
						.create();
	            break;
			case DIALOG_PROGRESS_ID:
				// An indeterminate progress dialog covers the fetch that onPrepareDialog starts;
				// cancelling it goes to Radio48646ProgressCancelListener.
				ProgressDialog pdialog = new ProgressDialog(this);
				pdialog.setMessage(getString(R.string.getting_track_info));
				pdialog.setIndeterminate(true);
				pdialog.setOnCancelListener(new Radio48646ProgressCancelListener(this));
                dialog = pdialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
        }
        return dialog;
    }
	
	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Removes the share item when the share action is disabled and the refresh item when no
		// refresh action is needed. When refresh stays, refreshMenuItem is captured here and a
		// spinner requested earlier is shown now.
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
        	com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
	        	ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	        	provider.a("share_history.xml");
	        	provider.a(createShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // The menu item reference is renewed each time the menu is created, so it is not kept in
        // the bundle.
        if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Cancels a running track info task with interruption, drops the service and item references,
	 * and clears the background image's drawables.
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

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long offset) {
		// The row position plus listOffset gives the track; a negative result skips playback,
		// though the base class is still told of the click.
		int trackNumber = listOffset + position;
		if (trackNumber >= 0) {
   			playTrack(trackNumber);
    		Analytics.sendEvent("Radio", "Play", "Radio48646");
		}
	    
		super.onListItemClick(l, v, position, offset);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// handled is set only by cases that acted. The shuffle cases leave it false, so those
		// items also go to ActionBarHelper.handleMenuItem and then to the base class.
		boolean handled = false;
		
        switch(item.getItemId()) {
        	case R.id.stop:
        		if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);			
				}
        		handled = true;
        		break;
			case R.id.refresh:
				// The scroll position is saved first, so the re-expanded list reopens at the same
				// row through refreshListAdapter.
				savePlayerState();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio48646");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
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
				// The repeat items count as handled only when a playlist exists; without one
				// nothing is set and the item passes on.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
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
				
				String message = getString(R.string.no_current_track);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				handled = true;
        	default:
        		break;
        }
        
        if (!handled && ActionBarHelper.handleMenuItem(this, item)) {
    		handled = true;
        }
        
        // Returns true if any step handled the item; otherwise the base class decides.
        return handled || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the scroll and player state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
    	LifecycleTracker.onPause(this);
	    super.onPause();
	    savePlayerState();
		retainingConfig = false;
	}
	
	/**
	 * For track info, fills each section from the stored fields; for progress, starts the fetch
	 * task suited to the item; for the rate dialog, defers to DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
			case DIALOG_TRACK_INFO_ID:
				// Filled only while showingTrackInfo is set and the dialog view exists; an empty
				// title shows the track_has_no_title string instead.
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView = null;
					
					textView = (TextView)trackInfoView.findViewById(R.id.title_text);
			       	if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							textView.setText(trackInfoTitle);
						else
							textView.setText(getString(R.string.track_has_no_title));
					}

					// Each section's heading, line and text views are shown or hidden together, so
					// an empty field leaves no heading behind; the same pattern repeats for album,
					// year, shoutcast and description.
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
			       	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		       			if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
		       			if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
		       			if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							// ScrollToTop is posted so it runs after the view has taken the new
							// description text.
							if (sv != null) sv.post(new ScrollToTop(this, sv));							
						}
					} else {
		       			if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
		       			if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
		       			if (textView != null) textView.setVisibility(View.GONE);
					}
				}
				
				break;
            case DIALOG_PROGRESS_ID:
				// Chooses one of three tasks: RemoteInfoTask for live streams, AssetInfoTask for
				// items packaged as assets, and StreamInfoTask for other items. Each is stored in
				// trackInfoTask so onDestroy can cancel it.
				AudioItem item = trackInfoItem;

				if (item != null) {
					if (item.getSource().isLiveStream()) { 	// If item is streamed
						trackInfoItem = item;
						TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
		    			RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
		    			trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					} else {                    // stream is local file in APK or on SDCard
                        trackInfoItem = item;
                        TrackInfoLoadCallback loadCallback = new TrackInfoLoadCallback(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(loadCallback);
                            trackInfoTask = assetTask;
                            try {
                                String filename = item.getUri();
                                // The asset path is the playlist folder joined to the uri; for
                                // example, folder "radio" and uri "a.mp3" give "radio/a.mp3". A
                                // null or empty folder leaves the uri as it is.
                                String folder = (playlist != null) ? playlist.getFolder() : null;

                                if (folder != null && !"".equals(folder))
                                    filename = folder + "/" + filename;

                                // openFd throws IOException when the asset cannot be opened, which
                                // leads to the catch below.
                                AssetFileDescriptor afd = getAssets().openFd(filename);
                                assetTask.execute(afd);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                // On failure both the task and the item are cleared, and the error
                                // is reported by a runnable posted to the UI handler.
                                trackInfoTask = null;       // There is an error
                                trackInfoItem = null;
                                if (uiHandler != null)
                                    uiHandler.post(new ItemErrorRunnable(this, item));
                            }
                        } else {                // stream is on remote server
                            StreamInfoTask streamTask = new StreamInfoTask(loadCallback);
                            trackInfoTask = streamTask;
                            streamTask.execute(item.getUri());
                        }
                    }
				} else {					// audioItem is null
                    // A null item is reported through a posted runnable and an analytics event; no
                    // task starts.
                    if (uiHandler != null)
                        uiHandler.post(new Radio48646NullItemRunnable(this));
					Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
				break;
            case DIALOG_RATE_ID:
				DialogFactory.prepareDialog(dialog);
				break;
            default:
				break;
        }
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
        super.onRestart();

    	// Only expandable lists go back to the manager. An EXPANDED status starts a fresh
    	// expansion, SAVED loads the file with the 24-hour limit, and any other status does
    	// nothing.
    	if (playlistExpandable) {
    		LifecycleTracker.onRestart();

			PlaylistStatus playlistStatus = Radio48646_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAgeInMilliseconds = 24*60*60*1000;
				
				loadPlaylist(maxAgeInMilliseconds);
			}
		}				
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
	    savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
        super.onResume();

		if (savedListState != null) {
	    	getListView().onRestoreInstanceState(savedListState);
	    	savedListState = null;
	    }

	    LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept across a configuration change; onPause clears the
		// flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Writes the keys onCreate reads back. GettingTrackInfo is written only for a non-null
	    // item, so when it is absent the restore gives null. The dialog's scroll offset is
	    // refreshed from the live view only while the dialog is showing.
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // The list state is also kept in savedListState, so onResume restores it even when the
	    // activity is not recreated.
	    savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
			
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or binding, binds the cache service unless it is
	 * bound, and registers each of the three receivers once; onStop unregisters and nulls them, so
	 * the null checks pair each start with a stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

		playbackMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			// The START intent carries the same player type, 3, that the play button sends.
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);

			// Binding to the service results in onServiceConnected() being called on the UI thread;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// These are the five service actions AudioServiceReceiver distinguishes; the receiver
			// ignores all of them unless this playlist is the one playing.
			IntentFilter notificationFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");  
			notificationFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");  
			notificationFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");  
			notificationFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");  
			notificationFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");  
			notificationFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, notificationFilter);				
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");  
			ringtoneFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");  
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");  
			playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.ERROR");
			
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) registerReceiver(playlistReceiver, playlistFilter);
		}

		// Refreshes the screen at once in case the service is already bound and playing this list.
		updateNowPlaying();

		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only expandable lists, and only when no save or expansion is already under way.
		if (playlistExpandable && !Radio48646_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Cancels a playlist load task still running, then unbinds both services and unregisters
		// all three receivers.
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);        //Unregister receiver for playback notifications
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
		
		// The cached views are dropped so they are looked up again on the next start; dropping the
		// title view also makes updateNowPlaying read the title again.
		trackTitleView = null;
		seekBar = null;
		
		// Hiding the spinner also clears refreshInProgress, so a pending spinner request does not
		// outlive the stop.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);		
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Receives playback broadcasts from the audio service
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

    	/**
    	 * Handles state, position, title and error broadcasts; the guard below drops every
    	 * broadcast while the service is playing some other playlist.
    	 */
    	@Override
        public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
			// Do nothing unless this playlist is the one being played
			if (!isPlayingThisPlaylist()) return;
    		
    		if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
    			// Get the state from the broadcasted intent
    			String playerState = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
    			// The player type extra is read but no branch uses it; the state name alone picks
    			// the branch.
    			int playerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
    			
    			switch(PlayerState.valueOf(playerState)) {
                    // Preparing sets the title from the service, shows pause, starts the timer and
                    // resets the seek bar and time to zero.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        startProgressTimer();

                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    // Stopped resets the progress and clears the title, unless the title already
                    // shows the no_track string.
                    case Stopped:
                        setSeekBarReset();
                        updatePlayPauseButtons(false);
                        startProgressTimer();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        startProgressTimer();
                        break;
                    // Paused shows play and stops the progress timer.
                    case Paused:
                        updatePlayPauseButtons(false);
                        pauseProgressTimer();
                        break;
                    default:
                        break;
    			}
                // The list is redrawn after every state change, so its rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // Get the next progress value from broadcasted intent
                if (seekBar != null) {
                    // The seek bar moves only if it was already looked up; the time text is
                    // updated either way from the same position.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows the no_track string. Non-empty text is blanked while the player
                // is stopped and the title does not already read no_track, so a stopped player
                // shows no stale title.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);
                else {
                    if (audioService != null && audioService.getState() == PlayerState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do on track change
	    	} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				// A null error message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
    			if (errorMessage != null) setTrackTitle(errorMessage);
	    	}
    	}
    }
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Receives broadcasts from SetRingtoneService
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
        
    	/**
    	 * Both result actions are recognised, but neither branch does anything.
    	 */
    	@Override
        public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
	    	}
    	}
	}

	/**
	 * Receives broadcasts from the playlist manager service
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
        
    	/**
    	 * LOADED and EXPANDED both adopt the manager's playlist with repeat off and the current
    	 * shuffle mode, sync it with the service and refresh the list. LOADED also saves the list
    	 * and updates the now-playing display; NOT_LOADED falls back to expansion; ERROR hides the
    	 * spinner only for ERROR_EXPANDING.
    	 */
    	@Override
        public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

	        if ("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	// playThis is worked out before the playlist field is replaced, comparing the
	        	// service's list with the old one; a service holding no list also counts as
	        	// playing this one.
	        	boolean playThis = false;
				if (audioService != null) {
					Playlist player = audioService.getPlaylist();
					playThis = (player == null || player.isSameAs(playlist));
				}
				
				RepeatMode repeatMode = RepeatMode.OFF;
				// The shuffle mode is read before the swap, so it is carried over from the old
				// playlist or the service.
				PlaylistMode playlistMode = getPlaylistMode();
				
		    	Playlist newList = Radio48646_PlaylistManager.getPlaylist();
		    	if (newList != null) {
		    		playlist = newList;
			    	
		    		playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);

					syncWithServicePlaylist(playlist);

					refreshListAdapter(getListView());	// may start playing when needsPlaylistRefresh == true

					savePlaylist();
					// playThis can be true only with a non-null service, so the service calls
					// below always have one.
					if (playThis) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}

					updateNowPlaying();

					// After the display update, a paused player has its progress timer stopped.
					if (audioService != null && isPlayingThisPlaylist()
		    								&& audioService.getState() == PlayerState.Paused) {
						pauseProgressTimer();
					}
		    	}

			} else if ("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        	// A playlist that could not be loaded from its file is rebuilt by expansion, which
	        	// shows the refresh spinner.
	        	expandPlaylist();

			} else if ("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	// Mirrors the LOADED branch without the save or the now-playing update; the
	        	// manager was already asked to save after expanding.
	        	boolean playThis = false;

				if (audioService != null) {
					Playlist player = audioService.getPlaylist();
					playThis = (player == null || player.isSameAs(playlist));
				}
	        	
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = getPlaylistMode();

		    	Playlist newPlaylist = Radio48646_PlaylistManager.getPlaylist();
		    	if (newPlaylist != null) {
		    		playlist = newPlaylist;
			    	
		    		playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);

					syncWithServicePlaylist(playlist);

					refreshListAdapter(getListView());
					
					if (playThis) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
				}

		    	hideRefreshProgress();
			    	
	    	} else if ("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist has been saved

			} else if ("com.mivorio.dev315366.app311032.Radio48646.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status name picks the case; only ERROR_EXPANDING acts, by hiding the spinner
				// that expandPlaylist showed.
				String statusCode = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");	

				if (statusCode != null) {
	    			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusCode);
	    			
	    			switch(playlistStatus) {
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

}
