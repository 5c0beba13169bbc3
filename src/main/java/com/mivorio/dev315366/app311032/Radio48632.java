/*
 * Shows a radio playlist as a list and drives an AudioService through start intents plus a bound
 * connection, mirroring its state in play/pause buttons, a title line and a time text. When the
 * track resources are expandable, Radio48632_PlaylistManager loads or expands the playlist and
 * returns it through a static current playlist, announced by broadcasts the receivers handle.
 * Otherwise the playlist is built directly from resource arrays. The receivers read and write this
 * activity's package-level fields and call its static helpers. onStart binds the audio and cache
 * services and registers the receivers; onStop saves, unbinds and unregisters, so each start is
 * matched by a stop.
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
import android.text.format.DateUtils;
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

public class Radio48632 extends SherlockListActivity implements View.OnClickListener {

	private static boolean isInitialRun = true;
	private static ThemeHelper listStyler = new ThemeHelper();
	/**
	 * -1 means no theme resolved yet; onCreate fills it in from ActionBarHelper, and the action
	 * bar updates and share fallbacks pass it on.
	 */
	int themeId = -1;
	private PlayerType sourceType = PlayerType.STREAM;
	private Toast toast = null;
	private Parcelable savedListState;
	/**
	 * While true, refreshList starts track 0 if the service is idle or busy with another playlist,
	 * then clears the flag; onCreate starts it as false.
	 */
	boolean pendingListSync;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds and clears it
	 * only while it is true.
	 */
	boolean isServiceReady;
	/**
	 * serviceBound and serviceBinding together keep onStart and playTrack from binding the audio
	 * service twice; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean retainingConfig;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private TextView trackTitleText;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Added to adapter positions in onListItemClick, onCreateContextMenu and onContextItemSelected
	 * to turn list positions into playlist indices.
	 */
	private int firstItemOffset;
	/**
	 * These flags decide which context-menu entries are added and acted on; with these starting
	 * values only sharing is on, and the share action-provider menu item is removed.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Set in onCreateOptionsMenu only when a refresh action is needed. While it is null,
	 * showRefreshProgress records the request in refreshInProgress instead of showing a spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when the playlist comes from the manager; it decides whether onCreateOptionsMenu keeps
	 * the refresh item, and it survives recreation through the saved state.
	 */
	private boolean needsRefreshAction;
	SyncCacheStateTask refreshTask;
	private ImageView backgroundImage;
	private final Handler handler = new Handler();
	/**
	 * Means a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * replays it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * True when the track resources need expanding by the manager. It controls loading in
	 * onCreate, re-expansion in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	Playlist playlist;
	TrackInfoTask2 playlistLoader;
	private View trackInfoView;
	boolean blinkVisible = false;
	boolean showingTrackInfo;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	String trackInfoImage;
	int trackInfoScrollY;
	/**
	 * Item whose details dialog 3 should fetch. onPrepareDialog reads it, and it is saved as
	 * GettingTrackInfo so a recreated activity can resume the fetch.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask2 trackInfoTask;
	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing. It is saved as
	 * StatusText, and the receivers compare it with the no-track string.
	 */
	String statusText;
	/**
	 * Rotation of the default display, captured at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Connection objects are kept in fields so that unbindService in onStop receives the same
	 * instances bindService used.
	 */
	private ServiceConnection audioConnection = new Radio48632PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Radio48632CacheConnection(this);

	private Radio48632$PlaylistManagerReceiver playlistReceiver;
	private Radio48632$SetRingtoneReceiver ringtoneReceiver;
	private Radio48632$AudioServiceReceiver audioServiceReceiver;

	/*
	 * For SeekBar and time-related
	 */
	TextView timeText;
	/**
	 * May be null; the receivers check it before use, resetProgress looks it up lazily, and onStop
	 * clears it so a restarted screen finds the current view.
	 */
	SeekBar seekBar;

	/**
	 * startTimeBlink stops this controller, and stopTimeBlink starts it and shows the time text.
	 */
	ProgressTimer progressController = new ProgressTimer(new Radio48632BlinkTask(this));
	/**
	 * Posted on the time text one second later by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new Radio48632ProgressTask(this);

	/*
	 * End time-related
	 */

	private String describeItem(AudioItem selectedItem) {
		// Builds "title (album, artist, year)" from only the non-empty parts and appends the URI
		// when the item asks to share it. An empty title falls back to the URI, and a null item to
		// an empty string. The result is then wrapped in the listening_to format. Example: title
		// "Song", no album, artist "A", year "1999" gives "Song (A, 1999)".
		String trackTitle;
		if (selectedItem != null) {
			trackTitle = selectedItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String album = selectedItem.getAlbum();
				String artist = selectedItem.getArtist();
				String year = selectedItem.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The parenthesis is added only when at least one detail exists, so a bare title
				// stays as it is.
				if (hasAlbum || hasArtist || hasYear) {
					String description = trackTitle + " (";
					if (hasAlbum) {
						description = description + album;
						if (hasArtist) {
							description = description + ", " + artist;
						}
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasArtist) {
						description = description + artist;
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasYear) {
						description = description + year;
					}
					trackTitle = description + ")";
				}
				// The URI goes after a space; this path runs only with a non-empty title, so the
				// URI-only fallback never repeats it.
				if (selectedItem.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle = trackTitle + " ";
					}
					trackTitle = trackTitle + selectedItem.getUri();
				}

			} else {
				String uri = selectedItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackTitle = selectedItem.getUri();
				} else {
					trackTitle = "";
				}
			}
		} else {
			trackTitle = "";
		}

		return getString(R.string.listening_to, trackTitle);
	}

	private void setRingtone(int i, int type) {
		// Checks run in order: external storage mounted, playlist present, index valid, not a live
		// stream, and telephony available when the type is the ringtone. The first failure shows a
		// toast and returns. On success SetRingtoneService gets the item, the playlist folder and
		// the type, and reports back by broadcast.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// getRingtoneTypeName throws IllegalArgumentException for any type other than alarm,
			// notification or ringtone.
			final String storageUnavailableError = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, storageUnavailableError, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		// make sure track exist
		AudioItem selectedItem = playlist.isValidIndex(i) ? playlist.getItem(i) : null;
		if (selectedItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (selectedItem.getSource().isLiveStream()) {
			String errorText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
			Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
			return;
		}

		// Only the phone ringtone needs telephony; notification and alarm sounds are allowed on
		// devices without a phone.
		if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent setIntent = new Intent(this, SetRingtoneService.class);
		setIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", selectedItem);
		setIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		setIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
		startService(setIntent);
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Sends a LOAD request with the playlist file name and a maximum age in milliseconds. The
		// manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which playlistReceiver
		// handles.
		Intent i = new Intent(
				"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.LOAD",
				null, this, Radio48632_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
				"Radio48632_playlist.json");
		i.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(i);
	}

	private void refreshList(ListView list) {
		if (list == null) {
			return;
		}

		// The first call creates the adapter; later calls swap in the current playlist so the list
		// object survives reloads.
		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48632);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			// Keys written by saveListState, defaulting to the top row with no offset.
			int listIndex = pref.getInt("listIndex", 0);
			int listTop = pref.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// Runs once per pending sync. A service already playing this playlist is left alone, so a
		// reload does not restart playback.
		if (pendingListSync && playlist != null && audioService != null) {
			// check if audio service is actually playing our playlist
			boolean samePlaylistObject = playlist.isSameAs(audioService.getPlaylist());

			// isSameAs compares the activity playlist with the service's playlist; an idle
			// service, or an active one on another playlist, is switched to track 0 of this one.
			if (audioService.isIdle()
					|| (audioService.isActive() && !samePlaylistObject)) {
				// start playing our playlist from the first track
				playTrack(0);
			}

			pendingListSync = false;
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		// Applies the mode to both the activity's and the service's playlist, then persists its
		// enum name under PLAYLIST_MODE. A null or empty toastText shows no toast, which the
		// options menu relies on.
		Playlist nowPlaying = null;

		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		if (audioService != null) {
			nowPlaying = audioService.getPlaylist();
		}

		if (nowPlaying != null) {
			nowPlaying.setPlaylistMode(mode);
		}

		/*
		 * Save the playlist mode to activity state
		 */
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the saved mode is on disk before the method
				// returns.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Same pattern as setPlaylistMode, with the service told directly and the name persisted
		// under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		/*
		 * Save the repeat mode to activity state
		 */
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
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

	private void showToast(String toastText) {
		// A single Toast is reused, so rapid toggles replace its text rather than queue several
		// toasts.
		if (toastText == null || toastText.length() == 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(toastText);
			toast.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			// Pushes this activity's playlist to the service before asking it to play the current
			// index with player type 3. A null playlist sends index 0.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
				i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
				startService(i);
				Analytics.sendEvent("Radio", "Play", "Radio48632");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(i);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
		} else if (id == R.id.prev) {
			// When the service plays this playlist, previous and next go to the service. Otherwise
			// only the local cursor moves and the list redraws, without starting playback.
			if (isPlayingPlaylist()) {
				Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(i);
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(i);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL counts as on, so a press from it switches shuffle
			// off.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; with no playlist the
			// current mode counts as OFF.
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			default:
				break;
			}
		}
	}

	private void updatePlayPause(boolean pause) {
		// The pause button shows only when the argument is true and the service plays this
		// playlist; in every other case the play button shows. Both buttons are looked up lazily.
		boolean isPlaying = pause && isPlayingPlaylist();
		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private void playTrack(int i) {
		// Needs a list adapter, because the item is read from it at the same index. The method
		// selects the index, pushes the playlist to the service and sends a play intent for that
		// index.
		if (playlist != null) {
			// select the track
			playlist.setCurrentIndex(i);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(i);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", i);
			startService(playIntent);
			// Clearing the cached view makes updateNowPlaying set the title again, since it only
			// writes the title while this is null.
			trackTitleText = null;
			// When not yet bound, the same play intent binds the service; otherwise the
			// now-playing view is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	private void setTimeText(String text) {
		// The view is found lazily and the call is ignored if the layout lacks it.
		if (timeText == null) {
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			// Callers must pass one of the three RingtoneManager types.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setTrackTitle(String text) {
		// statusText is recorded before the view lookup, so a title set while the view is missing
		// is still saved and restored.
		statusText = text;
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(text);
		}
	}

	final void expandPlaylist() {
		// Builds an empty playlist shell carrying the name, modes and owner, and stores it as the
		// manager's current playlist. It then sends EXPAND with the resource ids of the track
		// arrays and a request to save afterwards, and shows the spinner. The reply arrives as
		// PLAYLIST_EXPANDED or an ERROR broadcast.
		Intent i = new Intent(
				"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio48632_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder
				.setName("Radio48632/radio_playlist_311032_315366_48632")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Radio48632_PlaylistManager.setCurrentPlaylist(playlist);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio48632_track_files);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio48632_track_titles);
			i.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48632_track_descriptions);
			i.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48632_track_types);
			i.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
					"Radio48632_playlist.json");
			i.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(i);
			showRefreshProgress();
		} else {
			// When the builder returns null, the existing list, if any, is redrawn so the screen
			// stays consistent.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// refresh the list in case there's an existing playlist showing
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		// Precedence: the activity's playlist, then the service's mode, else SEQUENTIAL.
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

	private void saveListState() {
		// Stores the first visible row and its pixel offset, plus the playlist's player state and
		// current index. Example: row 5 scrolled 20 px above the top saves listIndex 5 and listTop
		// -20, which refreshList replays with setSelectionFromTop(5, -20).
		int i = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Compares by isSameAs, not by reference, so an equivalent copy of the playlist in the
		// service still counts.
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having phone service.
		if (tm == null) {
			return true;
		}
		return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent buildShareIntent() {
		// Text precedence: the service's now-playing text unless it is the no-track string, plus
		// the shared URI; else the current playlist item described by describeItem; else
		// "listening to" with the action bar title.
		String trackTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, trackName);
			}

			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null && nowPlaying.shouldShareUri()) {
				if (trackTitle.length() > 0) {
					trackTitle = trackTitle + " ";
				}
				trackTitle = trackTitle + nowPlaying.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			trackTitle = describeItem(audioItem);
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio48632.this, themeId));
		}
		// hook up
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Without the menu item the request is remembered, and onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clears the deferred request too, so a later menu creation does not show a stale spinner.
		refreshInProgress = false;
	}

	final void updateNowPlaying() {
		// Does nothing unless the service plays this playlist. A position of -1 shows "0:00", and
		// the repeating progress update is scheduled only while playing.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int secondsIn = audioService.getPosition();
				if (secondsIn != -1) {
					setTimeText(TimeFormatter.format(secondsIn));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeText != null) {
					// timeText was just looked up by setTimeText, so the null check skips
					// scheduling only when the layout lacks the view.
					timeText.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPause(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.action.SAVE",
				null, this, Radio48632_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
				"Radio48632_playlist.json");
		// The static current playlist must be set before startService, since the manager reads the
		// playlist from there and not from the intent.
		Radio48632_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/*
	 * Helpers used by the broadcast receivers and listeners.
	 */
	static String formatTime(int seconds) {
		// The static helpers below let the receivers and listener classes reach private members
		// and shared fields.
		return TimeFormatter.format(seconds);
	}

	static void refreshListOf(Radio48632 radio, ListView list) {
		radio.refreshList(list);
	}

	static boolean isSeekable() {
		// Constant false; the receivers call it and discard the result.
		return false;
	}

	static boolean isCachedFile(Radio48632 radio, String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// cache path for that URI.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	// hands the given playlist to the service, keeping the currently playing item selected
	static void syncPlaylistWithService(Radio48632 radio, Playlist playlist) {
		// Without a service playlist the new one is simply pushed. If the service's playlist
		// matches activity.playlist, which the receivers have already replaced with the argument,
		// only the player state is copied before the push. Otherwise a service playlist that is a
		// different playlist makes the method return without pushing. For the same playlist, the
		// current index is carried over, or the service's current item is found by object and then
		// by URI. Example: index -1, and the service's item URI sits at position 4 of the new
		// list, so 4 is selected.
		if (radio.audioService != null && playlist != null) {
			Playlist nowPlaying = radio.audioService.getPlaylist();
			if (nowPlaying != null) {
				Playlist.checkState();
				if (!nowPlaying.matches(radio.playlist)) {
					if (!nowPlaying.isSameAs(playlist)) {
						return;
					}
					// Make sure that we follow the current item
					int currentIndex = nowPlaying.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.isSame(nowPlaying.getItem(currentIndex), radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's state so list rows show play or pause correctly for the new
				// object.
				playlist.setPlayerState(radio.audioService.getState());
			}
			// move the playlist up to the service
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refreshPlaylist();
		}
	}

	static void setPlayPause(Radio48632 radio, boolean playing) {
		radio.updatePlayPause(playing);
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static AudioItem clearPendingTrackItem(Radio48632 radio) {
		radio.pendingTrackItem = null;
		return null;
	}

	static boolean supportsDownloads() {
		return false;
	}

	static int resetTrackInfoScroll(Radio48632 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask2 clearTrackInfoTask(Radio48632 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void updateTrackTitle(Radio48632 radio, String text) {
		radio.setTrackTitle(text);
	}

	static void updateTimeText(Radio48632 radio, String text) {
		radio.setTimeText(text);
	}

	static void stopTimeBlink(Radio48632 radio) {
		// Starts the progress controller and forces the time text visible; both must exist for
		// either step to run.
		if (radio.progressController != null && radio.timeText != null) {
			radio.progressController.start();
			radio.timeText.setVisibility(View.VISIBLE);
		}
	}

	static void resetProgress(Radio48632 radio) {
		// The seek bar is looked up lazily because onStop clears the cached reference.
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startTimeBlink(Radio48632 radio) {
		// Stopping the controller halts the timed task while paused.
		if (radio.progressController != null) {
			radio.progressController.stop();
		}
	}

	static void playFirstTrack(Radio48632 radio) {
		radio.playTrack(0);
	}

	static boolean clearPendingListSync(Radio48632 radio) {
		// These clear-helpers reset one field and return the constant matching the cleared value.
		radio.pendingListSync = false;
		return false;
	}

	static TrackInfoTask2 clearPlaylistLoader(Radio48632 radio) {
		radio.playlistLoader = null;
		return null;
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items carry the raw list position as their id, and the offset is added here. An id of -1
		// goes to the superclass.
		int i = item.getItemId();
		boolean handled = false;
		if (i == -1) {
			handled = super.onContextItemSelected(item);
		} else {
			i += firstItemOffset;
			switch (item.getGroupId()) {
			case 1:
				// The enabled flags are checked again here; a disabled entry is still reported as
				// handled.
				if (ringtoneEnabled) {
					setRingtone(i, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(i, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(i);
						if (selectedItem != null) {
							String trackTitle = describeItem(selectedItem);
							if (trackTitle.length() == 0) {
								trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio48632.this, themeId));
							}
							// hook up
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {

					AudioItem selectedItem = playlist.getItem(i);
					if (selectedItem != null) {

						selectedItem.getSource().isLiveStream();

						// onPrepareDialog for dialog 3 reads this field to start the metadata
						// task, so it must be set before showDialog.
						pendingTrackItem = selectedItem;

						showDialog(3);
					}

				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(i);
					if (selectedItem != null) {
						// Only downloadable, non-live items are fetched. A bound cache service is
						// called directly; otherwise a DOWNLOAD intent with AUTOPLAY true carries
						// the same request, starting the service if needed.
						if (selectedItem.isDownloadable()) {
							if (!selectedItem.getSource().isLiveStream()) {
								/*
								 * Begin downloading and then immediately start
								 * playing this track.
								 */
								if (audioCacheService != null) {
									audioCacheService.download(
											selectedItem.getUri(), false,
											true);
								} else {
									Intent saveIntent = new Intent(
											"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									saveIntent.putExtra(
											"com.mivorio.dev315366.app311032.extra.FROM_URI",
											selectedItem.getUri());
									saveIntent
											.putExtra(
													"com.mivorio.dev315366.app311032.extra.AUTOPLAY",
													true);
									startService(saveIntent);
								}
								Analytics.sendEvent("Radio", "Play",
										"Radio48632");
							}
						}

					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(i);
					if (selectedItem != null) {
						// Same as group 11, but the intent path sets AUTOPLAY false, so the track
						// is only cached.
						if (selectedItem.isDownloadable()) {
							if (!selectedItem.getSource().isLiveStream()) {
								/*
								 * Begin downloading this track. Do not start
								 * playing it.
								 */

								if (audioCacheService != null) {
									audioCacheService.download(
											selectedItem.getUri(), false,
											false);
								} else {
									Intent saveIntent = new Intent(
											"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									saveIntent.putExtra(
											"com.mivorio.dev315366.app311032.extra.FROM_URI",
											selectedItem.getUri());
									saveIntent
											.putExtra(
													"com.mivorio.dev315366.app311032.extra.AUTOPLAY",
													false);
									startService(saveIntent);
								}

							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(i);
					if (selectedItem != null) {
						// Cancelling needs a bound cache service; there is no intent fallback.
						if (audioCacheService != null) {
							audioCacheService.cancelDownload(selectedItem
									.getUri());
						}
					}
				}
				handled = true;
				break;
			case 14:
				// play this track
				playTrack(i);
				handled = true;
				Analytics.sendEvent("Radio", "Play", "Radio48632");
				break;
			case 15:
				// play this track
				playTrack(i);
				handled = true;
				Analytics.sendEvent("Radio", "Play", "Radio48632");
				break;
			case 16:
				// pause the current track
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the clicked row is the current track of the
					// playlist the service is playing.
					boolean currentAudioLoaded = playlist
							.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
					if (currentAudioLoaded) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case 17:
				// stop the current track
				if (audioService != null && playlist != null) {
					boolean currentAudioLoaded = playlist
							.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
					if (currentAudioLoaded) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;
			case 18:
				// reset track
				if (audioService != null && playlist != null) {
					boolean refreshView = false;
					boolean currentAudioLoaded = playlist
							.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
					// For the current track, both the service position and the cached progress are
					// reset. For any other row, only the cached progress is reset, and only when
					// the cache service is bound. The list redraws only if something changed.
					if (currentAudioLoaded) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(i), 0);
						}
						refreshView = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(i), 0);
							refreshView = true;
						}
					}
					
					if (refreshView) {
						// update listing
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				// delete the cached track
				if (playlist != null) {

					AudioItem selectedItem = playlist.getItem(i);
					if (selectedItem != null) {
						// Deletes through the bound service, or with a DELETE intent when it is
						// not bound.
						if (audioCacheService != null) {
							audioCacheService
									.deleteItem(selectedItem.getUri());
						} else {
							Intent delIntent = new Intent(
									"com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							delIntent.putExtra(
									"com.mivorio.dev315366.app311032.extra.FROM_URI",
									selectedItem.getUri());
							startService(delIntent);
						}
					}
				}
				handled = true;
				break;
			default:
				// pass this request up the chain
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout is set before the control stub is inflated and before the
		// buttons and list views are looked up.
		setContentView(R.layout.audio_list);

		// set up the controls
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlStub.setInflatedId(-1);
			View controlStubView = controlStub.inflate();

			if (controlStubView == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlStubView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If parseColor rejects the string, the title keeps its default colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe")); 
					} catch (IllegalArgumentException iae) {
						// prevent crash if the color is invalid
					}
				}

			}
		}

		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = ((ImageButton) findViewById(R.id.stop));
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		
		// initialize analytics tracking
		Analytics.initTracking(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, listStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		// configure the context menu for the list
		ListView listView = getListView();
		// Long presses on list rows call onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio48632_background_image);
		}
		View frostBg = findViewById(R.id.background_frosting);
		if (frostBg != null) {
			frostBg.setBackgroundColor(2134061875);
		}

		boolean gettingTrackInfo = false;
		// Restores the track-info dialog, title and refresh state with the keys written in
		// onSaveInstanceState; scroll position defaults to 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// True when a details fetch was pending or the dialog was open; it changes the load
			// age passed below.
			gettingTrackInfo = pendingTrackItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		pendingListSync = false;
		// When the manager is idle, an expandable playlist is loaded with a one-day maximum age,
		// or 0 while track info is showing or pending. A fixed playlist is built from the four
		// resource arrays and shown at once.
		if (!Radio48632_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio48632_track_types,
					R.array.Radio48632_track_files);

			if (playlistExpandable) {
				needsRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS
						: 0);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setName("Radio48632/radio_playlist_311032_315366_48632")
						.setTracks(this,
								R.array.Radio48632_track_files,
								R.array.Radio48632_track_titles,
								R.array.Radio48632_track_descriptions,
								R.array.Radio48632_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}

		} else {
			// The manager is already busy and its broadcast will deliver the playlist; a fresh
			// start only recomputes expandability and shows the spinner while expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio48632_track_types,
						R.array.Radio48632_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio48632_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Adds the offset to get the playlist index, but menu item ids keep the raw position
		// because onContextItemSelected adds the offset itself.
		int i = info.position + firstItemOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(i)) {
				AudioItem audioItem = playlist.getItem(i);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also needs telephony, matching the check in setRingtone.
				if (ringtoneEnabled && hasPhoneService()) {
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
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog to fill. Dialog 3
		// is an indeterminate progress dialog whose cancel listener cancels the fetch.
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
					.setOnCancelListener(new Radio48632DismissListener(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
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

		if (shareMenuEnabled) {
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				// The share intent is built now, so the provider shares the track that was current
				// when the menu was created.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareActionItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				Intent shareIntent = buildShareIntent();
				shareActionProvider.a(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is shown now that the item exists.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		AudioService iService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// start playing at the selected item
		int i = position + firstItemOffset;
		// Negative indices, possible only with a negative offset, start nothing.
		if (i >= 0) {
			playTrack(i);
			Analytics.sendEvent("Radio", "Play", "Radio48632");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48632");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// Shuffle items leave handled false, so they still go to ActionBarHelper and the
		// superclass after the mode changes.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists; otherwise they go to the
			// helper and superclass.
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
				AudioService iService = audioService;
			}
			// This item always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();

		// Saves the list scroll and track state, which refreshList restores on the next load.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section shows its heading, divider and text only when its value is non-empty; a
		// missing title shows the no-title string instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						ScrollView contentScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (contentScrollView != null) {
							// Posted so the saved scroll offset is applied after the dialog has
							// laid out.
							contentScrollView.post(new ScrollToPositionRunnable6(this, contentScrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			/*
			 * Get track information
			 */
			AudioItem audioItem = pendingTrackItem;
			// Picks a loader by source. Assets are opened from the playlist folder, streams use
			// StreamInfoTask, and live streams use RemoteInfoTask. A null item posts an error and
			// logs an analytics event.
			if (audioItem != null) {
				if (!audioItem.getSource().isLiveStream()) {
					pendingTrackItem = audioItem;

					Radio48632MetadataCallback infoCallback = new Radio48632MetadataCallback(this, audioItem);

					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallback);
						trackInfoTask = assetInfoTask;
						try {
							final String basePath = audioItem.getUri();
							final String assetsPath = playlist != null ? playlist.getFolder() : null;

							// Example: folder "radio" and URI "a.mp3" open the asset
							// "radio/a.mp3"; an empty or null folder opens "a.mp3".
							String assetPath = basePath;

							if (assetsPath != null && !"".equals(assetsPath)) {
								assetPath = assetsPath + "/" + assetPath;
							}

							final AssetFileDescriptor afd = getAssets().openFd(assetPath);
							assetInfoTask.execute(afd);
						} catch (IOException ioe) {
							// A failed open clears the task and pending item, then posts an error
							// message on the handler.
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Radio48632ShowInfoErrorTask(this, audioItem));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(infoCallback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(audioItem.getUri());
					}
				} else {
					pendingTrackItem = audioItem;

					Radio48632StreamInfoCallback streamInfoCallback = 
							new Radio48632StreamInfoCallback(this, audioItem);

					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(streamInfoCallback);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(audioItem.getUri());
				}
			} else {
				if (handler != null) {
					handler.post(new Radio48632UnableToGetInfoTask(this));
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

		// Only expandable playlists are reloaded. An EXPANDED status expands again, SAVED loads
		// with a one-day maximum age, and any other status leaves the playlist as is.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			// re-expand or reload the playlist depending on its saved status
			PlaylistStatus status = Radio48632_PlaylistManager.getSavedStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// re-expand the playlist
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// load the playlist with a max age of 1 day (DateUtils.DAY_IN_MILLIS)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onResume applies this state to the list and then clears it, so it is applied once.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// restore list view scroll location
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is kept in the field as well as the bundle.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is saved only while the dialog is showing; onCreate reads 0
		// otherwise.
		if (showingTrackInfo && trackInfoView != null) {
			View contentScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (contentScrollView != null) {
				trackInfoScrollY = contentScrollView.getScrollY();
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
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		// update actionbar colors (if necessary)
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);

		sourceType = PodcastPreferences.getPlayerType(this);

		// serviceBinding blocks a second bind while the first is still connecting. The START
		// intent carries player type 3, as the play button does.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			// set the player type (internal)
			Intent startIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);

		}
		if (!isServiceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and sets
		// the field back to null, so every start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48632$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48632$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio48632$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Before the audio connection completes, audioService may still be null, and this call
		// then changes nothing.
		updateNowPlaying();

		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// save the playlist unless a save or an expansion is already in progress
		if (playlistExpandable && !Radio48632_PlaylistManager.isSavingOrExpanding(this)) {
			// save the playlist
			savePlaylist();
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbinding mirrors the binds in onStart, and the flags are reset so the next onStart
		// binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (isServiceReady) {
			unbindService(cacheConnection);
			isServiceReady = false;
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

		// Cached views are dropped so they are looked up again, and a null title view lets
		// updateNowPlaying rewrite the title.
		trackTitleText = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService iService = audioService;
	}
}
