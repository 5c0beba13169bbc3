/*
 * A list activity that shows a radio playlist built from string-array resources and controls
 * playback through a bound AudioService, with an AudioCacheService for downloads and cached files.
 * A playlist that cannot be expanded is built directly. An expandable one is loaded or expanded by
 * the Radio48633_PlaylistManager service: the Playlist object is handed over through that
 * manager's static setCurrentPlaylist/getCurrentPlaylist, and completion arrives as a broadcast to
 * Radio48633$PlaylistManagerReceiver. onStart binds both services and registers the three
 * receivers. onStop saves the list, unbinds, unregisters and drops view references, so broadcasts
 * are handled only between start and stop. The receivers and helper runnables work directly on the
 * package fields here, mainly playlist, audioService, seekBar, timeCurrentView, statusText and
 * positionTimer.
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

public class Radio48633 extends SherlockListActivity
		implements View.OnClickListener {
	/**
	 * 
	 * Constants
	 * 
	 */
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Ids for showDialog. DIALOG_TRACK_INFO shows the fetched details, and
	 * DIALOG_GETTING_TRACK_INFO is the spinner shown while they are fetched.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Bundle key for the ListView's own scroll state, which is separate from the listIndex/listTop
	 * values kept in preferences.
	 */
	private static final String STATE_LIST = "listState";

	/**
	 * 
	 * Member variables
	 * 
	 */
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Vertical scroll of the track-info dialog. It is captured in onSaveInstanceState and restored
	 * from the Bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The last text given to setTrackTitle, even if no title view existed at the time. It is saved
	 * as StatusText, and the receivers compare it with the no_track string.
	 */
	String statusText;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private View trackInfoView;
	/**
	 * The track whose details are being fetched. The context menu sets it, onPrepareDialog starts
	 * the lookup task for it, and it survives restarts as GettingTrackInfo.
	 */
	AudioItem pendingTrack;

	/**
	 * The list shown by the adapter. PlaylistManagerReceiver replaces it when a load or expand
	 * finishes, and it is also the list handed to the audio service on play.
	 */
	Playlist playlist;

	TrackInfoTask2 playlistHolder;

	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;

	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the refresh spinner that came before the options menu existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean progressActive;
	/**
	 * Whether the refresh action stays in the options menu. It is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	boolean showingTrackInfo;
	/**
	 * When set, the next refreshList with a bound service starts track 0. It is cleared at the end
	 * of that step, so without a service it waits for a later refresh.
	 */
	boolean needsSync;
	/**
	 * Added to each list position to get the playlist index used by clicks and context menus.
	 */
	private int listOffset;
	/**
	 * True between onRetainNonConfigurationInstance and the following onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;

	
	/**
	 * Preferences file where the chosen PLAYLIST_MODE and REPEAT_MODE names are stored.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev315366.app311032.AudioActivity";
	
	AudioService audioService;
	/**
	 * Tracks the AudioCacheService binding. onStart binds while it is false, and onStop unbinds
	 * and clears it when it is true.
	 */
	boolean serviceActive;
	AudioCacheService audioCacheService;
	/**
	 * serviceConnected and serviceBinding together stop onStart from binding the AudioService
	 * twice. onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	boolean blinkVisible = false;

	/**
	 * -1 means the theme has not been resolved yet. onCreate looks it up once.
	 */
	int themeId = -1;
	
	private static boolean firstLaunch = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Lets onPrepareDialog post error runnables so that they run after the dialog has been
	 * prepared.
	 */
	private final Handler uiHandler = new Handler();

	TrackInfoTask2 infoTask;
	SyncCacheStateTaskV3 trackInfoLoader;
	private PlayerType playbackSource = PlayerType.STREAM;

	/**
	 * A single reused Toast, so that quick mode toggles replace the text instead of queuing a new
	 * toast each time.
	 */
	private Toast toast = null;
	
	private int rotation = -1;

	/**
	 * These flags decide which context-menu items are added and whether the chosen item is carried
	 * out. Of the flags shown, only share starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = false;

	/**
	 * The two connections are kept in fields so that onStop can pass the same objects to
	 * unbindService.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection6(this);
	private ServiceConnection secondServiceConnection = new CacheServiceConnection13(this);

	/**
	 * The receivers start and stop this timer as playback state changes, and it drives the blink
	 * runnable for the elapsed-time view.
	 */
	ProgressTimer positionTimer = new ProgressTimer(new BlinkIndicatorRunnable2(
			this));
	/**
	 * updateNowPlaying posts this on timeCurrentView one second later while the service is
	 * playing.
	 */
	Runnable positionRunnable = new ProgressUpdateRunnable7(
			this);

	/**
	 * Receivers are created and registered in onStart only when null. onStop unregisters them and
	 * sets them back to null, so each start registers fresh instances.
	 */
	private Radio48633$PlaylistManagerReceiver playlistReceiver;
	private Radio48633$AudioServiceReceiver audioServiceReceiver;
	private Radio48633$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * 
	 * Lifecycle callbacks
	 * 
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub. setInflatedId(View.NO_ID) keeps the id
		// from the inflated layout's root. If nothing is inflated, the stub is hidden.
		ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.radio_controls);
			vs.setInflatedId(-1);
			View v = vs.inflate();
			if (v != null) {
				TextView tv = (TextView) v.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A parse failure is ignored, and the title then keeps the color from its
						// layout.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				vs.setVisibility(View.GONE);
			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);


		// The theme is resolved once per instance and then reused by onStart's updateActionBar and
		// by the share text.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio48633_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		// Restore any saved track info
		boolean needRestartTask = false;
		// A track-info lookup or dialog that was active before the restart needs fresh data, so
		// loadPlaylist is then called with a max age of 0 instead of 24 hours.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			pendingTrack = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				needRestartTask = true;
			} else {
				needRestartTask = showingTrackInfo;
			}

			// Now get the rest of the info
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressActive = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Load the playlist
		needsSync = false;

		// If the manager is not busy, an expandable list is requested from it and any other list
		// is built at once from the resource arrays. If the manager is already busy, its broadcast
		// will deliver the list later.
		if (!Radio48633_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio48633_track_types,
					R.array.Radio48633_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The value is the MAX_AGE_MILLISECS for a saved playlist. 86400000 ms accepts a
				// saved file up to 24 hours old, and 0 accepts none.
				loadPlaylist(showingTrackInfo || needRestartTask ? 0
						: 86400000);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio48633/radio_playlist_311032_315366_48633")
						.setTracks(this, R.array.Radio48633_track_files,
								R.array.Radio48633_track_titles,
								R.array.Radio48633_track_descriptions,
								R.array.Radio48633_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();

				refreshList(lv);
			}
		} else {
			// After a restart, playlistExpandable and needRefreshAction come from the Bundle, so
			// they are recomputed only on a fresh launch.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Radio48633_track_types,
								R.array.Radio48633_track_files);
				if (playlistExpandable) {
					needRefreshAction = true;
				}
			}
			// The spinner is shown again while the manager is still expanding. Its
			// PLAYLIST_EXPANDED or ERROR broadcast hides the spinner.
			if (Radio48633_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);
		
		ServiceHelper.init(this);
		
		// The rotation is stored as reported by Display.getRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playbackSource = PodcastPreferences.getPlayerType(this);

		// serviceBinding is set before bindService, so a second onStart before the connection
		// callback does not bind again.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent(
					"com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			// The same PLAYER_TYPE extra value is sent with play requests in onClick.
			serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent,
					serviceConnection, Context.BIND_AUTO_CREATE);

		}
		if (!serviceActive) {
			bindService(new Intent(this, AudioCacheService.class), secondServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The filters list every action the receivers compare against. An action left out here
		// would never reach that branch.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio48633$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio48633$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio48633$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The service may not be bound yet. updateNowPlaying then does nothing, and the connection
		// callback is left to update the screen.
		updateNowPlaying();
		
		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// When the screen comes back, an already expanded list is expanded again, and a saved list
		// is reloaded if it is under 24 hours old.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus = Radio48633_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The state is applied once and then cleared, so that later resumes do not jump the list
		// back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}

	
	private boolean hasPhoneService() {
		// Phone support is assumed when no TelephonyManager is returned. Only a device that
		// reports PHONE_TYPE_NONE counts as having no phone service.
		TelephonyManager phoneService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return phoneService == null || phoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
		// The list position and player state are written on every pause, so refreshList can
		// restore them when the list is rebuilt.
		savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is not saved while the manager is saving or expanding, so a save request is
		// not sent while that work is in progress.
		if (playlistExpandable && !Radio48633_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		// Each service is unbound only if it was bound. Calling unbindService on a connection that
		// is not bound throws IllegalArgumentException.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (serviceActive) {
			unbindService(secondServiceConnection);
			serviceActive = false;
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
		
		// Ensure we drop all references to any views
		trackTitleView = null;
		seekBar = null;

		// This also clears progressActive, so a spinner request does not carry over past the stop.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
		
		Analytics.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();

		final AudioService audioService = this.audioService;
		
		// A running info lookup is cancelled and the service reference is dropped, so neither
		// outlives the activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		this.audioService = null;
		
		// The background drawables are detached so that the bitmap is not held through the
		// destroyed view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is kept in the field as well as in the Bundle, so onResume can reapply it
		// without a restart.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST, listState);
		
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise the
		// last stored trackInfoScrollY is not written to the Bundle.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only stored here and is applied in onResume, after the adapter has been set
		// up.
		listState = savedInstanceState.getParcelable(STATE_LIST);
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
	 * 
	 *  Click handling for the player controls
	 * 
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// The screen's playlist is handed to the service before the play intent, so the
				// service plays this list from the current index, or from 0 when there is no
				// playlist.
				final AudioService audioService = this.audioService;
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(i);
					Analytics.sendEvent("Radio", "Play", "Radio48633");
				}
			} else if (id == R.id.pause) {
				final AudioService audioService = this.audioService;
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				final AudioService audioService = this.audioService;
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isServicePlayingPlaylist is true only when audioService is non-null. Otherwise
				// only the local cursor moves and the list is redrawn to show it.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter a = (BaseAdapter) getListAdapter();
					if (a != null) {
						a.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter a = (BaseAdapter) getListAdapter();
					if (a != null) {
						a.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL, including SHUFFLE, switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// cycle starts from OFF, so the first tap picks ONE_TRACK.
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

					default:
						break;
				}
			}
		}
	}

	/**
	 * 
	 *  Options menu
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider is given a history file and the current share intent only when the
		// share menu is enabled. Otherwise the item is removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareProvider.a("share_history.xml");
				shareProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// remove any unneeded items
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				final AudioService audioService = this.audioService;
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			}

			case R.id.refresh: {
				// The list position is saved first, so refreshList can restore it when the
				// expanded list arrives.
				savePlaybackState();

				expandPlaylist();
				
				Analytics.sendEvent("Radio", "Refresh", "Radio48633");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
				
				handled = true;
			}
			break;
			
			case R.id.share: {
				startActivity(buildShareIntent());
				handled = true;
			}
			break;
			
	
			// The shuffle items do not set handled, so ActionBarHelper and the superclass also get
			// to see them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
	
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
	
			case R.id.repeat_mode_off:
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
	
			// This item always ends with the no_current_track toast and is reported as handled.
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;
		}
	
		if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
	
		return false;
	}

	/**
	 * 
	 * List callbacks
	 * 
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		
		// Negative indexes are ignored, so a header or offset position cannot start playback.
		if (index >= 0) {
			playTrack(index);
			
			Analytics.sendEvent("Radio", "Play", "Radio48633");
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Create a context menu for the list
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Items store the raw list position as their id and are added only for a valid playlist
		// index. Groups 6, 1, 2, 3 and 4 stand for info, ringtone, notification, alarm and share,
		// and onContextItemSelected adds listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
	
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
	
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
	
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id carries the list position. -1 means the item has no position and is passed
		// to the superclass.
		int offset = item.getItemId();
		if (offset != -1) {
			offset += listOffset;
		
			switch (item.getGroupId()) {
				case 6: {
					final Playlist playlist = this.playlist;
					if (playlist != null) {
						AudioItem track = playlist.getItem(offset);
						if (track != null) {
							track.getSource().isLiveStream();
							// Only the pending track is recorded here. onPrepareDialog for this
							// dialog starts the actual lookup.
							pendingTrack = track;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;
	
				// Each sound item checks its flag again before setSound does its storage and
				// validity checks.
				case 1: {
					if (ringtoneEnabled) {
						setSound(offset, RingtoneManager.TYPE_RINGTONE);
					}
				}
				break;
	
				case 2: {
					if (notificationEnabled) {
						setSound(offset, RingtoneManager.TYPE_NOTIFICATION);
					}
				}
				break;
	
				case 3: {
					if (alarmEnabled) {
						setSound(offset, RingtoneManager.TYPE_ALARM);
					}
				}
				break;
	
				case 4: {
					if (shareEnabled) {
						Intent i = null;
						AudioItem trackItem = null;
						if (playlist != null) {
							trackItem = playlist.getItem(offset);
							if (trackItem != null) {
								String title = describeTrack(trackItem);
								if (title.length() == 0) {
									title = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this,
													themeId));
								}
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						
						if (i != null) {
							startActivity(i);
						}
					}
				}
				break;
	
				// Only downloadable tracks that are not live streams are fetched. A bound cache
				// service is called directly, and otherwise a DOWNLOAD intent starts it with
				// AUTOPLAY true.
				case 11: {
					final Playlist playlist = this.playlist;
					if (playlist != null) {
						AudioItem track = playlist.getItem(offset);
						if (track != null) {
							if (track.isDownloadable()
									&& !track.getSource().isLiveStream()) {
								final AudioCacheService cacheService = this.audioCacheService;
								if (cacheService != null) {
									cacheService.download(
											track.getUri(), false, true);
								} else {
									Intent i = new Intent(
											"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(
											"com.mivorio.dev315366.app311032.extra.FROM_URI",
											track.getUri());
									i.putExtra(
											"com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
									startService(i);
								}
								
								Analytics.sendEvent("Radio", "Play", "Radio48633");
							}
						}
					}
				}
				break;
	
				// The same as the download above, but AUTOPLAY is false, so the file is only
				// cached.
				case 12: {
					final Playlist playlist = this.playlist;
					if (playlist != null) {
						AudioItem track = playlist.getItem(offset);
						if (track != null) {
							if (track.isDownloadable()
									&& !track.getSource().isLiveStream()) {
								final AudioCacheService cacheService = this.audioCacheService;
								if (cacheService != null) {
									cacheService.download(
											track.getUri(), false, false);
								} else {
									Intent i = new Intent(
											"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(
											"com.mivorio.dev315366.app311032.extra.FROM_URI",
											track.getUri());
									i.putExtra(
											"com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
									startService(i);
								}
							}
						}
					}
				}
				break;
	
				case 13: {
					final Playlist playlist = this.playlist;
					 if (playlist != null) {
						final AudioCacheService cacheService = this.audioCacheService;
						if (cacheService != null) {
							AudioItem track = playlist.getItem(offset);
							if (track != null) {
								cacheService.cancelDownload(track.getUri());
							}
						}
					 }
				}
				break;
	
				case 14: {
					playTrack(offset);
					
					Analytics.sendEvent("Radio", "Play", "Radio48633");
				}
				break;
	
				case 15: {
					playTrack(offset);

					Analytics.sendEvent("Radio", "Play", "Radio48633");
				}
				break;
	
				// Pause is sent only if the service is on this list and the chosen row is its
				// current index. Other rows do nothing.
				case 16: {
					boolean play = false;
					final AudioService audioService = this.audioService;
					if (audioService != null) {
						final Playlist playlist = this.playlist;
						if (playlist != null) {
							Playlist svcPlaylist = audioService.getPlaylist();
							if (playlist.isSameAs(svcPlaylist)) {
								boolean inQueue = playlist.isCurrentIndex(offset);
								if (inQueue) {
									play = true;
								}
							}
						}
					}
					if (play) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
	
				case 17: {
					boolean stop = false;
					final AudioService audioService = this.audioService;
					if (audioService != null) {
						final Playlist playlist = this.playlist;
						if (playlist != null) {
							Playlist svcPlaylist = audioService
									.getPlaylist();
							if (playlist.isSameAs(svcPlaylist)) {
								boolean inQueue = playlist.isCurrentIndex(offset);
								if (inQueue) {
									stop = true;
								}
							}
						}
					}
	
					if (stop) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
	
				// For the current track the service position and the cached progress are reset to
				// 0. For any other row only the cached progress is reset. The list is redrawn when
				// something changed.
				case 18: {
					boolean dirty = false;
					boolean stop = false;
					final AudioService audioService = this.audioService;
					if (audioService != null) {
						final Playlist playlist = this.playlist;
						if (playlist != null) {
							Playlist svcPlaylist = audioService
									.getPlaylist();
							if (playlist.isSameAs(svcPlaylist)) {
								boolean inQueue = playlist.isCurrentIndex(offset);
								if (inQueue) {
									stop = true;
								}
							}
							if (stop) {
								audioService.refreshPlaylist();
								audioService.setAutoPlay(false);
								audioService.resetPosition();
								
								final AudioCacheService cacheService = this.audioCacheService;
								if (cacheService != null) {
									cacheService.setProgress(playlist
											.getUri(offset), 0);
								}
								dirty = true;
							} else if (audioCacheService != null) {
								audioCacheService.setProgress(playlist
										.getUri(offset), 0);
								dirty = true;
							}
				
							if (dirty) {
								BaseAdapter a = (BaseAdapter) getListAdapter();
								if (a != null) {
									a.notifyDataSetChanged();
								}
							}
						}
					}
				}
				break;
	
				// The cached file is deleted through the bound service, or through a DELETE intent
				// when the service is not bound.
				case 19: {
					final Playlist playlist = this.playlist;
					if (playlist != null) {
						AudioItem track = playlist.getItem(offset);
						if (track != null) {
							final AudioCacheService cacheService = this.audioCacheService;
							if (cacheService != null) {
								cacheService.deleteItem(track.getUri());
							} else {
								Intent i = new Intent(
										"com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI",
										track.getUri());
								startService(i);
							}
						}
					}
				}
				break;
	
				default:
					// Group ids not handled above go to the superclass, and its result is returned
					// without setting handled.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * 
	 * Dialog callback events
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_PROGRESS:
				dialog = DialogFactory.createDialog(this);
				break;

			case DIALOG_TRACK_INFO:
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ResetFlagOnClickListener2(this))
						.setOnCancelListener(new ResetFlagOnCancelListener2(this))
						.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskOnCancelListenerV3(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO: {
				// Each section fills its text and shows its heading, divider and text only when
				// its string is non-empty. Otherwise all three are set to GONE, so no empty rows
				// remain.
				if (showingTrackInfo && trackInfoView != null) {
					TextView tv;
	
					tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
	
					View artistHeadingLine = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingLine != null) {
							artistHeadingLine.setVisibility(View.VISIBLE);
						}
	
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
	
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingLine != null) {
							artistHeadingLine.setVisibility(View.GONE);
						}
	
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
	
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
	
					View albumHeadingLine = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingLine != null) {
							albumHeadingLine.setVisibility(View.VISIBLE);
						}
	
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
	
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingLine != null) {
							albumHeadingLine.setVisibility(View.GONE);
						}
	
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
	
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
	
					View yearHeadingLine = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingLine != null) {
							yearHeadingLine.setVisibility(View.VISIBLE);
						}
	
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
	
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingLine != null) {
							yearHeadingLine.setVisibility(View.GONE);
						}
	
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
	
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
	
					View shoutcastHeadingLine = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingLine != null) {
							shoutcastHeadingLine.setVisibility(View.VISIBLE);
						}
	
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
	
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingLine != null) {
							shoutcastHeadingLine.setVisibility(View.GONE);
						}
	
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
	
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
	
					View descriptionHeadingLine = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingLine != null) {
							descriptionHeadingLine.setVisibility(View.VISIBLE);
						}
	
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
	
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
	
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted rather than run directly, so it runs after
								// the newly set text has been laid out.
								scrollView.post(new ScrollToPositionRunnableV3(
										this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingLine != null) {
							descriptionHeadingLine.setVisibility(View.GONE);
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
			break;
	
			case DIALOG_GETTING_TRACK_INFO: {
				if (pendingTrack != null) {
					AudioItem track = pendingTrack;
					// Live streams are queried remotely by URI. Packaged assets are read through
					// an AssetFileDescriptor, and any other track is read as a stream.
					if (track.getSource().isLiveStream()) {
						pendingTrack = track;
						TrackInfoCallback8 infoCallback = new TrackInfoCallback8(this, track);
						RemoteInfoTask infoTask = new RemoteInfoTask(
								infoCallback);
						this.infoTask = infoTask;
						infoTask.execute(track.getUri());
					} else {
						pendingTrack = track;
						MetadataCallback4 callback = new MetadataCallback4(this, track);
						if (track.isAsset()) {
							AssetInfoTask infoTask = new AssetInfoTask(callback);
							this.infoTask = infoTask;
							try {
								String trackLocation = track.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// The playlist folder prefixes the asset path. For example, folder
								// "radio" and URI "a.mp3" open "radio/a.mp3".
								if (folder != null && !"".equals(folder)) {
									trackLocation = folder + "/" + trackLocation;
								}
		
								AssetFileDescriptor afd = getAssets().openFd(trackLocation);
								infoTask.execute(afd);
							} catch (IOException ex) {
								ex.printStackTrace();
								// When the asset cannot be opened, the task and the pending track
								// are cleared and an error runnable is posted for this track.
								this.infoTask = null;
								pendingTrack = null;
								if (uiHandler != null) {
									final ErrorTrackInfoRunnable2 runnable = new ErrorTrackInfoRunnable2(
											this, track);
									uiHandler.post(runnable);
								}
							}
						} else {
							StreamInfoTask infoTask = new StreamInfoTask(callback);
							this.infoTask = infoTask;
							infoTask.execute(track.getUri());
						}
					}
				} else {
					// Reached when the dialog is prepared with no pending track, for example when
					// it was not stored. A toast runnable is posted and an analytics event is
					// logged.
					if (uiHandler != null) {
						final ToastTrackInfoErrorRunnable runnable = new ToastTrackInfoErrorRunnable(
								this);
						uiHandler.post(runnable);
					}
					
					Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
			}
			break;
	
			case DIALOG_PROGRESS: {
				DialogFactory.prepareDialog(dialog);
			}
			break;
		}
	}

	/**
	 * 
	 * UI state update
	 * 
	 */
	void updatePlayButtons(boolean isPlaying) {
		// The playing layout is used only when the service is playing this screen's list. Then
		// play is hidden and pause is shown, and otherwise the reverse. The buttons are looked up
		// again after the views are rebuilt.
		isPlaying = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * Internal methods
	 * 
	 */

	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The adapter item is read at the same index that was set on the playlist, so adapter rows
		// and playlist indexes must match.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			final AudioService audioService = this.audioService;
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
	
				final Intent i = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
				
				startService(i);
	
				// We're changing tracks, so we MUST force update the UI
				trackTitleView = null;
	
				// If the service is not connected, the play intent is also used to bind. Flag 1 is
				// Context.BIND_AUTO_CREATE, and the connection callback then updates the screen.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(i, serviceConnection, 1);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	private void setSound(final int index, final int type) {
		// The checks run in this order: external storage is mounted, a playlist exists, the index
		// is valid, the track is not a live stream, and ringtones also need phone service. Each
		// failed check shows its own toast, and success hands the item, folder and type to
		// SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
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
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display strings and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
			}
			break;

			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
			}
			break;

			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
			}
			break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts, e.g. title "Song" with
	 * album "LP" only gives "Song (LP)". Web links get the location added. Without a title the
	 * location is used. The result is always wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem item) {
		String desc = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String shoutcast = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
				// For example, title "Song" with artist "A" and year "1999" but no album gives
				// "Song (A, 1999)". With none of the three, the text is just "Song".
				if (hasArtist || hasAlbum || hasShoutcast) {
					desc = title + " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasShoutcast) {
							desc += ", " + shoutcast;
						}
					} else if (hasAlbum) {
						desc += album;
						if (hasShoutcast) {
							desc += ", " + shoutcast;
						}
					} else if (hasShoutcast) {
						desc += shoutcast;
					}
					
					desc += ")";
				} else {
					desc = title;
				}
		
				if (item.shouldShareUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			} else {
				desc = item.getUri();
				if (desc == null || desc.length() <= 0) {
					desc = "";
				}
			}
		}

		return getString(R.string.listening_to, desc);
	}

	
	void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so saved state and the receivers'
		// no_track comparisons see the latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String message) {
		// The view is found lazily and kept. It stays null while the layout has no time_current
		// view.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(message);
		}
	}

	/**
	 * The mode goes to both this list and the service's list, and its name is stored under
	 * PLAYLIST_MODE. Menu selections pass a null message, so no toast is shown for them.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioServicePlaylist = null;
		final AudioService audioService = this.audioService;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}


		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// The Toast is created once and its text is replaced on each call.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		// The repeat mode is set on the service and on this list, and its name is stored under
		// REPEAT_MODE, mirroring setPlaylistMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				final AudioService audioService = this.audioService;
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}

		return mode;
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio48633_PlaylistManager.class);
		
		// The playlist is built with a name and modes but no tracks. It is stored as the manager's
		// current playlist, and the manager fills it from the resource ids sent below and saves it
		// afterwards.
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Radio48633/radio_playlist_311032_315366_48633")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (playlist != null) {
			Radio48633_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio48633_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio48633_track_titles);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48633_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48633_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48633_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
			startService(intent);
			
			// The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}

	void refreshList(ListView lv) {
		if (lv != null) {
			// The adapter is created on the first call. Later calls only swap the playlist, so the
			// list keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48633));
			} else {
				PlaylistAdapter a = (PlaylistAdapter) getListAdapter();
				if (a != null) {
					a.setPlaylist(playlist);
				}
			}
	
			SharedPreferences listState = getPreferences(MODE_PRIVATE);
			if (listState != null) {
				// The saved first visible row and its pixel offset from savePlaybackState put the
				// list back where it was. Both default to 0 when nothing is saved.
				int listIndex = listState.getInt("listIndex", 0);
				int listTop = listState.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// When a sync was requested, start the first track if the
			// service is idle or busy with another playlist
			if (needsSync && playlist != null) {
				final AudioService audioService = this.audioService;
				if (audioService != null) {
					Playlist svcPlaylist = audioService.getPlaylist();
					boolean isInPlaylist = playlist.isSameAs(svcPlaylist);
					// An idle service starts track 0, and so does an active service that is on
					// another list. An active service already on this list keeps its track.
					if (audioService.isIdle()) {
						playTrack(0);
					} else if (audioService.isActive()
							&& !isInPlaylist) {
						playTrack(0);
					}
					needsSync = false;
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the
	 * service's current track and player state when it plays the same list.
	 */
	void syncServicePlaylist(Playlist playlist) {
		final AudioService audioService = this.audioService;
		if (audioService != null && playlist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.checkState();
				// Index repair is skipped when the service's list matches this.playlist. If the
				// lists are not the same playlist, the method returns early and the service keeps
				// its own list.
				if (!svcPlaylist.matches(this.playlist)) {
					if (!svcPlaylist.isSameAs(playlist)) {
						return;
					}
					int newPosition = svcPlaylist.getCurrentIndex();
					// The service's index is trusted only if its item is the one playing.
					// Otherwise the playing item is looked up in the new list, first as an item
					// and then by URI. For example, a track that moved from index 3 to 5 gives 5,
					// and an index that is not found leaves the list's index unchanged.
					if (newPosition == -1
							|| !AudioItem.isSame(svcPlaylist.getItem(newPosition), audioService.getCurrentItem())) {
						AudioItem newItem = audioService.getCurrentItem();
						if (newItem != null) {
							newPosition = playlist.indexOf(newItem);
							if (newPosition == -1) {
								newPosition = playlist.indexOfUri(newItem.getUri());
							}
						} else {
							newPosition = -1;
						}
					}
					if (playlist.isValidIndex(newPosition)) {
						playlist.setCurrentIndex(newPosition);
					}
				}
				// The service's player state is copied onto the list, so the rows can show it.
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	boolean isTrackCached(String location) {
		// Returns true only when the cache service is bound, the location is non-empty and a file
		// exists at the cache path the service gives for it.
		return audioCacheService != null && location != null && location.length() > 0
				&& new File(audioCacheService.getPath(location)).exists();
	}

	final boolean isServicePlayingPlaylist() {
		boolean forThisList = false;

		final AudioService audioService = this.audioService;
		if (audioService != null && playlist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();

			// The result is false when either the service or the playlist is missing. Otherwise it
			// is whatever isSameAs reports for the service's list.
			forThisList = playlist.isSameAs(svcPlaylist);
		}

		return forThisList;
	}

	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// The top offset is the first visible row's pixel position. For example, row 4 scrolled 30
		// px up saves index 4 and top -30, which setSelectionFromTop restores.
		int top = (view == null ? 0 : view.getTop());

		// Save position
		SharedPreferences listState = getPreferences(MODE_PRIVATE);
		if (listState != null) {
			SharedPreferences.Editor ed = listState.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);

				if (playlist != null) {
					// The player state name and current index are stored only when a playlist
					// exists.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	private void showRefreshProgress() {
		// When the menu item does not exist yet, only the request is recorded, and
		// onCreateOptionsMenu shows the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	private void loadPlaylist(long ttl) {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.LOAD",
				null, this, Radio48633_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48633_playlist.json");
		// The manager is given the maximum accepted age of the saved file in milliseconds.
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reports the result.
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);
		startService(intent);
	}

	private Intent buildShareIntent() {
		Intent i = null;

		String title = "";
		final AudioService audioService = this.audioService;
		// While the service has a track the share text follows its now-playing text; otherwise it
		// describes this list's current track.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String channelTitle = audioService.getNowPlayingText();
			// Now-playing text that equals the no-track string is skipped, so the share text never
			// says that nothing is playing.
			if (channelTitle != null
					&& channelTitle.length() > 0
					&& !channelTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, channelTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (title.length() > 0) {
					title += " ";
				}

				title += item.getUri();
			}
		} else {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					AudioItem track = playlist.getCurrentItem();
					title = describeTrack(track);
				}
			}
		}

		// With no usable track, the text falls back to listening_to with the action bar title.
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
					themeId));
		}

		i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, title);

		return i;
	}

	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.SAVE",
				null, this, Radio48633_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48633_playlist.json");

		// The manager saves whatever list is its current playlist, so this list is stored there
		// before the service is started.
		Radio48633_PlaylistManager.setCurrentPlaylist(playlist);

		startService(i);
	}

	
	final void updateNowPlaying() {
		final AudioService audioService = this.audioService;
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only after the view reference was dropped by onStop or
				// playTrack. Otherwise the receivers keep it up to date.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows "0:00" instead of a formatted time.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					final TextView timeView = this.timeCurrentView;
					if (timeView != null) {
						// While the service is playing, the position runnable is posted one second
						// later on the time view, so it only runs when that view exists.
						timeView.postDelayed(positionRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
}
