/*
 * Shows a radio playlist in a list screen and controls playback through a bound audio service,
 * with an audio cache service for downloads. The playlist is either built straight from resource
 * arrays or, when it is expandable, loaded or expanded by a separate playlist manager service.
 * That service returns its result through a broadcast, and the activity then reads it from a
 * static holder on the manager class. Most methods first check that `playlist` and `audioService`
 * are present, because the service connects asynchronously. `onStart` binds the services and
 * registers the receivers, and `onStop` undoes both, so service-driven UI updates only arrive
 * while the screen is started.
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

public class Radio48612 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;
	/**
	 * Static, so every instance of this screen shares one provider; `onCreate` uses it to pick the
	 * "list" style for the action bar.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();
	private View trackInfoView;
	
	/**
	 * -1 means not resolved yet; `onCreate` fills it from `ActionBarHelper` once, and share texts
	 * use it to fetch the screen title as a fallback.
	 */
	int themeIndex = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	private Toast toast = null;
	
	/**
	 * `bindRequested` is set whenever this class issues `bindService`, so `onStart` does not bind
	 * a second time while a request is still pending; `onStop` clears both flags only when
	 * `serviceBound` is true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags decide which context menu entries are added and whether their handlers act;
	 * nothing in this class reassigns them, so only the share entry is offered and the share
	 * action view is removed from the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionVisible = false;

	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Guards the cache service binding: `onStart` binds when it is false and `onStop` unbinds only
	 * when it is true.
	 */
	boolean serviceRunning;
	
	AudioCacheService cacheService;
	
	SeekBar seekBar;
	TextView currentTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	String statusText;
	
	/**
	 * Consumed by `updateListView`: when set and the service is available it may start track 0,
	 * and it is then cleared whichever branch ran.
	 */
	boolean reloadPending;
	
	/**
	 * Added to raw list positions to turn them into playlist indices in the click and context menu
	 * handlers; with no assignment in this class it stays 0, so positions and indices coincide.
	 */
	private int positionOffset;
	private boolean playlistExpandable;
	
	boolean blinkVisible = false;
	/**
	 * The item whose info is being fetched; it is set before `showDialog(3)`, saved as
	 * "GettingTrackInfo" across recreation, and cleared when an asset cannot be opened or the
	 * activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	int trackInfoScrollY;
	
	/**
	 * Holds the running metadata task so `onDestroy` can cancel it; `onPrepareDialog` replaces it
	 * each time dialog 3 is prepared.
	 */
	TrackInfoTask2 infoLoadTask;
	TrackInfoTask2 trackInfoTask;
	
	/**
	 * Runnables posted here run after `onPrepareDialog` returns, so error toasts and fallbacks are
	 * not triggered while the dialog is still being set up.
	 */
	private final Handler mainHandler = new Handler();
	
	RadioServiceCacheSyncTask refreshTask;
	/**
	 * ListView scroll state captured in `onSaveInstanceState` and restored in
	 * `onRestoreInstanceState`; `onResume` applies it once and then nulls it so later resumes do
	 * not jump back.
	 */
	private Parcelable listState;
	
	Playlist playlist;
	
	/**
	 * Started on the Stopped, Preparing and Playing states and stopped on Paused, both by the
	 * service receiver and after a playlist load.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new RadioBlinkRunnable2(this));
	
	/**
	 * Set in `onRetainNonConfigurationInstance` and reset in `onPause`.
	 */
	private boolean configChanging;
	
	private int lastRotation = -1;
	
	private ServiceConnection audioServiceConnection = new RadioPlayerServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(this);

	/**
	 * The refresh spinner may be requested before the options menu exists. `progressWhenReady`
	 * remembers the request, and `onCreateOptionsMenu` applies it once `refreshMenuItem` is known;
	 * `refreshNeeded` decides whether the refresh item is kept at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressWhenReady;
	private boolean refreshNeeded;

	/**
	 * Posted on `currentTimeView` with a one second delay by `updateNowPlaying` while the service
	 * is playing.
	 */
	Runnable timeUpdater = new RadioProgressUpdater(this);
	
	/**
	 * True only when the service is connected, this screen has a playlist, and the service's
	 * playlist matches it; the controls use this to decide between sending a command to the
	 * service and only moving the local selection.
	 */
	final boolean isPlayingThisPlaylist() {
		return  (audioService != null) &&
				(playlist != null) && 
				playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Joins the title with whichever of artist, album and year are non-empty, in that order. For
	 * example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". The item
	 * URI is appended when `shouldShareUri` is true. The result is then wrapped in the
	 * `listening_to` string, so even a null item yields that text with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem trackItem) {
		String nowPlayingText = "";
		if (trackItem != null) {
			String trackTitle= trackItem.getTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0)) {
				String artist = trackItem.getArtist();
				String album = trackItem.getAlbum();
				String year = trackItem.getYear();
				boolean showArtist = (artist != null) && (artist.length() > 0);
				boolean showAlbum = (album != null) && (album.length() > 0);
				boolean showYear = (year != null) && (year.length() > 0);
				String detailsText = "";
				// Each present part after the first is preceded by ", ", so only the combinations
				// that occur need a branch; with all three missing, `detailsText` stays empty and
				// no parentheses are added.
				if (showArtist || showAlbum || showYear) {
					if (showArtist) {
						detailsText += artist;
						if (showAlbum) {
							detailsText += ", " + album;
							if (showYear) {
								detailsText += ", " + year;
							}
						} else if (showYear) {
							detailsText += ", " + year;
						}
					} else if (showAlbum) {
						detailsText += album;
						if (showYear) {
							detailsText += ", " + year;
						}
					} else if (showYear) {
						detailsText += year;
					}
				}
				if (detailsText.length() == 0) {
					nowPlayingText = trackTitle;
				} else {
					nowPlayingText = trackTitle + " (" + detailsText + ")";
				}
				if (trackItem.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += trackItem.getUri();
				}
			} else {
				// Without a title the URI becomes the whole text; the `shouldShareUri` append
				// lives only in the titled branch, so the URI is not added twice.
				trackTitle = trackItem.getUri();
				if ((trackTitle != null) && (trackTitle.length() > 0)) {
					nowPlayingText = trackItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	
	/**
	 * Checks run in this order: external storage is mounted, a playlist exists, the index is
	 * valid, the item is not a live stream, and (for ringtones only) telephony is present. The
	 * first failed check shows a long toast. On success `SetRingtoneService` receives the item,
	 * the playlist folder and the type, and its outcome comes back through the broadcasts that
	 * `SetRingtoneReceiver` listens for. `type` must be one of the three `RingtoneManager` types,
	 * because the toast paths call `getRingtoneTypeName`, which throws on anything else.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					} else {
						// Notification and alarm sounds are allowed without a phone radio; only
						// `TYPE_RINGTONE` needs telephony.
						if (isTelephonyAvailable() || (type != RingtoneManager.TYPE_RINGTONE)) {
							Intent svc = new Intent(this, SetRingtoneService.class);
							svc.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", audioItem);
							svc.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							svc.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
							startService(svc);					
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)),  Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the maximum age it
	 * accepts. The reply arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
	 * latter makes the receiver call `expandPlaylist`.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.action.LOAD", 
				null, this, Radio48612_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48612_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps the playlist into it, so the list
	 * keeps its adapter across playlist reloads. It then restores the scroll position that
	 * `savePreferences` stored.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_radio48612);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both keys default to 0, so with no saved state the list is placed at the first
				// row, flush with the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = this.getListView();
				lv.setSelectionFromTop(index, top);
			}
			// An idle service starts the first track. An active service that is playing another
			// playlist is switched to this one's first track. An active service already on this
			// playlist is left alone.
			if (reloadPending && (playlist != null) && (audioService != null)) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isActive()) {
					if (!playingThisPlaylist) {
						playTrack(0);
					}
				}
				reloadPending = false;
			}
		}
	}
	
	/**
	 * `position` is an adapter position and is also used as the playlist index and as TRACK_INDEX;
	 * the item is read from the adapter, so the adapter must be set before this is called.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// The playlist is handed over and refreshed before the play intent is sent, so the
				// service resolves TRACK_INDEX against this screen's playlist.
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				// `updateNowPlaying` writes the title only while `trackTitleView` is null, so
				// dropping the cached view here makes the next update show the new track's title.
				trackTitleView = null;
				// If the service is not bound yet, the same intent is used to bind, and the title
				// is updated once the connection arrives; otherwise it is updated now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Applies the mode to both the service and this playlist, then persists it under REPEAT_MODE
	 * in the shared "AudioActivity" preferences; `commit` writes synchronously. A null or empty
	 * `toastText` skips the toast, as the options menu callers use.
	 */
	private void setRepeatMode(RepeatMode option, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(option);
		}
		if (playlist != null) {
			playlist.setRepeatMode(option);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", option.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	/**
	 * The service's own playlist object is updated as well, because it may be a different instance
	 * from `playlist`, for example when the service is playing another screen's list.
	 */
	private void setPlaylistMode(PlaylistMode option, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(option);
		}
		AudioService service = audioService;
		if (service != null) {
			Playlist audioServicePlaylist = service.getPlaylist();
			if (audioServicePlaylist != null) {
				audioServicePlaylist.setPlaylistMode(option);
			}
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", option.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);						
		}
	}
	
	/**
	 * One Toast is created lazily and reused, so rapid taps replace the text on screen instead of
	 * queueing several toasts.
	 */
	private void showToast(String message) {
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
	 * `showPlay` means "the player is playing". The pause button is shown only when it is true and
	 * the service is on this playlist. For example, with `showPlay` true but the service on
	 * another playlist, the play button stays visible and pause is hidden.
	 */
	private void updatePlayButtons(boolean showPlay) {
		boolean showPause = showPlay;
		if (showPlay) {
			showPause = (isPlayingThisPlaylist());
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}				
	}
	
	/**
	 * The view is looked up lazily, because `onStop` or the layout may leave the field null.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps the three `RingtoneManager` types to display names for toasts; any other value throws
	 * `IllegalArgumentException`.
	 */
	private String getRingtoneTypeName(int type) {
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
	 * `statusText` records the text even if the view is missing, because it is saved in the
	 * instance state and compared against `no_track` by the receiver.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Whether the given track already has a file in the audio cache
	boolean isTrackCached(String uri) {
		// A missing cache service or an empty URI counts as not cached; otherwise the answer comes
		// from whether a file exists at the service's path for the URI.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping the currently playing track selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.checkState();
				// When the service holds the same playlist with other content, the current
				// track position is carried over to the new playlist. If it holds another
				// playlist, the service keeps it and the method returns early.
				if (!audioServicePlaylist.matches(playlist)) {
					if (!audioServicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service playlist's own current index is trusted only if the item at that
					// index is the service's current item. Otherwise the new playlist is searched,
					// first by item and then by URI.
					int currentPlaylistIndex = audioServicePlaylist.getCurrentIndex();
					boolean trackFound = false;
					if (currentPlaylistIndex != -1) {
						AudioItem currentTrack = audioServicePlaylist.getItem(currentPlaylistIndex);
						trackFound = AudioItem.isSame(currentTrack, audioService.getCurrentItem());
					}
					if (!trackFound) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentPlaylistIndex = newPlaylist.indexOf(currentItem);
							if (currentPlaylistIndex == -1) {
								currentPlaylistIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentPlaylistIndex = -1;
						}
					}
					// An index of -1 (no current item, or not found) is not valid, so the new
					// playlist keeps its own current index.
					if (newPlaylist.isValidIndex(currentPlaylistIndex)) {
						newPlaylist.setCurrentIndex(currentPlaylistIndex);
					}
				}
				// Copies the service's player state, so list rows drawn from the new playlist show
				// the right state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist; in that case the new one is installed
			// without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Builds an empty playlist with the fixed name and the current playlist mode, and places it in
	 * the manager's static holder before starting the service, since the service reads it from
	 * there. The resource array ids tell the manager which tracks to expand into it. The result
	 * arrives as PLAYLIST_EXPANDED, which hides the spinner, or as ERROR with `ERROR_EXPANDING`.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio48612_PlaylistManager.class);

		Playlist tempPlaylist = new PlaylistBuilder(this).
		setName("Radio48612/radio_playlist_311032_315366_48612").
		setLoadMode(PlaylistLoadMode.AUTOMATIC).
		setPlaylistMode(getPlaylistMode()).
		setRepeatMode(RepeatMode.OFF).
		setOwner(this.getClass().getName()).
		build(); 

		if (tempPlaylist != null) {
			Radio48612_PlaylistManager.setPlaylist(tempPlaylist);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 
				R.array.Radio48612_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Radio48612_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Radio48612_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				R.array.Radio48612_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48612_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If `build` returned nothing, the list is redrawn with whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Saves the first visible row and its pixel offset so that `updateListView` can restore the
	 * exact scroll position. For example, row 5 scrolled 20 px above the top stores listIndex 5
	 * and listTop -20. The player state and current track are stored too when a playlist exists.
	 */
	private void savePreferences() {
		int curPosition = getListView().getFirstVisiblePosition();
		View theView = getListView().getChildAt(0);
		int topOfCurrent = (theView == null) ? 0 : theView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", curPosition);
				editor.putInt("listTop", topOfCurrent);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * A missing `TelephonyManager` is treated as telephony being present; only `PHONE_TYPE_NONE`
	 * reports it as absent.
	 */
	private boolean isTelephonyAvailable() {
		boolean result;
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			result = true;
		} else {
			int phoneType = telMgr.getPhoneType();
			result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		return result;
	}
	
	/**
	 * Prefers the service's now-playing text, unless it is empty or equals the `no_track` string,
	 * and appends the current item's URI when that item allows sharing it. Without a current
	 * service track, the local playlist's current item is used instead. If both give nothing, the
	 * screen title is shared.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if ((audioService == null) || (!audioService.hasCurrentTrack())) {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				shareText = buildNowPlayingText(playlist.getCurrentItem());
			}
		} else {
			String currentTrackTitle = audioService.getNowPlayingText();
			if ((currentTrackTitle != null) && 
				(currentTrackTitle.length() > 0) &&
				!currentTrackTitle.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, currentTrackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUri();				
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, shareText);
		return result;
	}
	
	/**
	 * Replaces the refresh icon with an indeterminate progress view; if the menu has not been
	 * created yet, the request is deferred through `progressWhenReady`.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Clears the deferred request too, so a menu created later does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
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
	 * Does nothing unless the service is playing this playlist. A position of -1, or no current
	 * track, shows "0:00". While playing, each call posts `timeUpdater` once more with a one
	 * second delay.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the cached view is null, which happens after
				// `playTrack` or `onStop`; broadcasts keep it current at other times.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int curPos = audioService.getPosition();
				if (curPos != -1) {
					setCurrentTimeText(TimeFormatter.format(curPos));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(timeUpdater, 1000);
					}
				}
				
			} else {
				setCurrentTimeText("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
		}
	}
	
	/**
	 * The manager reads the playlist from its static holder, so the holder is filled before the
	 * service is started.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.action.SAVE", null, this,
			Radio48612_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48612_playlist.json");
		Radio48612_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the playlist to the service and resumes at its current index, or at 0
			// without a playlist; PLAYER_TYPE 3 matches the value used when binding in `onStart`.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					svc.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					svc.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(svc);
					Analytics.sendEvent("Radio", "Play", "Radio48612");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist, previous and next only move this
				// playlist's selection and redraw the list; nothing starts playing.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass()));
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
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
						this, audioService.getClass()));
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
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL is
				// treated as "on", so it switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; without a playlist it starts from
				// OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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

	/**
	 * The menu item id carries the raw list position, set by `onCreateContextMenu`, and the group
	 * id selects the action. The position plus `positionOffset` gives the playlist index. An id of
	 * -1, or an unknown group, is passed on to `super`.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int index = item.getItemId();
		if (index != -1) {
			result = true;
			index += positionOffset;
			switch (item.getGroupId()) {
				case 1: // Set as ringtone
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Set as notification sound
					if (notificationSoundEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Set as alarm sound
					if (alarmSoundEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: { // Share
					// Shares the long-pressed item rather than the one playing; if the built text
					// were empty, the screen title would be used instead.
					if (shareEnabled) {
						String trackTitle;
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								trackTitle = buildNowPlayingText(audioItem);
								if (trackTitle.length() == 0) {
									trackTitle = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeIndex));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();							
							}						
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();							
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				}
				case 6: { // Get track info
					// Both branches only record the item and show dialog 3; `onPrepareDialog` then
					// chooses the fetch task for live streams versus files.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.getSource().isLiveStream()) {
								pendingTrackInfoItem = audioItem;
								showDialog(3);
							} else {
								pendingTrackInfoItem = audioItem;
								showDialog(3);
							}
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only downloadable, non-live items are fetched. A bound cache service is
						// called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY
						// true. Group 12 below is the same path with AUTOPLAY false.
						if ((audioItem != null) && audioItem.isDownloadable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", 
											null, getApplicationContext(), AudioCacheService.class);									
									intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.sendEvent("Radio", "Play", "Radio48612");
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && audioItem.isDownloadable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", 
											null, getApplicationContext(), AudioCacheService.class);									
									intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case 13: { // Cancel download
					// Cancelling needs the bound cache service; there is no intent fallback here,
					// unlike download and delete.
					if ((playlist != null) && (cacheService != null)) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrack(index);
					Analytics.sendEvent("Radio", "Play", "Radio48612");
					break;
				}
				case 15: {
					playTrack(index);
					Analytics.sendEvent("Radio", "Play", "Radio48612");
					break;
				}
				case 16: {
					// Pause and stop act only when the long-pressed row is the current index of
					// the playlist the service is playing; for any other row they do nothing.
					if ((audioService != null) && (playlist != null)) {
						boolean audioPlayerUsed = playlist.matches(audioService.getPlaylist());
						if (audioPlayerUsed && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				}
				case 17: {
					if ((audioService != null) && (playlist != null)) {
						if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				}
				// Resets the item's cache progress to 0. When it is the current track of this
				// playlist, the service's current track is also cleared.
				case 18: {
					if ((audioService != null) && (playlist != null)) {
						boolean canCancelPlaylist = false;
						// For the current track, the service also resets its position. Without a
						// cache service and for another row, `canCancelPlaylist` stays false and
						// the list is not redrawn.
						if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							canCancelPlaylist = true;
							audioService.resetPosition();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
							}
						} else {
							if (cacheService != null) {
								canCancelPlaylist = true;
								cacheService.setProgress(playlist.getUri(index), 0);
							}
						}
						if (canCancelPlaylist) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: { // Delete from offline
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Deletion uses the bound cache service when present, otherwise a
							// DELETE intent carrying the item URI.
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", 
										null, getApplicationContext(), AudioCacheService.class);									
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					// Unknown groups return `super`'s answer directly, bypassing `result`.
					return super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is replaced by the radio controls layout; `NO_ID` keeps the inflated
		// root without a new id, so the ids inside it are found through `findViewById`.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the colour string is rejected, the title keeps the colour from the
						// layout.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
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
		// Resolved only while still -1, so the value set once per instance is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, themeProvider.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48612_background_image);
		}
		View overlay = findViewById(R.id.background_frosting);
		if (overlay != null) {
			// ARGB value: alpha 0x7F makes the grey overlay about half transparent over the
			// background image.
			overlay.setBackgroundColor(0x7F333333);
		}
		// A track info fetch that was in progress at save time counts as showing info, which
		// switches the load below to a maximum age of 0 instead of 24 hours.
		boolean shouldStateTrackInfo = showingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				shouldStateTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		reloadPending = false;
		// When the manager is idle, an expandable playlist is loaded from the saved file (24 h =
		// 86,400,000 ms), and a plain one is built from resource arrays and shown at once. While
		// the manager is busy, its result arrives later through the receiver registered in
		// `onStart`.
		if (!Radio48612_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Radio48612_track_types, 			
				R.array.Radio48612_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				long maxAgeMS;
				if (!showingTrackInfo && ! shouldStateTrackInfo) {
					maxAgeMS = 24 * 60 * 60* 1000;
				} else {
					maxAgeMS = 0;
				}
				loadPlaylist(maxAgeMS);
			} else {
				playlist = new PlaylistBuilder(this).
				setName("Radio48612/radio_playlist_311032_315366_48612").
				setTracks(this, 
					R.array.Radio48612_track_files,
					R.array.Radio48612_track_titles,
					R.array.Radio48612_track_descriptions,
					R.array.Radio48612_track_types).
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(this.getClass().getName()).
				build();
				updateListView(listView);
			}
		} else {
			// On a fresh start, expandability is recomputed. After recreation, the restored flags
			// are kept, and the spinner is shown only while an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio48612_track_types, 			
					R.array.Radio48612_track_files);
				refreshNeeded = playlistExpandable;
			}
			boolean isExpanding = Radio48612_PlaylistManager.isExpanding(this);
			if (isExpanding) {
				showRefreshProgress();
			}
		}		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Records the rotation at creation.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem curItem = playlist.getItem(index);
				if (curItem != null) {
					menu.setHeaderTitle(curItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (isTelephonyAvailable()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationSoundEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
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
		if (id == 3) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioServiceCancelTaskListener(this));
		} else if (id == 2) {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
			setTitle(R.string.track_info_dialog_title).
			setView(trackInfoView).
			setPositiveButton(android.R.string.ok, new RadioServiceDismissListener(this)).
			setOnCancelListener(new RadioServiceCancelListener(this)).
			create();
		} else if (id == 0) {
			dialog = DialogFactory.createDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// We may need to set up the share menu item
		if (shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.a("share_history.xml");
				shareProvider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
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
		AudioService myPlayer = audioService;
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Negative indices are ignored; otherwise the tapped row is played and a play event is
		// reported.
		int index = position + positionOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.sendEvent("Radio", "Play", "Radio48612");
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
					this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		case R.id.refresh: {
			// The scroll position is saved first, so the reloaded list can return to it when
			// `updateListView` runs after expansion.
			savePreferences();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48612");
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
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		savePreferences();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						view.setText(trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHead = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text); 
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHead != null) {
						artistHead.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHead != null) {
						artistHead.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}				
				}
				View albumHead = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHead != null) {
						albumHead.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHead != null) {
						albumHead.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}				
				}
				View yearHead = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHead != null) {
						yearHead.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHead != null) {
						yearHead.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}				
				}
				View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHead != null) {
						shoutcastHead.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHead != null) {
						shoutcastHead.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}				
				}
				View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						// The scroll runnable is posted so it runs after the description text has
						// been laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new RadioServiceScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}				
				}
			}
		} else if (id == 3) {
			// For id 3, the task is chosen by source: live streams query the URI remotely, assets
			// are read through a descriptor opened from the APK assets, and other files use
			// `StreamInfoTask` on the URI. Each task receives a callback bound to this activity
			// and item.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					RadioShoutcastMetadataCallback callback = new RadioShoutcastMetadataCallback(this, audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					infoLoadTask = remoteTask;
					remoteTask.execute(audioItem.getUri());
				} else {
					pendingTrackInfoItem = audioItem;
					RadioServiceMetadataCallback callback = new RadioServiceMetadataCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoLoadTask = assetTask;
						AssetFileDescriptor fd = null;
						try {
							String fileName = audioItem.getUri();
							String folderName = (playlist != null) ? playlist.getFolder() : null;
							// A playlist folder prefixes the asset path: folder "radio" and URI
							// "a.mp3" open "radio/a.mp3".
							if ((folderName != null) && !"".equals(folderName)) {
								fileName = folderName + "/" + fileName;
							}
							fd = getAssets().openFd(fileName);
							assetTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							infoLoadTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new RadioServiceNoMetadataTask(this, audioItem));
							}							
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						infoLoadTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Without a pending item, a toast runnable is posted and the error is reported to
				// the tracker.
				if (mainHandler != null) {
					mainHandler.post(new RadioServiceTrackInfoToast(this));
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
		// Only expandable playlists are refreshed. An EXPANDED status triggers a new expansion,
		// and SAVED reloads the file with a 24 h maximum age; other statuses do nothing.
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48612_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMS = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAgeMS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the list state restored from the bundle, once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}		
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; `onPause` clears
		// the mark.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY= scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this,
				AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceRunning) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateNowPlaying();
		Analytics.activityStart(this, "Radio");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio48612_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceRunning) {
			unbindService(cacheServiceConnection);
			serviceRunning = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Registered in `onStart` and unregistered in `onStop`. Every broadcast is ignored unless the
	 * service is playing this screen's playlist, so another screen's playback does not change
	 * these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio48612 activity;
		
		public AudioServiceReceiver(Radio48612 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
					// The STATE extra must name a `PlayerState` constant; `valueOf` throws on a
					// null or unknown name.
					String playerState = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
					PlayerState state = PlayerState.valueOf(playerState);
					switch (state) {
						case Stopped:
							if (seekBar == null) {
								seekBar = (SeekBar) findViewById(R.id.seekbar);
							}
							if (seekBar != null) {								
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							updatePlayButtons(false);
							if ((progressTimer != null) && (currentTimeView != null)) {
								progressTimer.start();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							// Stopping blanks the title unless it already shows `no_track`, so the
							// last track's name does not linger.
							if (statusText != null) {
								if (!statusText.equals(getString(R.string.no_track))) {
									setTrackTitle("");
								}
							}
							break;
						case Paused:
							updatePlayButtons(false);
							if (progressTimer != null) {
								progressTimer.stop();
							}
							break;
						case Playing:
							updateNowPlaying();
							updatePlayButtons(true);
							if ((progressTimer != null) && (currentTimeView != null)) {
								progressTimer.start();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayButtons(true);
							if ((progressTimer != null) && (currentTimeView != null)) {
								progressTimer.start();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							break;
						default:
							break;
					}
					// After any state change the list is redrawn, so rows reflect the new player
					// state.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// A missing SEEK_POSITION counts as 0; the time text is updated even when
						// no seek bar was found.
						int seekPos = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPos);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					} else {
						int seekPos = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					}
				} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
					// An empty text shows `no_track`. While stopped, any other text is replaced by
					// an empty title, unless the current status is `no_track`.
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = getString(R.string.no_track);
					} else if ((audioService != null) && audioService.getState() == PlayerState.Stopped) {
						if (statusText != null) {
							if (!statusText.equals(getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
					setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
					// Errors replace the title; a broadcast without a message leaves the title as
					// it was.
					String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio48612 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio48612 activity;
		
		public SetRingtoneReceiver(Radio48612 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Receives the playlist manager's results and installs the loaded or expanded playlist into
	 * this activity and into the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio48612 activity;
		
		public PlaylistManagerReceiver(Radio48612 activity) {
			this.activity = activity;
		}

		@SuppressWarnings("incomplete-switch")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			boolean playerUsesPlaylist;
			if ("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before `activity.playlist` is replaced, because it compares the
				// service's playlist with the old one; a service with no playlist also counts as
				// using it.
				playerUsesPlaylist = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null)
								|| activity.audioService.getPlaylist().matches(activity.playlist));
				// The mode is read before the swap, so the new playlist inherits the old
				// playlist's mode, while repeat mode is reset to OFF.
				PlaylistMode mode = activity.getPlaylistMode();
				RepeatMode repeatMode = RepeatMode.OFF;
				Playlist newPlaylist = Radio48612_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);
					syncServicePlaylist(activity.playlist);
					updateListView(getListView());
					// The loaded playlist is written back through the manager; `savePlaylist`
					// reads `activity.playlist`, which was just replaced.
					savePlaylist();
					if (playerUsesPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					updateNowPlaying();
					// If the service is paused on this playlist, the timer is stopped, since
					// `updateNowPlaying` does not stop it.
					if ((activity.audioService != null) && isPlayingThisPlaylist()) {
						PlayerState playerStatus = activity.audioService.getState();
						if (playerStatus == PlayerState.Paused) {
							if (progressTimer != null) {
								progressTimer.stop();
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same installation as for a load, without saving here; the spinner is hidden even
				// when no playlist came back.
				playerUsesPlaylist = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null)
								|| activity.audioService.getPlaylist().matches(activity.playlist));
				PlaylistMode mode = activity.getPlaylistMode();
				RepeatMode repeatMode = RepeatMode.OFF;
				Playlist newPlaylist = Radio48612_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);
					syncServicePlaylist(activity.playlist);
					updateListView(getListView());
					if (playerUsesPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app311032.Radio48612.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra must name a `PlaylistStatus` constant; only `ERROR_EXPANDING`
				// is acted on, by hiding the spinner.
				String errorStatus = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
				if (errorStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
					switch (status) {
						case ERROR_EXPANDING: {
							hideRefreshProgress();
							break;
						}
					}
				}
			}
		}
	}
}
