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
 * Radio list screen. It shows one playlist and binds to AudioService while started. Between
 * onStart and onStop it listens for player, ringtone and playlist-manager broadcasts.
 */
public class Radio48642 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Age limit for a cached playlist in loadPlaylist: 24 * 60 * 60 * 1000 = 86,400,000 ms, one
	 * day. The product fits in int before it widens to long.
	 */
	private static final long MAX_PLAYLIST_AGE_MS = 24 * 60 * 60 * 1000;

	/**
	 * Nothing in this class assigns it after initialization, so updateTimers always returns true.
	 */
	private static boolean initialized = true;

	/**
	 * Static, so every instance shares this helper. onCreate asks it for the list style.
	 */
	private static ThemeHelper actionBarHelper = new ThemeHelper();

	/**
	 * When true, refreshList plays track 0 once both the playlist and the service are present,
	 * then clears it. onCreate resets it to false.
	 */
	boolean pendingRestore;
	private boolean playlistExpandable;
	/**
	 * Only a default. onStart replaces it from PodcastPreferences every time.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Added to a list row position to get a playlist index. Every row-to-playlist mapping in this
	 * class goes through it.
	 */
	private int listOffset;
	/**
	 * Saved and restored across recreation. onPrepareDialog fills the info views only while it is
	 * true.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Non-null while a fetch is pending. It is saved for recreation, and onPrepareDialog starts
	 * the fetch from it.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask2 trackInfoTask;
	PlaylistLoader pendingLoader;
	private boolean retainingInstance;

	/**
	 * Ringtone, notification and alarm stay false in this class, so the context menu offers only
	 * track info and share.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Separate from shareAllowed. This one governs the action-bar share item, which
	 * onCreateOptionsMenu removes while it is false.
	 */
	private boolean shareEnabled = false;
	boolean blinkVisible = false;

	/**
	 * Set when a spinner was asked for before the refresh item existed. It is saved across
	 * recreation and cleared once the spinner is shown or hidden.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether the refresh item stays in the options menu. It is set from the expandable
	 * check and survives recreation.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;

	/**
	 * -1 means not yet resolved. onCreate fills it only while it is still -1.
	 */
	int playerType = -1;
	/**
	 * Null until it is built in onCreate or delivered by a playlist-manager broadcast.
	 */
	Playlist playlist;
	CacheSyncTask2 loadTask;

	private Toast statusToast;

	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set before each bindService and cleared in onStop together with serviceBound.
	 */
	private boolean serviceStarting = false;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

	AudioCacheService audioCacheService;
	/**
	 * onStart binds the cache service whenever this is false. onStop unbinds and clears it.
	 */
	boolean playerConnected;
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	private Radio48642$AudioServiceReceiver audioServiceReceiver;
	private Radio48642$SetRingtoneReceiver ringtoneReceiver;
	private Radio48642$PlaylistManagerReceiver playlistManagerReceiver;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	String statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	/**
	 * These are context-menu group ids. The item id carries the list row, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET_PROGRESS = 18;
	private static final int CONTEXT_MENU_DELETE_CACHED = 19;

	/**
	 * Created with the activity, so posted runnables run on the main thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;

	/**
	 * Holds a state from onRestoreInstanceState or onSaveInstanceState until the next onResume
	 * applies it.
	 */
	private Parcelable listState;

	/**
	 * The paused-state timer. The service receiver makes it blink the time on Paused (stop()) and
	 * holds the time steady on Preparing, Playing and Stopped (start()).
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * Posted on currentTimeView by updatePlaybackUi, 1000 ms ahead, while the service is playing.
	 */
	Runnable timeTicker = new ProgressUpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set first, because the stub and every view below are looked up
		// in it.
		setContentView(R.layout.audio_list);

		// The layout may have no controls stub. The button lookups below then return null and
		// every use of them is null-checked.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated root keeps the id from its own layout instead of
			// taking the stub's id.
			stub.setInflatedId(View.NO_ID);

			View root = stub.inflate();
			if (root != null) {
				TextView trackTitle = (TextView) root.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the color fails to parse, the title keeps its layout color.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignored -- probably couldn't parse color.
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up lazily here and again in updatePlayPauseButtons. A null field just
		// means that control is absent.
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

		// Starts at -1 in each instance, so the theme id is resolved once per created activity.
		if (playerType == -1) {
			playerType = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, playerType);
		}

		// Registering the list is what makes long presses call onCreateContextMenu.
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48642_background_image);
		}

		View splashView = findViewById(R.id.background_frosting);
		if (splashView != null) {
			// ARGB color: alpha 0x7f, 127 of 255 or about half opacity, over gray 0x333333.
			splashView.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState. A mismatch quietly
			// restores defaults.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress counts as pending even if the info dialog was not showing yet.
			trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The title is restored before any service broadcast can replace it.
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// With this false, the refreshList calls below do not autoplay track 0.
		pendingRestore = false;
		// Start a load only when the playlist manager is not already loading or expanding.
		// Otherwise its broadcast will deliver the playlist.
		if (!Radio48642_PlaylistManager.isLoadingOrExpanding(this)) {
			// Recomputed from the resource arrays here, replacing any value restored above.
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio48642_track_types, R.array.Radio48642_track_files);
			// This builder and the one in expandPlaylist use the same name, modes and owner. Keep
			// the two in step.
			if (playlistExpandable) {
				needRefreshAction = true;

				// With track info showing or pending, the load is requested with a max age of 0
				// instead of one day.
				long maxAge = showingTrackInfo || trackInfoPending ? 0 : MAX_PLAYLIST_AGE_MS;

				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built straight from the resource arrays and shown
				// at once.
				playlist = new PlaylistBuilder(this)
					.setName("Radio48642/radio_playlist_311032_315366_48642")
					.setTracks(this, R.array.Radio48642_track_files,
						R.array.Radio48642_track_titles, R.array.Radio48642_track_descriptions,
						R.array.Radio48642_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				// The adapter is created here with the built playlist, and the saved scroll
				// position is applied.
				refreshList(list);
			}
		} else {
			// After recreation the restored flags are kept. Only a fresh start recomputes them.
			if (savedInstanceState == null) {
				// The assignment chain sets both flags to the same result.
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio48642_track_types, R.array.Radio48642_track_files);
			}
			// If an expansion is already running, the spinner is shown now, or flagged until the
			// refresh menu item exists.
			if (Radio48642_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then adjust the music stream, even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// getRotation reports the display's rotation relative to its natural orientation.
			rotation = display.getRotation();
		}
	}

	/**
	 * Asks the manager service to load the saved JSON file. The answer arrives as PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED, and the second one triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.LOAD"
            , null, this, Radio48642_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48642_playlist.json");
		// Age limit in milliseconds. onCreate passes 0 while track info is showing or pending, and
		// one day otherwise.
		loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(loadIntent);
    }

	/**
	 * Builds an empty playlist shell and sends the resource array ids to the manager, which fills
	 * it and saves it afterwards. If the build yields null, a toast is shown and the current list
	 * is kept.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.EXPAND"
            , null, getApplicationContext(), Radio48642_PlaylistManager.class);

		Playlist builtPlaylist = new PlaylistBuilder(this)
			.setName("Radio48642/radio_playlist_311032_315366_48642")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (builtPlaylist != null) {
			// The manager receives the playlist through this static slot, so the slot is set
			// before the EXPAND intent is sent.
			Radio48642_PlaylistManager.setPlaylist(builtPlaylist);

			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48642_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48642_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48642_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48642_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48642_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// The list shows whatever playlist is current, which may still be null.
			refreshList(getListView());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The tracker is told before the superclass tears the activity down.
		LifecycleTracker.onDestroy(this);
		super.onDestroy();

		// Cancels any running track-info fetch so its callback does not reach a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		// Cleared here as well, although onStop has already unbound the service if it was bound.
		audioService = null;

		// Drops the background drawables so the view stops holding the image after destroy.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Runs each time a managed dialog is shown, so the track-info views are refilled from the
	 * current fields. Each optional section (heading, divider, text) is visible only when its
	 * value is non-empty. For DIALOG_GET_TRACK_INFO, preparing the dialog is what starts the
	 * fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO:
				// trackInfoView exists only after onCreateDialog has built this dialog. With
				// showingTrackInfo false, the views keep their earlier content.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// A null or empty title shows the placeholder string instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted rather than run at once, so it runs after the dialog has
								// been laid out.
								scrollView.post(new ScrollToRunnable(this, scrollView));
							}
						}
					} else {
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
				break;
			case DIALOG_GET_TRACK_INFO:
				if (pendingTrackItem != null) {
					final AudioItem trackItem = pendingTrackItem;

					// Live streams are queried by URI. Other tracks are read from an asset
					// descriptor or from their stream URI.
					if (trackItem.getSource().isLiveStream()) {
						pendingTrackItem = trackItem;
						Radio48642TrackInfoCallback metadataCallback = new Radio48642TrackInfoCallback(this, trackItem);
						RemoteInfoTask remoteTask = new RemoteInfoTask(metadataCallback);
						trackInfoTask = remoteTask;
						remoteTask.execute(trackItem.getUri());
					} else {
						pendingTrackItem = trackItem;
						final TrackInfoCallback callback = new TrackInfoCallback(this, trackItem);
						if (trackItem.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
							trackInfoTask = assetInfoTask;
							try {
								String assetName = trackItem.getUri();

								// The folder is null when no playlist is loaded, and then the bare
								// asset name is used.
								String folder = playlist != null ? playlist.getFolder() : null;
								// Asset path is "folder/name", or the name alone when the folder
								// is null or empty. For example, folder "a" and asset "b.mp3" give
								// "a/b.mp3".
								String fileName = folder == null || "".equals(folder) ? assetName : folder + '/' + assetName;

								// openFd throws for a missing asset, and also for one stored
								// compressed in the package.
								AssetFileDescriptor afd = getAssets().openFd(fileName);

								assetInfoTask.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								// Both are cleared, so saved state records no fetch and a
								// recreated activity does not retry it.
								trackInfoTask = null;
								pendingTrackItem = null;
								if (handler != null) {
									// Posted, so the error is handled after onPrepareDialog
									// returns, not inside it.
									handler.post(new TrackInfoErrorRunnable(this, trackItem));
								}
							}
						} else {
							StreamInfoTask streamTask = new StreamInfoTask(callback);
							trackInfoTask = streamTask;
							streamTask.execute(trackItem.getUri());
						}
					}
				} else {
					// With no track to query, the error is posted and logged instead of starting a
					// task.
					if (handler != null) {
						handler.post(new UnableToGetTrackInfoRunnable(this));
					}
					Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
				break;
			case DIALOG_ABOUT:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Scroll state is only stored here. onResume applies it after onCreate has set the
		// adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Applied once, then cleared so later resumes keep the current position.
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that recreation for a configuration change is under way. onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list position, etc. in activity instance state.
		listState = getListView().onSaveInstanceState();
		// The field keeps this state too, so an onResume without recreation applies the same
		// position once more.
		outState.putParcelable("listState", listState);

		// Written only while a fetch is in progress. A missing key restores as null, so no fetch
		// resumes.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		// The track-info strings are written even when null, and onCreate then restores them as
		// null.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing. Otherwise the key is absent
		// and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

		// The spinner flag is saved, so a spinner asked for before recreation starts when the new
		// menu is built.
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves on stop unless the manager is already saving or expanding. Expansion is requested
		// with SAVE_AFTER_EXPANDING.
		if (playlistExpandable && !Radio48642_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancelled and cleared on every stop, so a stopped activity keeps no load running.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds only if bound. Both flags are reset so onStart binds again.
		if (serviceBound) {
			// unbindService throws for a connection that is not bound, so serviceBound must guard
			// it.
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		if (playerConnected) {
			unbindService(cacheConnection);
			playerConnected = false;
		}

		// The receivers pair with the registrations in onStart. The fields are nulled so onStart
		// creates and registers fresh ones.
		if (audioServiceReceiver != null) {
			// unregisterReceiver throws for a receiver that is not registered, so these null
			// checks must stay in step with onStart.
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

		// The cached views are dropped so they are looked up again. updatePlaybackUi sets the
		// title only while trackTitleView is null.
		trackTitleView = null;
		seekBar = null;

		// The spinner and its pending flag are both dropped. onRestart decides afresh from the
		// manager's status.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		Analytics.activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), playerType);

		// Read again on every start, so a preference changed elsewhere applies on return.
		playerMode = PodcastPreferences.getPlayerType(this);

		// serviceStarting blocks a second bindService before the connection callback sets
		// serviceBound.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;

			final Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START"
                    , null, this, AudioService.class);
			// The same player type value, 3, is sent with play requests in onClick.
			serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if needed and keeps it alive while the binding
			// lasts.
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!playerConnected) {
			// The cache service is bound with a plain intent that has no action.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			// The category does not narrow matching. A broadcast matches when each of its own
			// categories is listed in the filter.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio48642$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio48642$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
				"com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio48642$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes the display for changes made while stopped. It does nothing until the service
		// is bound and holds this playlist.
		updatePlaybackUi();

		Analytics.activityStart(this, "Radio");
	}

	/**
	 * Hands the playlist to the manager through the static slot, then asks it to write
	 * Radio48642_playlist.json.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.action.SAVE"
            , null, this, Radio48642_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48642_playlist.json");

		// The slot is filled before startService, so the manager reads this playlist, possibly
		// null, when it handles SAVE.
		Radio48642_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * False when there is no cache service or the uri is null or empty. Otherwise it checks
	 * whether the cached file exists on disk.
	 */
	static boolean isItemActive(Radio48642 radio, String uri) {
		// The checks short-circuit, so getPath is never called with a null or empty uri.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
			&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	static void handleCacheDisconnect(Radio48642 radio) {
		// The task is cancelled but the field is kept. onStop cancels it again and clears it.
		if (radio.loadTask != null) radio.loadTask.cancel(true);
	}

	// Hands the given playlist to the service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or no new playlist, nothing happens. A service without a playlist
		// receives the new one unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();

				// Re-indexing happens only when the service playlist differs in contents from this
				// activity's current playlist.
				if (!servicePlaylist.matches(playlist)) {
					// A service holding a different playlist keeps it, and nothing is handed over.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service index is trusted only when it points at the item actually
					// playing. Otherwise the playing item is looked up in the new playlist, first
					// by item, then by URI.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that was not found (-1) leaves the new playlist's own current index
					// in place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state only when the service already
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached when the service had no playlist and after re-indexing. Only the early
			// return above skips the handover.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider is set up only when sharing is enabled. Otherwise the item is
		// removed.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.a("share_history.xml");

				Intent shareIntent = buildShareIntent();
				provider.a(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menuInflater, menu);

		// The refresh item exists only when needRefreshAction is set. A spinner requested before
		// the menu existed is started here.
		if (needRefreshAction) {
			// Kept so that show and hide can later swap its action view.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		// The shuffle cases leave consumed false, so the item is still offered to ActionBarHelper
		// and the superclass.
		switch (item.getItemId()) {
			// Stop reaches the service as a start intent carrying the service's own stop action.
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
				}
				consumed = true;
				break;
			case R.id.refresh:
				// The position is saved first so refreshList can restore it when the expanded
				// playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio48642");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
				consumed = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists. Without one they pass
				// on to ActionBarHelper and the superclass.
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			// This item always answers with the no_current_track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}

		// True when this switch, ActionBarHelper or the superclass handled the item, tried in that
		// order.
		if (!consumed && !ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
			return false;
		}

		return true;
	}

	/**
	 * Applies the mode to the local and service playlists and stores it in shared preferences. A
	 * toast appears only for non-empty text.
	 */
	private void applyPlaylistMode(final PlaylistMode playlistMode, final String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		// applyRepeatMode uses the same preferences file.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Stored by enum name, so renaming a PlaylistMode constant leaves saved values
				// unmatched.
				ed.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously on the calling thread.
				ed.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void applyRepeatMode(final RepeatMode repeatMode, final String toastText) {
		if (audioService != null) {
			// Repeat mode is set on the service itself. Playlist mode, by contrast, is set on the
			// service's playlist.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * If the refresh item does not exist yet, only the flag is set, and onCreateOptionsMenu starts
	 * the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// The progress layout replaces the item's normal look until hideRefreshProgress clears
			// the action view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// Not ready, set flag to start progress display when ready.
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a later onCreateOptionsMenu does not start the
		// spinner.
		progressWhenReady = false;
	}

	/**
	 * One toast is reused, so rapid updates replace its text instead of queueing new toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				// Created once with empty text and short duration. The text is set on every call.
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is loaded, and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null
            && playlist != null
            && playlist.isSameAs(audioService.getPlaylist());
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while this playlist is playing. Playback of another playlist still
		// shows play.
		boolean pauseShowing = isPlaying && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pauseShowing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pauseShowing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-syncs an expandable playlist with the manager's last status. EXPANDED expands again,
		// SAVED reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			// The tracker hears of a restart only for expandable playlists.
			LifecycleTracker.onRestart();

			PlaylistStatus status = Radio48642_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE_MS);
			}
		}
	}

	void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so saved state still carries it.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Accepts only the three RingtoneManager types. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundLabel(int soundType) {
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}

	static void setCurrentTime(Radio48642 radio, String time) {
		if (radio.currentTimeView == null) {
			// Looked up on first use and cached. A missing view leaves the text unset.
			radio.currentTimeView = (TextView) radio.findViewById(R.id.time_current);
		}
		if (radio.currentTimeView != null) {
			radio.currentTimeView.setText(time);
		}
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static boolean updateTimers() {
		return initialized;
	}

	static void resumePlayback(Radio48642 radio) {
		radio.progressTimer.stop();
	}

	final void updatePlaybackUi() {
		// Does nothing unless the service holds this playlist, so playback of another playlist
		// leaves the display as it is.
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only while the view is not cached yet. Nulling trackTitleView
				// forces the next call to refresh it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentMS = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (currentMS != -1) {
					setCurrentTime(this, TimeFormatter.format(currentMS));
				} else {
					setCurrentTime(this, "0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					// While playing, timeTicker is scheduled 1000 ms later.
					currentTimeView.postDelayed(timeTicker, 1000);
				}
			} else {
				setCurrentTime(this, "0:00");
			}
			// The buttons follow the service's playing flag, also when no track is current.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();

		// Saved on every pause, so refreshList can restore the scroll position after recreation or
		// a reload.
		saveListPosition();

		// Cleared on each pause. onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		retainingInstance = false;
	}

	/**
	 * Stores the first visible row and its pixel offset in activity preferences, and refreshList
	 * reads them back. An empty list stores offset 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		int listTop = listTopView == null ? 0 : listTopView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);

				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					// Stored by enum name, so a renamed PlayerState constant would not match saved
					// values.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									   ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The list was registered in onCreate, so the menu info here is the adapter variant that
		// carries the row position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is a list row, and listOffset maps it to a playlist index. The menu items
		// carry the row as their item id, so onContextItemSelected adds listOffset again.
		int itemIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem track = playlist.getItem(itemIndex);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				// Track info is offered only for a non-null item. The other entries appear for any
				// valid index.
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone option is offered only when the device reports telephony.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the list row set in onCreateContextMenu. -1 falls through to the
		// superclass.
		final int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			int listIndex = listOffset + itemIndex;

			switch (item.getGroupId()) {
				case CONTEXT_MENU_RINGTONE:
					// The allowed flags are checked again here, not only when the menu was built.
					if (ringtoneAllowed) {
						setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_MENU_NOTIFICATION:
					if (notificationAllowed) {
						setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_ALARM:
					if (alarmAllowed) {
						setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case CONTEXT_MENU_SHARE:
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(listIndex);
							if (track != null) {
								String shareText = buildNowPlayingText(track);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, playerType));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
				case CONTEXT_MENU_TRACK_INFO: {
					if (playlist != null) {
						final AudioItem trackItem = playlist.getItem(listIndex);
						if (trackItem != null) {
							trackItem.getSource().isLiveStream();
							pendingTrackItem = trackItem;
							// This must be set before showDialog, because onPrepareDialog reads it
							// to start the fetch.
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				}
				case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
					if (playlist != null) {
						AudioItem track = playlist.getItem(listIndex);
						// Only downloadable, non-live tracks are downloaded. Without a bound cache
						// service the request is sent as an intent. AUTOPLAY is true here and
						// false for a plain download.
						if (track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD"
                                    , null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
								startService(intent);
							}
							// Only download-and-play records a Play event. A plain download sends
							// none.
							Analytics.sendEvent("Radio", "Play", "Radio48642");
						}
					}
					break;
				}
				case CONTEXT_MENU_DOWNLOAD: {
					if (playlist != null) {
						AudioItem track = playlist.getItem(listIndex);
						if (track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD"
                                    , null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case CONTEXT_MENU_CANCEL_DOWNLOAD: {
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(listIndex);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				}
				case CONTEXT_MENU_PLAY: {
					playTrack(listIndex);

					Analytics.sendEvent("Radio", "Play", "Radio48642");
					break;
				}
				case CONTEXT_MENU_RESUME: {
					playTrack(listIndex);

					Analytics.sendEvent("Radio", "Play", "Radio48642");
					break;
				}
				case CONTEXT_MENU_PAUSE:
					// Pause and stop act only on the track the service is currently playing from
					// this playlist.
					if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						// Autoplay is turned off, and the service re-reads its playlist, before
						// the pause request is sent.
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
					}
					break;
				case CONTEXT_MENU_STOP:
					if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
					}
					break;
				case CONTEXT_MENU_RESET_PROGRESS:
					if (audioService != null && playlist != null) {
						boolean playlistChanged;

						// For the playing track, playback and saved progress are both reset. For
						// another track only its cached progress is reset. The rows are redrawn
						// when anything changed.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								// The cached progress for this uri is set to 0 only when the cache
								// service is bound.
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							}
							playlistChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							playlistChanged = true;
						} else {
							playlistChanged = false;
						}

						if (playlistChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CONTEXT_MENU_DELETE_CACHED:
					if (playlist != null) {
						AudioItem track = playlist.getItem(listIndex);
						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE"
                                     , null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			// Every handled group returns true, even when its action did nothing.
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Needs mounted external storage, a valid index, a non-live track, and telephony for
	 * ringtones. SetRingtoneService does the work and reports back by broadcast.
	 */
	private void setAsSound(int index, int soundType) {
		final String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED passes. Read-only media also leads to the no-storage toast.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An invalid index gives the could-not-get-item toast.
				AudioItem track = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (track != null) {
					if (track.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getSoundLabel(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getSoundLabel(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}

	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE counts as
		// absent.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, plus the URI when it may be shared. Next comes the
	 * local current track, and last "listening to" with the app title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		// The service branch wins whenever the service has a current track, even one from a
		// different playlist.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null) {
				// The no_track placeholder is never shared as a title.
				if (nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, nowPlaying);
				}
			}

			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				// Example: now-playing "N" with a shareable uri "u" gives the listening_to text
				// for N, a space, then u.
				shareText += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service has no current track and the local playlist has a current
			// index.
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, playerType));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Example: title "T", artist "A", year "Y" gives "T (A, Y)". With no title, the URI is used.
	 * The result is always wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String nowPlaying = "";

		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean artistFound = artist != null && artist.length() > 0;
				boolean albumFound = album != null && album.length() > 0;
				boolean yearFound = year != null && year.length() > 0;

				nowPlaying = title;
				// Example: title T, album B, year Y and no artist gives "T (B, Y)". A year alone
				// gives "T (Y)".
				if (artistFound || albumFound || yearFound) {
					nowPlaying += " (";
					if (artistFound) {
						nowPlaying += artist;
						if (albumFound) {
							nowPlaying += ", " + album;
						}
						if (yearFound) {
							nowPlaying += ", " + year;
						}
					} else if (albumFound) {
						nowPlaying += album;
						if (yearFound) {
							nowPlaying += ", " + year;
						}
					} else if (yearFound) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}

				// The uri follows the parentheses after a space, for example "T (A) u".
				if (track.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += track.getUri();
				}
			} else {
				// Without a title, the uri is used whether or not shouldShareUri allows it. An
				// empty uri gives an empty name.
				String fileName = track.getUri();
				if (fileName != null && fileName.length() > 0) {
					nowPlaying = track.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}

	static void resetTrackInfo(Radio48642 radio) {
		radio.pendingTrackItem = null;
	}

	static void prepareTrackInfo(Radio48642 radio) {
		radio.trackInfoTask = null;
	}

	static void bindTrackInfoViews(Radio48642 radio) {
		radio.trackInfoScrollY = 0;
	}

	/**
	 * Managed dialogs are created once per id and reused. trackInfoView is kept so onPrepareDialog
	 * can refill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_ABOUT:
				return DialogFactory.createDialog(this);
			case DIALOG_TRACK_INFO:
				// Inflated with no parent, so the root's own layout parameters are not applied.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this))
					.create();
			case DIALOG_GET_TRACK_INFO:
				// Indeterminate, because the fetch reports no progress count.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play pressed.
				final AudioService service = audioService;
				if (service != null) {
					// Play hands this playlist to the service first, so it always targets this
					// list. The index is 0 when there is no playlist.
					service.setPlaylist(playlist);
					service.refreshPlaylist();

					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);

					Analytics.sendEvent("Radio", "Play", "Radio48642");
				}
			} else if (id == R.id.pause) {
				// Pause pressed.
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				// Stop pressed.
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, previous and next go to the service.
				// Otherwise only the local current index moves.
				if (isPlayingCurrentPlaylist()) {
					// isPlayingCurrentPlaylist has already made sure audioService is non-null.
					startService(new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass()));
				} else if (playlist != null) {
					// Only the local index moves. The service learns of it with the next play
					// request.
					playlist.previous();

					// Refresh the list so it marks the new current track.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
						null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);

					// Refresh the list so it marks the new current track.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL switches to shuffle. Any other mode switches to sequential.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle: OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the mode
				// counts as OFF, so the first press selects ONE_TRACK.
				final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	void playTrack(final int index) {
		if (playlist != null) {
			// The local index is set even when no play request follows.
			playlist.setCurrentIndex(index);
		}

		// The adapter position must match the playlist index. Nothing is sent when the item is
		// null or the service is unbound.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Autoplay is turned off before the explicit play request is sent.
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(),
				null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);

			startService(intent);

			// Clearing the cached title view makes updatePlaybackUi read the title again.
			trackTitleView = null;
			// When not bound yet, binds with the play intent instead of refreshing now.
			if (!serviceBound) {
				serviceStarting = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The same row-to-index mapping as the context menu, through listOffset.
		final int index = listOffset + position;
		// A negative index is ignored, but the superclass still gets the click.
		if (index >= 0) {
			playTrack(index);

			Analytics.sendEvent("Radio", "Play", "Radio48642");
		}
		super.onListItemClick(l, v, position, id);
	}

	static RepeatMode getPlaybackMode() {
		// Always OFF, matching the repeat mode applied whenever a playlist is built or received.
		return RepeatMode.OFF;
	}

	final PlaylistMode getPlaylistMode() {
		// It starts null, so the outer check always passes. The order is local playlist, then the
		// service, then SEQUENTIAL.
		PlaylistMode playbackMode = null;
		if (playbackMode == null) {
			if (playlist != null) {
				playbackMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playbackMode = audioService.getPlaylistMode();
			} else {
				playbackMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playbackMode;
	}

	/**
	 * Creates the adapter the first time, and afterwards only swaps its playlist. Restores the
	 * saved scroll position, 0 and 0 by default. Consumes pendingRestore.
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio48642);
				setListAdapter(listAdapter);
			} else {
				// Every adapter comes from the branch above, so this cast holds.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Applied to getListView(), not to the listView argument.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingRestore && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Track 0 autoplays only when the service is idle, or active on a different
				// playlist.
				if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}

	static void restorePending(Radio48642 radio) {
		radio.refreshList(radio.getListView());
	}

	static void restoreStartup(Radio48642 radio) {
		radio.pendingRestore = false;
	}
}
