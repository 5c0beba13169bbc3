/*
 * A list screen for one radio playlist. It binds to AudioService for playback and
 * AudioCacheService for downloads, drives both with intents, and mirrors their state in its own
 * views. The playlist is built straight from resource arrays or, when expandable, loaded or
 * expanded by Radio48616_PlaylistManager, whose replies reach Radio48616$PlaylistManagerReceiver.
 * The receivers read and write shared fields such as playlist, audioService, seekBar and
 * statusText through static helpers that forward to private members. onStart binds and registers,
 * onStop saves and undoes that, and onPause stores scroll and player state for refreshList to
 * restore.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio48616 extends SherlockListActivity implements View.OnClickListener {
	private static ThemeHelper themeHelper = new ThemeHelper();
	static private boolean sEnabled = true;
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeId, and the share
	 * fallback and action bar styling read it.
	 */
	int themeColor = -1;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Passed to bindService for AudioService in both onStart and playTrack, and released in
	 * onStop.
	 */
	private ServiceConnection serviceConnection2 = new RadioAudioServiceConnection(this);
	AudioService audioService;
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean blinkVisible = false;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private final Handler handler = new Handler();
	/**
	 * Stores the rotation of the screen (90 degree increments).
	 */
	private int displayRotationValue = -1;
	private Radio48616$SetRingtoneReceiver ringtoneReceiver;
	private Radio48616$AudioServiceReceiver audioServiceReceiver;
	private Radio48616$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Saved list scroll state: set by onRestoreInstanceState and applied once, then cleared, in
	 * onResume.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null whenever the refresh action
	 * is not needed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True while a spinner has been asked for but the menu item did not exist yet.
	 * onCreateOptionsMenu then shows it, and the flag survives recreation as
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	/**
	 * A one-shot request for refreshList to start track 0. onCreate sets it false, and refreshList
	 * clears it after use.
	 */
	boolean needsPlaylistSync;
	/**
	 * The last text given to setTrackTitle, kept even when the view is missing. The receivers
	 * compare it with no_track, and it is saved as StatusText.
	 */
	String statusText;

	Playlist playlist;
	TrackInfoTask2 listRefreshTask;
	boolean cacheBound;
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection2(this);
	AudioCacheService audioCacheService;
	RadioCacheRefreshTask playlistLoadTask;
	boolean showingTrackInfo;
	/**
	 * Running track-info task. onPrepareDialog sets it for dialog 3, and onDestroy cancels it.
	 */
	TrackInfoTask2 coverLoadTask;
	/**
	 * The trackInfo fields hold what dialog 2 shows. All of the text fields except trackInfoImage
	 * are written to the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	int trackInfoScrollY;
	/**
	 * The item whose info dialog 3 is fetching. It is set from the context menu, saved as
	 * GettingTrackInfo, and cleared on an asset open failure and in onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	private boolean retainingConfig;
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Started by startTimeDisplay and stopped by stopTimeDisplay.
	 */
	ProgressTimer visibilityTimer = new ProgressTimer(new RadioBlinkRunnable3(this));
	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable progressUpdater = new RadioProgressRunnable2(this);

	static String formatTime(final int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the title plus the non-empty album, artist and year in brackets, appends the URI when
	 * the item asks for it to be shared, and wraps the result in listening_to. For example, title
	 * "Song", empty album, artist "Band" and year "1999" give "Song (Band, 1999)". An untitled
	 * item uses just its URI, and a null item gives an empty argument.
	 */
	private String getListeningText(final AudioItem currentItem) {
		String listeningText = "";
		if (currentItem != null) {
			String title = currentItem.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String album = currentItem.getAlbum();
				String artist = currentItem.getArtist();
				String year = currentItem.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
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
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// The URI is appended only to a titled item; an untitled item already shows its
				// URI.
				if (currentItem.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					String url = currentItem.getUri();
					title += url;
				}
				listeningText = title;
			} else {
				String url = currentItem.getUri();
				if ((url != null) && (url.length() > 0)) {
					listeningText = currentItem.getUri();
				} else {
					listeningText = "";
				}
			}
		} else {
			listeningText = "";
		}

		return getString(R.string.listening_to, listeningText);
	}

	/**
	 * Checks storage, then the playlist, the item, live-stream status and telephony in turn, and
	 * toasts the first failure. Only when every check passes does it start SetRingtoneService with
	 * the item, the playlist folder and the type.
	 */
	private void setAsRingtone(final int position, final int type) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and ends at the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!this.isCdmaPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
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
		} else {
			// getRingtoneTypeName throws IllegalArgumentException for an unknown type, even on
			// this toast path.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests a LOAD of Radio48616_playlist.json with a maximum age. onCreate passes 0 when a
	 * track-info dialog was in progress and one day otherwise; onRestart passes one day. Replies
	 * arrive at the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.action.LOAD", null, this, Radio48616_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48616_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the scroll saved by savePlaybackState, which defaults to row 0 at offset 0.
	 */
	private void refreshList(final ListView parent) {
		if (parent != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48616));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int top = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView list = this.getListView();
				list.setSelectionFromTop(top, listTop);
			}

			// A one-shot sync: playback restarts from track 0 when the service is idle, or
			// active on a different playlist, and the flag is then cleared.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean synced = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !synced)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * These static forwards let the separate receiver classes reach private methods of the
	 * activity.
	 */
	static void showPlaylist(final Radio48616 radio, final ListView parent) {
		radio.refreshList(parent);
	}

	/**
	 * Applies the mode to both the activity playlist and the service's playlist, which can be
	 * different objects. It then stores the mode name as PLAYLIST_MODE and toasts any non-empty
	 * message.
	 */
	private void setPlaylistOrder(final PlaylistMode mode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * The service is told through its own setRepeatMode rather than through its playlist. The mode
	 * is stored as REPEAT_MODE, and a non-empty message is toasted.
	 */
	private void setRepeatMode(final RepeatMode newMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * One Toast is reused and its text replaced, so quick repeated taps update one toast instead
	 * of creating a new one each time.
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Pause is shown and play hidden only when isPlaying is true and the service holds this
	 * playlist. For example, playing another playlist still shows play. The buttons are looked up
	 * once and cached.
	 */
	private void updatePlayPauseButtons(final boolean isPlaying) {
		boolean playlistPlaying = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a fixed false and changes no state.
	 */
	static boolean isSeekBarShown() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty, and a file exists at the
	 * path the service maps it to.
	 */
	static boolean isTrackCached(final Radio48616 radio, final String url) {
		return radio.audioCacheService != null && url != null && url.length() > 0 && new File(radio.audioCacheService.getPath(url)).exists();
	}

	/**
	 * Marks the index as current, gives the playlist to the service with auto-play off, and starts
	 * the play action with TRACK_INDEX. It then binds if not bound yet; otherwise it refreshes the
	 * UI at once.
	 */
	private void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item comes from the adapter, not the playlist, so position must be a valid adapter
		// row.
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
				startService(intent);
				// Dropping the cached title view makes the next updatePlaybackUi write the title
				// again, because it writes the title only while trackTitleView is null.
				this.trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, serviceConnection2, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	// Moves the current index of the given playlist to the track the service is on, then hands it to the service.
	static void syncServicePlaylist(final Radio48616 radio, final Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds the activity's playlist, the index is left as is.
				// Otherwise the method carries on only if the service playlist isSameAs the new
				// one.
				if (!servicePlaylist.matches(radio.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int serviceCurrentIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if it names the item the service is
					// playing. If not, the item is looked up in the new playlist with indexOf,
					// then by URI. For example, a service index of 4 whose item sits at 2 in the
					// new playlist gives 2.
					if (serviceCurrentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceCurrentIndex), radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							serviceCurrentIndex = newPlaylist.indexOf(currentItem);
							if (serviceCurrentIndex == -1) {
								serviceCurrentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							serviceCurrentIndex = -1;
						}
					}
					// A result of -1, or any other invalid index, leaves the new playlist's
					// current index unchanged.
					if (newPlaylist.isValidIndex(serviceCurrentIndex)) {
						newPlaylist.setCurrentIndex(serviceCurrentIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, whether it
				// matched or not.
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			// Reached unless the early return fired; a service that had no playlist also gets the
			// new one here.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refreshPlaylist();
		}
	}

	static void setPlayingButtons(final Radio48616 radio, final boolean isPlaying) {
		radio.updatePlayPauseButtons(isPlaying);
	}

	private void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean isTimeShown() {
		return true;
	}

	/**
	 * Maps the RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		String name;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the receivers' no_track checks
	 * see the latest text.
	 */
	private void setTrackTitle(final String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static boolean isNowPlayingShown() {
		return true;
	}

	/**
	 * Clears the pending item and returns null, so a caller can use the result as a value.
	 */
	static AudioItem clearPendingTrackInfo(final Radio48616 radio) {
		radio.pendingTrackInfoItem = null;
		return null;
	}

	static boolean isDownloadStatusShown() {
		return false;
	}

	static int resetTrackInfoScroll(final Radio48616 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * A fixed OFF; every playlist load and expansion resets repeat to this value.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask2 clearTrackInfoTask(final Radio48616 radio) {
		radio.coverLoadTask = null;
		return null;
	}

	/**
	 * Builds a named playlist with no tracks, using the current order and repeat OFF. It publishes
	 * that playlist as the manager's current one and sends EXPAND with the resource arrays for
	 * files, titles, descriptions and types, asking for a save afterwards. The result returns as
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48616_PlaylistManager.class);
		Playlist expandable = new PlaylistBuilder(this).setName("Radio48616/radio_playlist_311032_315366_48616").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (expandable != null) {
			// The playlist is published before the request is sent; the receiver later reads the
			// expanded result from the same static slot.
			Radio48616_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48616_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48616_track_titles);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48616_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48616_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48616_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the existing list is only redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistOrder() {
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
	 * Stores the first visible row and its pixel offset for refreshList, plus the player state
	 * name and current index when a playlist exists. For example, row 12 scrolled 30 px up is
	 * saved as listIndex 12, listTop -30. With no child view the offset is 0.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void showTrackTitle(final Radio48616 radio, final String text) {
		radio.setTrackTitle(text);
	}

	static void showCurrentTime(final Radio48616 radio, final String text) {
		radio.setCurrentTimeText(text);
	}

	final boolean isServicePlayingPlaylist() {
		// False when either side is missing; Playlist.matches decides whether the two playlists
		// count as the same.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until currentTimeView has been looked up, which setCurrentTimeText does. After
	 * that it starts the timer and shows the time view.
	 */
	static void startTimeDisplay(final Radio48616 radio) {
		if (radio.visibilityTimer != null && radio.currentTimeView != null) {
			radio.visibilityTimer.start();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// True when the device has telephony (or the service is unavailable).
	private boolean isCdmaPhone() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is no_track, and adds the URI when the
	 * item should be shared. Without a current service track it describes the playlist's current
	 * item. If the text is still empty, it shares listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		String listeningText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = getListeningText(playlist.getCurrentItem());
		}
		String shareText = listeningText.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor)) : listeningText;
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Puts an indeterminate progress view in place of the refresh item when that item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// The menu is not ready yet; start the progress once it is.
			refreshInProgress = true;
		}
	}

	/**
	 * Looks the seek bar up if needed, sets it to 0 and writes 0:00.
	 */
	static void resetProgress(final Radio48616 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Acts only while the service holds this playlist. The title is written only if trackTitleView
	 * is not cached yet, and a position of -1 shows 0:00. progressUpdater is posted one second
	 * ahead only while the service plays and the time view exists.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the activity playlist as the manager's current one, then requests a SAVE to the
	 * same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.action.SAVE", null, this, Radio48616_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48616_playlist.json");
		Radio48616_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopTimeDisplay(final Radio48616 radio) {
		if (radio.visibilityTimer != null) {
			radio.visibilityTimer.stop();
		}
	}

	static void playFirstTrack(final Radio48616 radio) {
		radio.playTrack(0);
	}

	static boolean clearPlaylistSync(final Radio48616 radio) {
		radio.needsPlaylistSync = false;
		return false;
	}

	static TrackInfoTask2 clearListRefreshTask(final Radio48616 radio) {
		radio.listRefreshTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.next:
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.prev:
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Hands this playlist to the service and plays from its current index, or from 0 when
			// there is no playlist, with PLAYER_TYPE 3 as in onStart.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int position = 0;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
					intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.sendEvent("Radio", "Play", "Radio48616");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles on the order from getPlaylistOrder; any order other than SEQUENTIAL
				// turns shuffle off.
				if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
					setPlaylistOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
				// Without a playlist it starts from OFF.
				RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;

		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: // Set ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set notification sound
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set alarm sound
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String listeningText = getListeningText(selectedItem);
							if (listeningText.length() == 0) {
								String appName = ActionBarHelper.getTitle(this, this.themeColor);
								listeningText = getString(R.string.listening_to, appName);
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");

							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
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
				break;
			case 6: // Show track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						boolean isLive = item2.getSource().isLiveStream();
						// Dialog 3 is a progress dialog; its onPrepareDialog starts the info fetch
						// for pendingTrackInfoItem.
						pendingTrackInfoItem = item2;
						showDialog(3);
					}
				}
				break;
			case 11: // Play downloaded
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if ((item2 != null) && item2.isDownloadable()) {
						boolean isLive = item2.getSource().isLiveStream();
						if (!isLive) {
							// With the cache service bound it downloads directly; otherwise an
							// intent starts the service with the same URI. The third download
							// argument and the AUTOPLAY extra are true here and false for group
							// 12.
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
								this.startService(intent);
							}
							Analytics.sendEvent("Radio", "Play", "Radio48616");
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if ((item2 != null) && item2.isDownloadable()) {
						boolean isLive = item2.getSource().isLiveStream();
						if (!isLive) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
				}
				break;
			case 13: // Cancel download
				// Cancelling needs a bound cache service; with none bound, nothing is sent.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case 14: // Play local track
				playTrack(index);
				Analytics.sendEvent("Radio", "Play", "Radio48616");
				break;
			case 15: // Play stream
				playTrack(index);
				Analytics.sendEvent("Radio", "Play", "Radio48616");
				break;
			case 16: // Pause
				boolean isCurrent;
				if (audioService != null) {
					// Pause and stop act only on the row that is the current track of the playlist
					// the service holds; other rows are ignored.
					isCurrent = (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
				} else {
					isCurrent = false;
				}
				if (isCurrent) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17: // Stop
				boolean isCurrent2;
				if (audioService != null) {
					isCurrent2 = (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
				} else {
					isCurrent2 = false;
				}
				if (isCurrent2) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18: // Reset playback
				// Clears the cached progress for the row and, if it is the service's current
				// track, also resets the playback position. A non-current row with no bound cache
				// service changes nothing, so the list is not redrawn.
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean isCurrent3;
					isCurrent3 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrent3) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Remove from device
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (audioCacheService != null) {
							// Deletion uses the bound cache service, or sends a DELETE intent with
							// the URI when none is bound.
							audioCacheService.deleteItem(item2.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			default:
				handled = false;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default text color.
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) this.findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking((Context) this);
		if (this.themeColor == -1) {
			this.themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView parent = this.getListView();
		this.registerForContextMenu(parent);

		backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio48616_background_image);
		}

		View frostingView = this.findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean needUpdate = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = icicle.getParcelable("GettingTrackInfo");
			// needUpdate is true when a track-info fetch was pending or the info dialog was
			// showing.
			needUpdate = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			this.statusText = icicle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(statusText);
			}
			this.refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
		// While the manager is already loading or expanding, no new request is sent; its reply
		// reaches the receiver, and only the spinner is restored.
		if (!Radio48616_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48616_track_types, R.array.Radio48616_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean installFromCache = (!showingTrackInfo) && (!needUpdate);
				// With no dialog in progress, a saved playlist up to one day old (86,400,000 ms)
				// is accepted; otherwise 0 is passed.
				loadPlaylist(installFromCache ? 24 * 60 * 60 * 1000 : 0);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio48616/radio_playlist_311032_315366_48616").setTracks(this, R.array.Radio48616_track_files, R.array.Radio48616_track_titles, R.array.Radio48616_track_descriptions, R.array.Radio48616_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.refreshList(parent);
			}
		} else {
			// After recreation the saved flags are kept instead of being recomputed.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48616_track_types, R.array.Radio48616_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio48616_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && this.isCdmaPhone()) {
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
	protected Dialog onCreateDialog(final int id) {
		Dialog d = null;
		switch (id) {
		case 0: // Wait dialog
			d = DialogFactory.createDialog(this);
			break;
		case 2: // Track information dialog
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			final AlertDialog.Builder trackInfoBuilder;
			trackInfoBuilder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioDialogClickListener(this)).setOnCancelListener(new RadioDialogCancelListener(this));
			d = trackInfoBuilder.create();
			break;
		case 3:
			ProgressDialog dialog;
			// Only the dialog is built here; the fetch starts in onPrepareDialog each time dialog
			// 3 is shown.
			d = dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new RadioTaskCancelListener(this));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}

		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sp = (ShareActionProvider) shareItem.getActionProvider();
				sp.a("share_history.xml");
				Intent shareIntent = buildShareIntent();
				sp.a(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		if (this.needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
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
		AudioService audioService = this.audioService;
		if (coverLoadTask != null) {
			coverLoadTask.cancel(true);
			coverLoadTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		int newPosition = position + this.listOffset;
		if (newPosition >= 0) {
			playTrack(newPosition);
			Analytics.sendEvent("Radio", "Play", "Radio48616");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean reload = false;
		switch (item.getItemId()) {
		case R.id.share:
			Intent shareIntent = buildShareIntent();

			this.startActivity(shareIntent);
			reload = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
			}
			// With or without a playlist, this item always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			reload = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			reload = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				reload = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				reload = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				reload = true;
			}
			break;
		case R.id.refresh:
			// Scroll and player state are saved first, so refreshList can restore the scroll once
			// the expanded list arrives.
			this.savePlaybackState();
			this.expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48616");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);
			reload = true;
			break;
		}
		return reload || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Preferences are written on every pause, so the scroll survives even without a saved
		// instance state.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0: // Wait dialog
			DialogFactory.prepareDialog(dialog);
			break;
		case 2: // Track information dialog
			if (this.showingTrackInfo && (this.trackInfoView != null)) {
				TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					String title = this.trackInfoTitle;
					// A null or empty title shows track_has_no_title.
					if ((title == null) || (title.length() <= 0)) {
						title = this.getString(R.string.track_has_no_title);
						titleView.setText(title);
					} else {
						titleView.setText(title);
					}
				}

				View artistTitle = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(this.trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumTitle = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(this.trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearTitle = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(this.trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastTitle = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(this.trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionTitle = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(this.trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll change is posted so it runs on the view's message queue
							// after the current layout pass.
							scrollView.post(new RadioScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// Picks the fetch task: live streams use RemoteInfoTask on the URI, assets open a file
			// descriptor under the playlist folder, and other items use StreamInfoTask. The
			// running task is kept in coverLoadTask.
			final AudioItem selectedItem = this.pendingTrackInfoItem;
			if (selectedItem != null) {
				boolean isLive = selectedItem.getSource().isLiveStream();
				if (isLive) {
					pendingTrackInfoItem = selectedItem;
					RadioTrackInfoListener3 listener = new RadioTrackInfoListener3(this, selectedItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					coverLoadTask = remoteTask;
					remoteTask.execute(new String[] {selectedItem.getUri()});
				} else {
					pendingTrackInfoItem = selectedItem;
					RadioMediaMetadataListener listener = new RadioMediaMetadataListener(this, selectedItem);
					boolean isAsset = selectedItem.isAsset();
					if (isAsset) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						coverLoadTask = assetTask;
						try {
							String source = selectedItem.getUri();
							String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
							// For example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; a
							// null or empty folder uses the URI as is.
							if ((folder != null) && !"".equals(folder)) {
								source = folder + "/" + source;
							}
							AssetFileDescriptor descriptor = this.getAssets().openFd(source);
							assetTask.execute(new AssetFileDescriptor[] {descriptor});
						} catch (IOException ex) {
							// When openFd fails the task never runs, so its field and the pending
							// item are cleared and the error runnable is posted.
							ex.printStackTrace();
							coverLoadTask = null;
							pendingTrackInfoItem = null;
							if (this.handler != null) {
								handler.post(new RadioAssetErrorRunnable(this, selectedItem));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						coverLoadTask = streamTask;
						streamTask.execute(new String[] {selectedItem.getUri()});
					}
				}
			} else {
				// A missing item posts an error toast and records a tracker event instead of
				// fetching.
				if (this.handler != null) {
					handler.post(new RadioTrackInfoErrorToast2(this));
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48616_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, which applies it to the list view once.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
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
	public void onSaveInstanceState(final Bundle myBundle) {
		super.onSaveInstanceState(myBundle);
		listState = getListView().onSaveInstanceState();
		myBundle.putParcelable("listState", listState);
		if (this.pendingTrackInfoItem != null) {
			myBundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		myBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && (this.trackInfoView != null)) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				myBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		myBundle.putString("TrackInfoTitle", this.trackInfoTitle);
		myBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		myBundle.putString("TrackInfoArtist", this.trackInfoArtist);
		myBundle.putString("TrackInfoYear", this.trackInfoYear);
		myBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		myBundle.putString("TrackInfoDescription", this.trackInfoDescription);
		myBundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		myBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		myBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		myBundle.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, this.themeColor);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, Radio48616.this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection2, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48616$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48616$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio48616$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Refreshes the UI from an already connected service; while audioService is still null
		// this does nothing.
		this.updatePlaybackUi();
		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, then
		// undoes what onStart set up.
		super.onStop();
		if (this.playlistExpandable && !Radio48616_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection2);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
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
		// Dropping the cached views forces a fresh lookup next time, and the null title view makes
		// updatePlaybackUi write the title again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

}
