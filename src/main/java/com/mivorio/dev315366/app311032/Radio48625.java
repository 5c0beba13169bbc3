/*
 * Shows a list of radio streams with playback controls and drives playback through a bound
 * AudioService, keeping the list, title, time text and buttons in step with it. onStart binds the
 * audio and audio cache services and registers three broadcast receivers, and onStop undoes each
 * of these. The receivers call back into the package-visible fields and methods here. The playlist
 * is either built directly from resource arrays or obtained from Radio48625_PlaylistManager, which
 * is asked by intent to load, expand or save it and answers by broadcast. A list position plus
 * playlistOffset gives a playlist index, and context menu items carry the raw position as their
 * item id.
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

/**
 * Displays the list of radio streams with the playback controls.
 */
public class Radio48625 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sdkFlag = true;

	/**
	 * Shared by all instances; onCreate asks it for the "list" style when setting up the action
	 * bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/** Id of theme for this activity */
	int themeId = -1;

	/** Type of dialog to show  */
	private static final int DIALOG_CONFIRM_EXIT = 0;
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog. DIALOG_GETTING_TRACK_INFO is shown
	 * from the track info context item, and preparing it starts the lookup that fills the fields
	 * shown by DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/** Context menu groups */
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * Context menu group ids: onContextItemSelected picks the action by group, while the item id
	 * holds the list position the menu was opened on.
	 */
	private static final int MENU_GROUP_NOTIFY = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_RESTART = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET_PROGRESS = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/** Saved instance state keys */
	private static final String BUNDLE_LIST_STATE = "listState";
	/**
	 * Apart from the list state, which onRestoreInstanceState reads, each key is written in
	 * onSaveInstanceState and read back under the same name in onCreate. This key holds the
	 * AudioItem being looked up, not a flag.
	 */
	private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String BUNDLE_STATUS_TEXT = "StatusText";
	/**
	 * Holds progressRunning, so a spinner requested before the menu existed can still be shown
	 * after recreation.
	 */
	private static final String BUNDLE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_PLAYLIST_CAN_EXPAND = "PlaylistIsExpandable";

	/** Preference keys */
	private static final String PREFERENCE_LIST_INDEX = "listIndex";
	/**
	 * Keys in the activity's private preferences. savePlaybackState writes all four, and
	 * updatePlaylistView reads the list index and top to restore scrolling.
	 */
	private static final String PREFERENCE_LIST_TOP = "listTop";
	private static final String PREFERENCE_PLAYER_STATE = "playerState";
	private static final String PREFERENCE_CURRENT_TRACK = "currentTrack";

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; this is the maximum age passed to loadPlaylist
	 * on a normal start or restart.
	 */
	private static final long ONE_DAY_IN_MILLISECS = 86400000L;

	/** Audio player data: Type of player required or preferred (ie, audio file or streaming audio) */
	private PlayerType playerType = PlayerType.STREAM;

	/** Audio player data: The list of streams */
	Playlist playlist;
	/** Audio player data: The loader used to load the playlist */
	PlaylistLoader playlistLoader;
	/** Audio player data: A reference to the audio service used for streaming. */
    AudioService audioService;
    /** Audio player data: A reference to the audio cache service used for downloaded audio */
    AudioCacheService audioCacheService;
    /** Audio player data: Offset added to list positions to get playlist indexes. */
    private int playlistOffset;

	/** Audio player UI: Title of the audio track that is playing, or a status message */
	String statusText;
    /**
     * Looked up lazily with findViewById and cached; each stays null until found, and every use
     * checks for null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /** Audio player UI: Text view that shows current playing time. */
    TextView currentTimeView;
    /** Audio player UI: The seek bar */
    SeekBar seekBar;
    /** Audio player UI: Track title view */
    private TextView trackTitleView;
    /** Audio player UI: The background image */
    private ImageView backgroundImage;

    /** Flag to indicate whether alarm tone feature is available */
    private boolean alarmEnabled = false;
    /** Flag to indicate whether notification tone feature is available */
    private boolean notificationEnabled = false;
    /** Flag to indicate whether ring tone feature is available */
    private boolean ringtoneEnabled = false;
    /** Flag to indicate whether share submenu is available */
    private boolean shareEnabled = true;
    /** Flag to indicate whether share menu item is available */
    private boolean shareMenuEnabled = false;

	/** Audio player: True if audio has been paused rather than stopped */
	boolean audioPaused = false;
    /** Time blink: True if the next blink shows the current time */
    boolean blinkVisible;
	/** Track info structure: True if showing track info */
	boolean showingTrackInfo;
	/** Track info data: The track whose information is being retrieved */
	AudioItem trackInfoItem;
	/** Track info data: The view to which track info is added once it has been obtained */
	private View trackInfoView;
	/** Track info data: The asynchronous task that gets track info */
	TrackInfoTask2 trackInfoTask;
	/** Track info data: The saved track title */
	String trackInfoTitle;
	/** Track info data: The saved track album */
	String trackInfoAlbum;
	/** Track info data: The saved track artist */
	String trackInfoArtist;
	/** Track info data: The saved track year */
	String trackInfoYear;
	/** Track info data: The saved track shoutcast info */
	String trackInfoShoutcast;
	/** Track info data: The saved track description */
	String trackInfoDescription;
	/** Track info data: The track image */
	String trackInfoImage;
	/** Track info data: The saved vertical position of the scroll view in the track info dialog */
	int trackInfoScrollY;
	/** Asynchronous tasks: Cancelled when the activity stops. */
	RadioCacheSyncTask3 playlistLoadTask;

	/** Misc: A toast used for displaying the name of the track during rapid "skip" events */
	private Toast toast = null;
	/** Menu: Indeterminate progress menu item */
	private MenuItem refreshMenuItem;
	/** Misc: Indicate whether progress is running */
	private boolean progressRunning;
	/** Misc: Indicate whether the option menu needs a refresh item (to trigger re-creation of playlist) */
	private boolean needsRefreshAction;
	/** Misc: Indicate whether the playlist can be expanded */
	private boolean playlistExpandable;
	/** Misc: Indicate whether the first track should be played once the playlist view is updated */
	boolean refreshPending;
	/** Misc: The display rotation. See {@link Display#getRotation()} */
	private int displayRotation = -1;


	// *******************************************************************************
	// BUSINESS METHODS
	// *******************************************************************************

	/**
	 * Builds a text label specifying the full name of the given track.
	 * @param item The track
	 * @return The track label
	 */
	private String buildTrackLabel(AudioItem item) {
		// The label body starts empty, so a null item yields the listening_to text around an empty
		// string.
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Album, artist and year are joined with ", " inside parentheses, and empty parts
				// are skipped. For example, title "Song" with album "Live", no artist and year
				// "1999" gives "Song (Live, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// The URI is added after a non-empty title, separated by a space; a track without
				// a title gets the URI alone from the branch below.
				if (item.shouldShareUri()) {
					if (title.length() > 0) title += " ";
					title += item.getUri();
				}
			}
			else {
				// With no title the URI is used instead; if it is empty too, the label body stays
				// empty.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					title = item.getUri();
				}
				else {
					title = "";
				}
			}
		}
		// The built text is wrapped in the listening_to format, which createShareIntent and the
		// share context item both rely on.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Sets the given track as a ringtone
	 * @param trackIndex The index of the track in the playlist
	 * @param ringtoneType The type of ringtone one of Ring, Notification, or Alarm
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {

		// The checks run in this order: mounted external storage, a playlist, a valid index, a
		// non-live source, and telephony for ring tones. The first check that fails shows a long
		// toast, and nothing is started.
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					// Live streams are refused for every ringtone type.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else {
						// Notification and alarm sounds are still allowed without telephony; only
						// TYPE_RINGTONE is refused.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							// Device has no telephony, so it can't have a ring tone.
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else {
							// The service receives the item, the playlist's folder and the type.
							// Its outcome comes back as a RINGTONE_SET or ERROR broadcast to
							// SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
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
			// getRingtoneTypeName throws IllegalArgumentException for any type other than the
			// three RingtoneManager constants, which are the only ones passed to this method.
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * @param maxAge If the playlist is older than this allowable time, it is reloaded,
	 * otherwise the cached playlist is loaded.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// PlaylistManagerReceiver, and the latter leads to expandPlaylist. onCreate passes a
		// maximum age of 0 when a track info dialog is being restored.
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.LOAD",
				null, this, Radio48625_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48625_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Updates the playlist view, if it exists.
	 * @param listView The PlaylistView
	 */
	void updatePlaylistView(ListView listView) {
		// Without a list view nothing happens, including the pending refresh check.
		if (listView != null) {
			// The first call creates the adapter; later calls hand the current playlist, which may
			// be null, to the existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48625));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position saved by savePlaybackState; with nothing saved, both
			// values default to 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PREFERENCE_LIST_INDEX, 0);
				int top = prefs.getInt(PREFERENCE_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A pending refresh is done once the playlist is available.
			if (refreshPending && playlist != null && audioService != null) {
				boolean matches = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isActive() && !matches)) {
					// Playback restarts at index 0 when the service is idle, or busy with a
					// different playlist.
					playTrack(0);
				}
				// The flag is cleared whether or not playback started, so a pending refresh is
				// tried only once.
				refreshPending = false;
			}
		}
	}

	/**
	 * Sets the specified playlist mode, and updates the playlist and audio service if necessary.
	 * @param mode The mode to be set.
	 * @param message The message being displayed to the user. This is displayed in
	 * a Toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is applied to the local playlist and to the service's playlist, which may be a
		// different object, and is then stored by enum name under PLAYLIST_MODE; commit writes
		// synchronously.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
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
		// Menu callers pass null, so they change the mode without a toast; the shuffle indicator
		// passes a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode, and updates the playlist and audio service if necessary.
	 * @param repeatMode The mode to be set.
	 * @param message The message being displayed to the user. This is displayed in
	 * a Toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Follows the same pattern as setPlaylistMode: the service, the local playlist and the
		// REPEAT_MODE preference all receive the new mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Displays the given text.
	 * @param message The text to be displayed
	 */
	private void showToast(String message) {
		// A single Toast is kept and its text replaced, so rapid calls update the message on
		// screen instead of queuing one toast per call.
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
	 * The pause button shows only when a track is emphasized and the service plays this playlist;
	 * otherwise the play button shows, so at most one of the two is visible.
	 */
	void updatePlayPauseButtons(boolean emphasizeActiveButton) {
		boolean isTrackLoaded = emphasizeActiveButton && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isTrackLoaded) {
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
			if (isTrackLoaded) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the given URL has been downloaded to the audio cache.
	 * @param url The URL of the track
	 * @return True if the cached file exists
	 */
	boolean isCached(String url) {
		// Returns false when the cache service is not bound or the URL is null or empty. Otherwise
		// it returns true only if a file exists at the path the cache service gives for the URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * The adapter must already be set, which updatePlaylistView does, because the item is read
	 * from it at the same index that is set on the playlist.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service gets this playlist and refreshes it before the play intent is sent, so
			// TRACK_INDEX points into this playlist; auto play is switched off first.
			audioService.setPlaylist(playlist);

			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached view makes refreshPlaybackUi set the title from the service's
			// now-playing text, since it does so only while trackTitleView is null.
			trackTitleView = null;
			// If the service is not bound yet, it is bound with the same play intent, and
			// serviceBinding stops onStart from binding a second time. When it is already bound,
			// the UI is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Moves the playback state of the audio service's playlist over to the given playlist,
	 * and puts the given playlist onto the audio service.
	 * @param newPlaylist The playlist to be used by the audio service
	 */
	void transferPlaybackState(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist; a service without a playlist
		// simply receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service already plays this.playlist, the index search is skipped and only
				// the player state is copied.
				if (!servicePlaylist.matches(playlist)) {
					// A service playlist with another id than the new one is left untouched; the
					// method returns before setPlaylist.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is kept when it points at the item the service is
					// playing. Otherwise the current item is looked up in the new playlist, first
					// as the same item and then by URI, giving -1 when there is no current item.
					// For example, with a service index of -1 and the current item's URI at
					// position 5 of the new playlist, the new current index becomes 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one outside the new playlist, leaves the new playlist's
					// current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * currentTimeView is found only here, so startProgressTimer has no view to show until this
	 * method has run once.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Gets the type of ringtone, given the type code.
	 * @param ringtoneType The type of ringtone
	 * @return The type of ringtone
	 * @throws IllegalArgumentException Occurs when an invalid ringtone type is given.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Maps the three RingtoneManager type constants to display names; any other value throws
		// IllegalArgumentException to the caller.
		String typeName;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	void setTrackTitle(String trackTitle) {
		// statusText keeps the text even when no view is found. It is saved in instance state and
		// compared with the no_track text by the receivers.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.EXPAND",
    			null, getApplicationContext(), Radio48625_PlaylistManager.class);

    	// An empty named playlist is built and set as the manager's current playlist. The manager
    	// fills it from the resource arrays sent below and answers with PLAYLIST_EXPANDED or
    	// ERROR.
    	PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist existingPlaylist = builder
        		.setName("Radio48625/radio_playlist_311032_315366_48625")
        		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        		.setPlaylistMode(getPlaylistMode())
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner(getClass().getName())
        		.build();

    	if (existingPlaylist != null) {
    		Radio48625_PlaylistManager.setCurrentPlaylist(existingPlaylist);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48625_track_files);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48625_track_titles);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48625_track_descriptions);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48625_track_types);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48625_playlist.json");
    		// SAVE_AFTER_EXPANDING asks the manager to save the result, which is why the
    		// PLAYLIST_EXPANDED handler does not call savePlaylist.
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		// The spinner stays until PlaylistManagerReceiver calls hideRefreshProgress, or until
    		// onStop hides it.
    		showRefreshProgress();
    	}
    	else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Without a new playlist, the list is shown with whatever playlist the activity
			// already holds.
			updatePlaylistView(getListView());
    	}
    }

	/**
	 * Determines which playlist mode to use.
	 * @return One of <code>SEQUENTIAL</code> or <code>SHUFFLE</code>.
	 */
	final PlaylistMode getPlaylistMode() {
		// The mode comes first from the local playlist, then from the audio service, and is
		// SEQUENTIAL when neither exists.
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void savePlaybackState() {
		// The first visible row and its pixel offset from the top of the list are saved; an empty
		// list gives an offset of 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREFERENCE_LIST_INDEX, index);
				editor.putInt(PREFERENCE_LIST_TOP, top);
				// Player state and current index are saved only when a playlist exists.
				if (playlist != null) {
					editor.putString(PREFERENCE_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREFERENCE_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Determines whether this playlist is the same as the playlist used by the audio service.
	 * @return True if the playlist matches the one used by the audio service.
	 */
	final boolean isPlayingThisPlaylist() {
		// Returns false when either the service or the local playlist is missing; the receivers
		// check this before touching the UI.
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			result = playlist.matches(audioPlaylist);
		}
		return result;
	}

	/**
	 * Starts the progress timer and shows the current time.
	 */
	void startProgressTimer() {
		// Needs both the timer and currentTimeView. The view is set only by setCurrentTimeText, so
		// before that runs the timer is not started.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the progress timer.
	 */
	void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	/**
	 * Moves the seek bar and the current time back to the start.
	 */
	void resetSeekBar() {
		// Also restores the seek bar reference that onStop clears.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private boolean hasTelephony() {
		TelephonyManager tm =
		         (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so only a reported
		// PHONE_TYPE_NONE disables ring tones.
		boolean hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	/**
	 * Creates a share intent using the data currently being played
	 * @return The initialized share intent with default content
	 */
	private Intent createShareIntent() {
		// The text comes from the service's current track, then from the local playlist's current
		// item, and finally from the action bar title; each source is used only when the earlier
		// one gives nothing.
		Intent shareIntent;
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track text is never shared as a title, but the URI may still be added below.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (shareText.length() > 0) shareText += " ";
				shareText = shareText + currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			shareText = buildTrackLabel(item);
		}
		// For example, with no bound service and no current playlist index, shareText stays empty,
		// so the listening_to format is filled with the action bar title.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Shows the indeterminate progress option-menu item.
	 */
	private void showRefreshProgress() {
		// When the refresh menu item exists, the spinner is shown now. Otherwise progressRunning
		// records the request, and onCreateOptionsMenu shows the spinner once the item is created.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		}
		else {
			progressRunning = true;
		}
	}

	/**
	 * Hides the indeterminate progress option-menu item.
	 */
	final void hideRefreshProgress() {
		// Also clears the pending request, so a later menu creation will not show the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRunning = false;
	}

	/**
	 * Refreshes the UI components required for showing the current playback state.
	 */
	final void refreshPlaybackUi() {
		// Acts only while the service plays this playlist. The title is set only after playTrack
		// or onStop has cleared the cached title view.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
		        	setTrackTitle(audioService.getNowPlayingText());
		        }
				int currentPosition = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (currentPosition != -1) {
					setCurrentTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					setCurrentTimeText("0:00");
				}
				// positionUpdater is posted once, one second later, and only while the service is
				// playing.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else {
				setCurrentTimeText("0:00");
			}
			// The buttons follow isPlaying, so a paused or stopped service shows the play button.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.action.SAVE",
				null, this, Radio48625_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48625_playlist.json");
		// The intent carries only the file name, so the playlist itself is handed to the manager
		// through its static current playlist before the service starts.
		Radio48625_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	// *******************************************************************************
	// TIMER AND HANDLER METHODS
	// *******************************************************************************

    private final Handler handler = new Handler();

    /**
     * Updates the player UI with the current audio position.
     */
    Runnable positionUpdater = new RadioProgressUpdater48625(this);


    /**
     * Sets the current position of the seek bar and the current time text field.
     */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkVisibilityRunnableV3(this));


	// *******************************************************************************
	// SERVICE CONNECTION METHODS
	// *******************************************************************************

	boolean serviceBound = false;
	/** Flag used to avoid errors caused by spamming the service binding */
	private boolean serviceBinding = false;
	private boolean retainingInstance;
	/**
	 * Connection for AudioService; it is bound in onStart or playTrack and unbound in onStop while
	 * serviceBound is set.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnectionV3(this);
	/**
	 * Connection for AudioCacheService; it is bound in onStart unless cacheBound is set, and
	 * unbound in onStop.
	 */
	private ServiceConnection playerConnection = new CacheServiceConnectionV3(this);
	boolean cacheBound;


	// *******************************************************************************
	// BROADCAST RECEIVER METHODS
	// *******************************************************************************

    /** Receiver for audio service broadcasts */
    private Radio48625$AudioServiceReceiver audioReceiver;
    /** Receiver for ringtone service broadcasts */
    private Radio48625$SetRingtoneReceiver ringtoneReceiver;
    /** Receiver for playlist manager broadcasts */
    private Radio48625$PlaylistManagerReceiver playlistReceiver;


	// *******************************************************************************
	// OPTIONS MENU METHODS
	// *******************************************************************************

	/**
	 * Handles menu option selections.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// handled decides whether ActionBarHelper and then the superclass get the item. The
		// shuffle cases leave it false, so those items also reach both fallbacks.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
            	Intent intent = new Intent(audioService.getStopAction(), null,
            			Radio48625.this, audioService.getClass());
            	startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list scroll is saved first so that updatePlaylistView can restore it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48625");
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
        	// Repeat items do nothing without a playlist, and the item then goes on to the
        	// fallbacks.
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
			// This item only ever shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
        	break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With shareMenuEnabled off, the share item is removed from the inflated menu.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        }
        else {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item is kept only when needsRefreshAction is set. Its reference lets
        // showRefreshProgress swap in the spinner, and a spinner requested earlier through
        // progressRunning is shown now.
        if (needsRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressRunning) {
        		showRefreshProgress();
        	}
        }
        else {
        	// Clearing the reference makes showRefreshProgress record the request in
        	// progressRunning instead.
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids hold the raw list position; onContextItemSelected adds playlistOffset
		// again to reach the same playlist index.
		int adjustedPosition = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(adjustedPosition)) {
			AudioItem item = playlist.getItem(adjustedPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the playlist has an item at that index.
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ring tone entry also needs telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFY, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    // *******************************************************************************
	// LIFECYCLE METHODS
	// *******************************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service and starts it at the playlist's current
			// index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
	            	audioService.setPlaylist(playlist);
	            	audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							Radio48625.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					// This is the same PLAYER_TYPE value that onStart sends when binding.
					intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.sendEvent("Radio", "Play", "Radio48625");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
	            	Intent intent = new Intent(audioService.getPauseAction(),  null,
	            			Radio48625.this, audioService.getClass());
	            	 startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
	            	Intent intent = new Intent(audioService.getStopAction(), null,
	            			Radio48625.this, audioService.getClass());
	            	startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service;
				// otherwise they only move the local current index and redraw the list.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),  null,
	            			this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						// Without playback, next only moves the local playlist on, as prev does.
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL is switched back to SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist, the cycle starts as if the mode were OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 	getString(R.string.repeating_all_songs));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result;
		// The item id is the list position stored in onCreateContextMenu; -1 means the item
		// carries no position, so it goes to the superclass.
		int adjustedIndex = menuItem.getItemId();
		if (adjustedIndex != -1) {
			int index = playlistOffset + adjustedIndex;
			// Handled groups return true even when a guard stops the action; unknown groups return
			// the superclass result directly.
			switch (menuItem.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case MENU_GROUP_NOTIFY:
				if (notificationEnabled) setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case MENU_GROUP_ALARM:
				if (alarmEnabled) setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String text = buildTrackLabel(item);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);

						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}

				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						item.getSource().isLiveStream();
						// trackInfoItem must be set before showDialog, because onPrepareDialog
						// reads it to start the lookup.
						trackInfoItem = item;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					// Only downloadable, non-live items are fetched. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts the
					// service.
					if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.sendEvent("Radio", "Play", "Radio48625");
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					// Works the same as download and play, with auto play off.
					if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case MENU_GROUP_PLAY:
				playTrack(index);
				Analytics.sendEvent("Radio", "Play", "Radio48625");
				break;
			case MENU_GROUP_RESTART:
				playTrack(index);
				Analytics.sendEvent("Radio", "Play", "Radio48625");
				break;
			case MENU_GROUP_PAUSE:
				// Pause and stop act only on the current track of this playlist, and only while
				// the service is playing it.
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	            	audioService.refreshPlaylist();
	            	audioService.setAutoPlay(false);
	            	startService(new Intent(audioService.getPauseAction(),  null,
	            			this, audioService.getClass()));
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	            	audioService.refreshPlaylist();
	            	audioService.setAutoPlay(false);
	            	startService(new Intent(audioService.getStopAction(),  null,
	            			this, audioService.getClass()));
				}
				break;
			case MENU_GROUP_RESET_PROGRESS:
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the current track, both the service position and the cached progress are
					// reset; for any other track, only the cached progress is reset, which needs a
					// bound cache service. The list is redrawn only when something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		            	audioService.refreshPlaylist();
		            	audioService.setAutoPlay(false);
		            	audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						// Deleting goes to the bound cache service, or to a DELETE intent when it
						// is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls, action bar and background, restores saved state, and then obtains
        // the playlist; the services and receivers are set up later in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Find the ViewStub and change the layout, then display it
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	// The stub in audio_list is swapped for the radio controls layout; NO_ID lets the
        	// inflated root keep its own id.
        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(View.NO_ID);
        	View inflated = stub.inflate();
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	}
        	else {
        		TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
        		if (titleView != null) {
        			try {
        				// The title colour is parsed from a hex string; the catch below covers a
        				// parse failure.
        				int titleColor = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
						// The default text color is kept.
					}
        		}
        	}
        }

        // Clicks on play, pause and stop are sent to onClick.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

		Analytics.initTracking(this);
        // themeId is looked up only once; -1 marks it as not yet set.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActionBarHelper.setupActionBar(actionBar, false,
	        		themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48625_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	frostingView.setBackgroundColor(0x7F333333);
        }

        // True if track info was being shown or retrieved before the restart
        boolean trackInfoPending;
        // trackInfoPending is true when an info lookup was running or the info dialog was open, so
        // the playlist is loaded below with a maximum age of 0.
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
			// A restored status text is shown again at once, before any service has connected.
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);
			needsRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_CAN_EXPAND);
		}
        else {
        	trackInfoPending = false;
        }
		refreshPending = false;

		// When the manager is not already loading, an expandable playlist is requested from the
		// manager, and any other playlist is built directly from the resource arrays and shown.
		if (!Radio48625_PlaylistManager.isLoading(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Radio48625_track_types, R.array.Radio48625_track_files);
	        if (playlistExpandable) {
	        	needsRefreshAction = true;
				// A normal start accepts a cached playlist up to one day old; a pending track info
				// dialog passes 0 instead.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? ONE_DAY_IN_MILLISECS : 0L);
	        }
	        else {
	        // Setup playlist from the track resources.
	        playlist = new PlaylistBuilder(this)
	        	.setName("Radio48625/radio_playlist_311032_315366_48625")
            	.setTracks(this,
						R.array.Radio48625_track_files,
						R.array.Radio48625_track_titles,
						R.array.Radio48625_track_descriptions,
						R.array.Radio48625_track_types
						)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        	.setPlaylistMode(getPlaylistMode())
	        	.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
	        // A playlist built directly is shown at once, since no manager broadcast will follow.
	        updatePlaylistView(listView);
	        }
		}
		else {
			// While the manager is loading, the expandable flag is recomputed only on a fresh
			// start, since a recreation restores it; the playlist itself arrives later by
			// broadcast.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48625_track_types, R.array.Radio48625_track_files);
		    	needsRefreshAction = playlistExpandable;
			}
			// A running expansion shows the spinner again, ready for the PLAYLIST_EXPANDED or
			// ERROR broadcast.
			if (Radio48625_PlaylistManager.isExpanding(this)) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
        case DIALOG_CONFIRM_EXIT:
        	dialog = DialogFactory.createDialog(this);
            break;
        case DIALOG_TRACK_INFO:
    		LayoutInflater inflater = LayoutInflater.from(this);
    		// The inflated view is kept in trackInfoView; onPrepareDialog fills it, and
    		// onSaveInstanceState reads its scroll position.
    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        	builder = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)
		    	.setPositiveButton(android.R.string.ok, new RadioDialogClickListener48625(this))
	        	.setOnCancelListener(new RadioCancelListener48625(this));
        	dialog = builder.create();
        	break;
        case DIALOG_GETTING_TRACK_INFO:
            // An indeterminate progress dialog is shown while the info task runs; its cancel
            // handler receives the activity.
            ProgressDialog gettingTrackInfoProgressDialog = new ProgressDialog(this);
            dialog = gettingTrackInfoProgressDialog;
            gettingTrackInfoProgressDialog.setMessage(getString(R.string.getting_track_info));
            gettingTrackInfoProgressDialog.setIndeterminate(true);
            gettingTrackInfoProgressDialog.setOnCancelListener(new RadioDialogCancelHandler48625(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;

        }
		return dialog;
	}

	@Override
	protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

		// Cancelling with true allows the running task's thread to be interrupted, and the
		// references are then dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Both drawables are removed from the background view before its reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative adjusted positions are ignored; otherwise the track starts and a play event is
        // sent.
        int adjustedPosition = position + playlistOffset;
        if (adjustedPosition >= 0) {
        	playTrack(adjustedPosition);
        	Analytics.sendEvent("Radio", "Play", "Radio48625");
        }
        super.onListItemClick(l, v, position, id);
    }

	@Override
	protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    	// The list scroll and player state are saved each time the activity leaves the foreground.
    	savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The title always shows, falling back to track_has_no_title. Each other section is
			// shown with its heading and line only when its text is non-empty, and is hidden
			// together with them otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoText.setText(trackInfoTitle);
					}
					else {
						trackInfoText.setText(getString(R.string.track_has_no_title));
					}
				}
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoArtist);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoAlbum);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoYear);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoShoutcast);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}

				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoDescription);
						trackInfoText.setVisibility(View.VISIBLE);
						// The scroll runnable is posted so that it runs later on the UI thread
						// rather than during dialog preparation.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
						    // Post scroll task.
						    scrollView.post(new RadioScrollRunnable48625(this, scrollView));
						}
					}
				}
				else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams use RemoteInfoTask on the URI, assets use AssetInfoTask on a
				// descriptor opened from the assets, and other items use StreamInfoTask on the
				// URI.
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new TrackInfoCallbackV3(this, item));
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[] { item.getUri() });
				}
				else {
					trackInfoItem = item;
					RadioMetadataCallback48625 callback = new RadioMetadataCallback48625(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;
						try {
							String url = item.getUri();
							// A non-empty playlist folder is put in front of the URI, so folder
							// radio and URI a.mp3 open radio/a.mp3.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(url) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
					    		handler.post(new RadioTrackInfoTask48625(this, item));
					    	}
						}
					}
					else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// Without an item, an error runnable is posted and an analytics event records the
				// failure.
				if (handler != null) handler.post(new RadioTrackInfoErrorTask48625(this));
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}

		}
		else if (id == DIALOG_CONFIRM_EXIT) {
		    DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded on restart: an EXPANDED status expands again,
		// SAVED loads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			PlaylistStatus storedPlaylistStatus
				= Radio48625_PlaylistManager.getStoredStatus(this);
			if (storedPlaylistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (storedPlaylistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_IN_MILLISECS);
			}
		}
	}

	private Parcelable listState;

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and then clears it.
		listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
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
		// retainingInstance is set here and cleared again in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// The list state is also kept in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, listState);
		if (trackInfoItem != null) {
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll position is captured only while the info dialog is showing; otherwise no
		// value is written, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		// progressRunning is saved so that a pending spinner request survives recreation.
		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, progressRunning);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needsRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_CAN_EXPAND, playlistExpandable);
		outState.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
		// serviceBinding stops a second bind while one is already pending from playTrack or an
		// earlier start; the START action and PLAYER_TYPE extra go with the bind intent.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound unless it is already bound.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and sets the field back to null, so every registration is paired with an
		// unregistration.
		if (audioReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio48625$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
        }

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
           	ringtoneReceiver = new Radio48625$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
        }

		if (playlistReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio48625$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
        }

		// Updates the UI from the service if a reference to it is still held; otherwise nothing
		// changes until the service connects.
		refreshPlaybackUi();

		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
        super.onStop();
	    // An expandable playlist is saved on stop unless the manager is already saving or
	    // expanding.
	    if (playlistExpandable && !Radio48625_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
    	}

	    // Prevent leak errors
    	if (playlistLoadTask != null) {
			// The load task is cancelled with interruption allowed, and its reference is dropped.
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Unbinding resets both binding flags so that onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(playerConnection);
			cacheBound = false;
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

		// Cached views are cleared so they are looked up again; refreshPlaybackUi then sets the
		// title, because trackTitleView is null.
		trackTitleView = null;
		seekBar = null;

		// The spinner is hidden and its pending flag cleared.
		hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
