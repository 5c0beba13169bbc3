/*
 * A list activity that shows one radio playlist, plays its tracks through a bound AudioService and
 * mirrors playback in its controls. onCreate either asks Radio48614_PlaylistManager to load a
 * saved playlist, when the track resources are expandable, or builds the playlist directly from
 * resource arrays; manager results arrive through Radio48614$PlaylistManagerReceiver. onStart
 * binds the audio and cache services and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so the service fields can be null at any time and each use checks them.
 * Playlist objects travel to and from the manager through its static setPlaylist and getPlaylist
 * rather than inside intents.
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

public class Radio48614 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean				useCompactLayout = true;
	int									themeIndex = -1;	
	private PlayerType					playerType = PlayerType.STREAM;
	private Toast						toast = null;
	/**
	 * When set, the next refreshList with a bound service starts track 0 if the service is idle or
	 * busy with another playlist; refreshList clears it after acting.
	 */
	boolean								needsListRefresh;
	/**
	 * Added to adapter positions to turn them into playlist indices in click and context-menu
	 * handling.
	 */
	private int							listOffset;
	private static ThemeHelper			actionBarHelper = new ThemeHelper();
	private ImageView					backgroundImage;
	private ImageButton					playButton;
	private ImageButton					pauseButton;
	private ImageButton					stopButton;
	TextView							currentTimeView;
	/**
	 * The activity's own playlist; it can differ from the service's playlist when another screen
	 * is playing, which isPlayingThisPlaylist detects.
	 */
	Playlist							playlist;
	private MenuItem					refreshMenuItem;
	/**
	 * Remembers a refresh that started before the menu item existed so onCreateOptionsMenu can
	 * show the spinner later; also kept across recreation.
	 */
	private boolean						refreshInProgress;
	private boolean						playlistExpandable;
	CacheSyncTask48614					playlistTask;
	private boolean						retainingConfig;
	private Parcelable					listState;
	/**
	 * Decides whether the options menu keeps its refresh item; set only when the playlist is
	 * expandable.
	 */
	private boolean						needRefreshAction;
	AudioService						audioService;
	private Radio48614$AudioServiceReceiver	audioServiceReceiver;
	private Radio48614$SetRingtoneReceiver	setRingtoneReceiver;
	private Radio48614$PlaylistManagerReceiver playlistManagerReceiver;
	boolean								showingTrackInfo;
	String								trackInfoTitle;
	String								trackInfoAlbum;
	String								trackInfoArtist;
	String								trackInfoYear;
	String								trackInfoShoutcast;
	String								trackInfoDescription;
	int									trackInfoScrollY;
	/**
	 * Item whose info is being fetched; set before showing dialog 3 and saved across recreation so
	 * the fetch can start again.
	 */
	AudioItem							pendingTrackItem;
	TrackInfoTask2						trackInfoTask;
	private View						trackInfoView;
	private TextView					trackTitleView;
	/**
	 * Last text given to setTrackTitle, kept even while the title view is missing and saved in the
	 * instance state.
	 */
	String								statusText;
	AudioCacheService					audioCacheService;
	PlaylistLoader						playlistLoader;
	/**
	 * serviceBound is expected to be set by the connection callback; serviceBinding marks a bind
	 * already in flight so onStart does not bind twice, and onStop clears both.
	 */
	boolean								serviceBound = false;
	private boolean						serviceBinding = false;
	boolean								cacheServiceBound;
	SeekBar seekBar;
	private boolean						ringtoneEnabled = false;
	private boolean						notificationEnabled = false;
	private boolean						alarmEnabled = false;
	private boolean						shareEnabled = true;
	private boolean						shareProviderEnabled = false;
	boolean								blinkVisible = false;
	private final Handler				mainHandler = new Handler();
	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int							rotation = -1;
	private ServiceConnection			audioServiceConnection = new AudioServiceConnection5(this);	
	private ServiceConnection			cacheServiceConnection = new AudioCacheServiceConnection48614(this);
	/**
	 * Timer driving elapsed-time updates; the receivers start it on Preparing, Playing and Stopped
	 * and stop it on Paused.
	 */
	ProgressTimer						progressTimer = new ProgressTimer(
		new ProgressUpdater4(this));
	/**
	 * Posted by refreshNowPlaying one second after a refresh while the service is playing.
	 */
	Runnable							positionUpdater = new PositionUpdater48614(this);
    
    /**
     * Builds the listening-to text from an item's title, appending album, year and genre in
     * parentheses separated by commas, and the URI when the item allows sharing it; with no title
     * it uses the URI alone. For example title "News", no album, year "2010" and genre "Talk" give
     * "News (2010, Talk)". A null item, or an item with neither title nor URI, passes an empty
     * argument to the listening-to string.
     */
    private String formatNowPlaying(AudioItem item) {
    	String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String genre = item.getGenre();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				nowPlaying = title;
				if (hasAlbum || hasYear || hasGenre) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasYear)
							nowPlaying += ", " + year;
						if (hasGenre)
							nowPlaying += ", " + genre;
					} else if (hasYear) {
						nowPlaying += year;
						if (hasGenre)
							nowPlaying += ", " + genre;
					} else if (hasGenre) {
						nowPlaying += genre;
					}
					nowPlaying += ")";
				}
				// The shared URI follows the title part after a single space.
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					nowPlaying = item.getUri();
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks in order: mounted external storage, a playlist, a valid index, a non-live source and,
	 * for ringtones only, a phone radio, toasting the first failure. Otherwise the item, playlist
	 * folder and type go to SetRingtoneService, whose replies reach
	 * Radio48614$SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				else
					item = null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// getRingtoneTypeName throws IllegalArgumentException for anything but the
						// three RingtoneManager types, so callers must pass one of those.
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist with the given maximum age;
	 * onCreate passes 0 when restoring track-info state and one day otherwise. The outcome returns
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.action.LOAD",
				null, this, Radio48614_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
				"Radio48614_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position that savePlaybackPosition stored. A null list view skips all of it,
	 * including the restore and the auto-start.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio48614);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Mode 0 is MODE_PRIVATE, the same per-activity store savePlaybackPosition writes.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Starts track 0 when the service is idle, or active on a different playlist, then
			// clears the flag so this happens once.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean isMyPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isMyPlaylistPlaying))
					playTrackAt(0);
				needsListRefresh = false;
			}
		}
	}

	// Carries the service's current track and player state over to the new playlist.
	void syncPlaylists(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// When the service already plays this activity's current playlist, index copying
				// is skipped and only the player state is carried over.
				if (!currentPlaylist.matches(playlist)) {
					// A service playlist describing a different list means no handover at all: the
					// method returns before setPlaylist.
					if (!currentPlaylist.isSameAs(newPlaylist))
						return;
					int index = currentPlaylist.getCurrentIndex();
					// The service playlist's index is trusted only if it points at the item the
					// service is actually playing; otherwise that item is looked up in the new
					// playlist by identity, then by URI, and -1 means not found.
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					// An index not valid in the new playlist leaves the new playlist's current
					// index as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, so a bound service then always
			// receives the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	// True if the cache service holds a file for the given URI.
	boolean isCachedFileAvailable(String uri) {
		// Null or empty URIs and an unbound cache service return false without touching the file
		// system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which can be
	 * separate objects, then stores it under PLAYLIST_MODE in the shared AudioActivity
	 * preferences; a null or empty message shows no toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String toastMessage) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist audioServicePlaylist = null;
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		if (audioServicePlaylist != null)
			audioServicePlaylist.setPlaylistMode(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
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
	 * Sets repeat mode on the service and on the local playlist and persists it under REPEAT_MODE
	 * in the same shared preferences as the playlist mode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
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

	private void showToast(final String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// Reuse a single toast so messages don't pile up
			if (toast == null) {
				toast = Toast.makeText(Radio48614.this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service is on this playlist;
	 * every other case shows play, so a service playing another playlist never shows pause here.
	 * Buttons are looked up when not yet found.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
        	if (isPlayingThisPlaylist)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
        	if (isPlayingThisPlaylist)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Marks the position current, installs this playlist in the service with autoplay off and
	 * sends the play action with the track index. Requires the list adapter to be set, since its
	 * item at the position is read before anything else is checked.
	 */
	void playTrackAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio48614.this, audioService.getClass());
			intent.putExtra(
					"com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Clearing the cached title view makes refreshNowPlaying look it up again and take the
			// title from the service.
			trackTitleView = null;
			// Binds with the same play intent when not yet bound (flag 1 is BIND_AUTO_CREATE);
			// when already bound the title and time are refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, 1);
			} else {
				// Update Now Playing title
				refreshNowPlaying();
			}
		}
	}
	
	/**
	 * Looks the time view up when it is missing, so the text is still applied after onStop or
	 * before first use.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	void setTrackTitle(String text) {
		// Always keep track of current title text
		statusText = text;
		// If current title field has been retrieved, update it. If not, we'll
		// need to retrieve it when the view becomes active.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}		
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Builds an empty named playlist, puts it in the manager's static holder and asks the manager
	 * to fill it from the four track resource arrays and save the result to the JSON file. The
	 * reply is PLAYLIST_EXPANDED or an ERROR status; both handlers hide the refresh indicator
	 * shown here. If the builder returns null, the current list is refreshed instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio48614_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
        	.setName("Radio48614/radio_playlist_311032_315366_48614")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
        if (newPlaylist != null) {
			// The playlist to fill goes through the manager's static holder, not through the
			// intent.
			Radio48614_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio48614_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio48614_track_titles);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48614_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48614_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
					"Radio48614_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshIndicator();
        } else {
        	Toast.makeText(
        			this, 
        			R.string.unable_to_expand_playlist, 
        			Toast.LENGTH_LONG).show();
        	// Refresh the list anyway
        	refreshList(getListView());
        }
    }

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset so refreshList can restore scrolling with
	 * setSelectionFromTop, plus the local playlist's player state and current index; an empty list
	 * stores an offset of 0.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int listTop = itemView == null ? 0 : itemView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service is unbound or there is no playlist; otherwise Playlist.matches
	 * decides.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as telephony available; only PHONE_TYPE_NONE returns
	 * false.
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
				Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
    /**
     * Prefers the service's now-playing text plus a shareable URI; the no-track placeholder is
     * skipped. Without a service track it formats the playlist's current item, and when the text
     * is still empty it shares the listening-to string with the themed title.
     */
    private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
				nowPlaying = getString(R.string.listening_to, trackTitle);
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.shouldShareUri()) {
				if (nowPlaying.length() > 0)
					nowPlaying += " ";
				nowPlaying += nowPlayingItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = formatNowPlaying(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio48614.this, themeIndex));
		}
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
	    return sendIntent;
	}

	/**
	 * With the menu item present the spinner replaces its icon at once; otherwise
	 * refreshInProgress records the request for onCreateOptionsMenu.
	 */
	private void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Always clears the pending flag, so a hide before the menu exists also cancels a deferred
	 * spinner.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
	/**
	 * Does nothing unless the service is bound and on this playlist. The title is taken from the
	 * service only when the title view was cleared, which playTrackAt and onStop do; a position of
	 * -1 shows 0:00, and while playing the position updater is posted on the time view one second
	 * later.
	 */
	final void refreshNowPlaying() {
		
		// Update Now Playing title
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progressPosition = audioService.getPosition();
					if (progressPosition != -1) {
						setCurrentTime(TimeFormatter.format(progressPosition));
					} else {
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						if (currentTimeView != null)
							currentTimeView.postDelayed(positionUpdater, 1000);
					}
				} else {
					setCurrentTime("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Passes the current playlist through the manager's static holder and asks it to write the
	 * JSON file; the PLAYLIST_SAVED reply produces no change.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.action.SAVE",
				null, this, Radio48614_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
				"Radio48614_playlist.json");
		Radio48614_PlaylistManager.setPlaylist(playlist);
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

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play always reinstalls this playlist in the service and starts at the playlist's
			// current index, or 0 without a playlist.
			if (viewId == R.id.play) {
                if (audioService != null) {
                	audioService.setPlaylist(playlist);
                	audioService.refreshPlaylist();

					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							Radio48614.this, audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev315366.app311032.extra.PLAYER_TYPE",
							3);
					startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio48614");
                }
			} else if (viewId == R.id.pause) {
                if (audioService != null) {
                	startService(new Intent(audioService.getPauseAction(), null, Radio48614.this, audioService.getClass()));
                }
			} else if (viewId == R.id.stop) {
                if (audioService != null) {
                	startService(new Intent(audioService.getStopAction(), null, Radio48614.this, audioService.getClass()));
                }
			} else if (viewId == R.id.prev) {
				// While the service plays another playlist, prev and next only move this
				// playlist's cursor and redraw the list, without starting playback.
				if (isPlayingThisPlaylist()) {
	                if (audioService != null) {
                    	startService(new Intent(audioService.getPreviousAction(), null, Radio48614.this, audioService.getClass()));
	                }
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
	                if (audioService != null) {
                    	startService(new Intent(audioService.getNextAction(), null, Radio48614.this, audioService.getClass()));
	                }
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode's fallback
				// chain.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
				// mode reads as OFF and the next one is ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                case ALL_TRACKS:
        			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                	break;
                case ONE_TRACK:
        			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                	break;
                case OFF:
        			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                	break;
                default:
                	break;
                }
			}
		}
	}

    /**
     * Menu items carry the list position as their item id and the action as their group id;
     * listOffset turns the position into a playlist index. Unknown groups go to the superclass
     * without being marked handled here.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// An item id of -1 is not treated as a list position and goes straight to the superclass.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					String nowPlaying = "";
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							nowPlaying = formatNowPlaying(audioItem);
							if (nowPlaying.length() == 0)
								nowPlaying = getString(R.string.listening_to, 
										ActionBarHelper.getTitle(this, themeIndex));
						    sendIntent = new Intent(Intent.ACTION_SEND);
						    sendIntent.setType("text/plain");
						    sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getSource().isLiveStream();
						// onPrepareDialog reads this item to start the info fetch when progress
						// dialog 3 is shown.
						pendingTrackItem = item2;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					// Only downloadable, non-live items are fetched; with the cache service
					// unbound the request goes as an intent, which also starts that service. This
					// group asks for autoplay and group 12 does not.
					if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", 
									item2.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.sendEvent("Radio", "Play", "Radio48614");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", 
									item2.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				Analytics.sendEvent("Radio", "Play", "Radio48614");
				break;
			case 15:
				playTrackAt(index);
				Analytics.sendEvent("Radio", "Play", "Radio48614");
				break;
			case 16:
				// Pause and stop act only when the item is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null 
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null 
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(
							audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				// Resets the item's cached progress to 0; for the current track of the playing
				// playlist the service position is reset too. The list redraws only when something
				// was reset.
				if (audioService != null && playlist != null) {
					boolean shouldRefresh = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null)
							audioCacheService.setProgress(
									playlist.getUri(index), 0);
						shouldRefresh = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(index), 0);
							shouldRefresh = true;
						}
					}
					if (shouldRefresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// With the cache service unbound the delete goes as an intent instead of a
						// direct call.
						if (audioCacheService != null)
							audioCacheService.deleteItem(item2.getUri());
						else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
									null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", 
									item2 != null ? item2.getUri() : null);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
		
		// Inflates the radio control bar into the stub; a null inflation result hides the stub
		// instead.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v != null) {
				TextView titleView = (TextView) v
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor can throw IllegalArgumentException, in which case the theme color
					// stays.
					try {
						int textColor = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// Just ignore - keep the theme's default color
					}
				}
			} else
				stub.setVisibility(View.GONE);
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		Analytics.initTracking(this);

        // -1 means no theme chosen yet, so it is resolved once here.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        
        if (ab != null) {
	        ActionBarHelper.setupActionBar(ab, false, actionBarHelper.getStyle(this, "list"));
	
	        ActionBarHelper.applyTheme(this, ab, themeIndex);
        }
        
		ListView lv = getListView();

		registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48614_background_image);

        View frostedBackground = findViewById(R.id.background_frosting);
        if (frostedBackground != null)
        	frostedBackground.setBackgroundColor(2134061875);

        // Becomes true when the saved state had the track-info dialog open or an info fetch
        // pending; loadPlaylist then receives a maximum age of 0 instead of one day.
        boolean stateInitialized = false;
        
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			stateInitialized = showingTrackInfo;
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
				stateInitialized = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
			
			// Going to restore listState in onRestoreInstanceState()
		}		

		needsListRefresh = false;
		// When the manager is already loading or expanding, no new request is made; only the
		// expandable flag and the refresh indicator are restored.
		if (!Radio48614_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Radio48614_track_types, 
							R.array.Radio48614_track_files);
			// Expandable resources go through the manager and its saved JSON; otherwise the
			// playlist is built at once from the resource arrays and shown.
			if (playlistExpandable) {
				needRefreshAction = true;

				loadPlaylist(showingTrackInfo || stateInitialized ? 0
						: 24 * 60 * 60 * 1000); // 1 day
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Radio48614/radio_playlist_311032_315366_48614")
					.setTracks(this, 
							R.array.Radio48614_track_files, 
							R.array.Radio48614_track_titles, 
							R.array.Radio48614_track_descriptions, 
							R.array.Radio48614_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshList(lv);
			}
		} else {
			// After recreation these flags already came from the saved bundle, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio48614_track_types, 
						R.array.Radio48614_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio48614_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
        	rotation = d.getRotation();
        }
	}

	/**
	 * Items use the raw list position as item id, and onContextItemSelected adds listOffset again.
	 * Nothing is added when the index is out of range, and the ringtone item also requires
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position; 
		index += listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 2 shows track info that onPrepareDialog fills; dialog 3 is the progress dialog shown
	 * during a fetch, and cancelling it goes to CancelTaskListener48614.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickDismissListener48614(this))
				.setOnCancelListener(new DismissListener48614(this));
			dialog = builder.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener48614(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// Without the share provider the share item is removed, and share requests go through
		// onOptionsItemSelected instead.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(createShareIntent());
	        }
		} else {
			menu.removeItem(R.id.share);
		}
    	ActionBarHelper.addMenuItems(inflater, menu);
    	// The refresh item survives only when needRefreshAction is set; a refresh requested before
    	// the menu existed shows its spinner now.
    	if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (refreshInProgress) {
	        	showRefreshIndicator();
	        }
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Drops the service reference, cancels any running info task and releases the background
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (audioService != null) {
			audioService = null;
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		int index = position + listOffset;
		// A negative index is ignored, though the superclass still sees the click.
		if (index >= 0) {
			playTrackAt(index);
			Analytics.sendEvent("Radio", "Play", "Radio48614");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = true;
		// Shuffle items return unhandled after applying the mode, so ActionBarHelper and the
		// superclass also see them; repeat items are unhandled only when there is no playlist.
		switch (itemId) {
		case R.id.refresh:
			// Saves the scroll position first so refreshList can restore it once the expanded
			// playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48614");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);
			break;
		case R.id.stop:
            if (audioService != null) {
            	startService(new Intent(audioService.getStopAction(), null, Radio48614.this, audioService.getClass()));
            }
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}
		if (!handled) {
			if (!ActionBarHelper.handleMenuItem(this, item)) { 
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Persists scroll position and player state each time the activity leaves the foreground.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field shows its heading, divider line and text only when non-empty; empty
		// fields are hidden entirely.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {			
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the new
							// description text is laid out.
							scrollView.post(new ScrollToBottomTask48614(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			
			// Picks the fetch by source: a remote task for live streams, an asset file descriptor
			// for bundled assets and a stream task otherwise; each stores itself in trackInfoTask
			// so onDestroy can cancel it.
			final AudioItem item = pendingTrackItem;

			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					LiveStreamInfoCallback48614 trackListener = 
						new LiveStreamInfoCallback48614(this, item);
					RemoteInfoTask task = new RemoteInfoTask(trackListener);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackItem = item;
					TrackInfoCallback48614 callback = new TrackInfoCallback48614(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String filePath = item.getUri();
							// Asset paths are relative to the playlist folder once a playlist is
							// loaded.
							String playlistDir = playlist != null ? playlist.getFolder() : null;
							// With folder "radio" and uri "a.mp3" the asset opened is
							// "radio/a.mp3"; a null or empty folder keeps the uri as given.
							if (playlistDir != null && !"".equals(playlistDir)) {
								filePath = playlistDir + '/' + filePath;
							}
							task.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {					
								mainHandler.post(new TrackInfoErrorTask48614(
									this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item the notice is posted and the failure is reported to
				// analytics.
				if (mainHandler != null) {					
					mainHandler.post(new UnableTrackInfoToast48614(
							this));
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

		// For expandable playlists the manager's last status decides: EXPANDED re-runs expansion,
		// SAVED loads the file when under one day old, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48614_PlaylistManager
				.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000); // 1 day
			}
		}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, when the list is ready to take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
    	super.onResume();
		// Applied once and then cleared so later resumes keep the current scroll.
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
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those onCreate and onRestoreInstanceState read.
        super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info scroll offset is saved only while the dialog is showing and its scroll view
        // exists.
        if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);
		
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

		// serviceBinding prevents a second bind while one is in flight; flag 1 is
		// BIND_AUTO_CREATE.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent(
					"com.mivorio.dev315366.app311032.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioServiceConnection, 1);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only when null and onStop nulls it, so each start and stop pair
		// registers and unregisters once.
		if (audioServiceReceiver == null) {
	    	IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48614$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio48614$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio48614$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

        // Does nothing until the service connection sets audioService.
        refreshNowPlaying();

		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio48614_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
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

		// Views are cleared so they are looked up again after a restart; hiding the indicator also
		// clears any deferred refresh.
		trackTitleView = null;
		seekBar = null;
		hideRefreshIndicator();

		LifecycleTracker.onStop(this);

		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
}
