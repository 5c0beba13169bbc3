/*
 * Shows a playlist of audio tracks in a list and drives playback through a bound AudioService.
 * onCreate inflates the controls, then either builds the playlist straight from resource arrays or
 * asks the Radio48637_PlaylistManager service to load or expand one; those results come back as
 * broadcasts to PlaylistManagerReceiver, which installs the playlist, hands it to the service and
 * refreshes the list. onStart binds the audio and cache services and registers three receivers,
 * and onStop undoes each of them, so the two must stay paired. AudioServiceReceiver turns player
 * state, position and text broadcasts into button, seek bar, time and title updates, but only
 * while the service plays this activity's playlist. Context menu items carry the list position as
 * their item id, and listOffset is added to reach the playlist index.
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
 * Audio activity. Shows playlist and controls for playback.
 */
public class Radio48637 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * IDs for the groups of menu items in the dialog which is shown when the user
	 * performs a long press on an audio track. The groups are used to show or
	 * hide the menu items for each option based on what options are enabled.
	 */
	private final static int SET_AS_RINGTONE_GROUP = 1;
	private final static int SET_AS_NOTIFICATION_GROUP = 2;
	private final static int SET_AS_ALARM_GROUP = 3;
	
	private final static int SHARE_GROUP = 4;
	
	private final static int TRACK_INFO_GROUP = 6;

	/**
	 * Groups 11 to 19 are acted on in onContextItemSelected, but onCreateContextMenu as written
	 * adds only the track info, ringtone, notification, alarm and share items.
	 */
	private final static int DOWNLOAD_AND_PLAY_GROUP = 11;
	private final static int DOWNLOAD_GROUP = 12;
	private final static int CANCEL_DOWNLOAD_GROUP = 13;
	private final static int PLAY_GROUP = 14;
	private final static int RESUME_GROUP = 15;
	private final static int PAUSE_GROUP = 16;
	private final static int STOP_GROUP = 17;
	private final static int RESET_PROGRESS_GROUP = 18;
	private final static int DELETE_GROUP = 19;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog once per id, and
	 * onPrepareDialog runs on every show.
	 */
	private static final int COMMON_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 0x0002;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 0x0003;

	/**
	 * Static, so one helper is shared by every instance; onCreate asks it for the "list" style for
	 * the action bar.
	 */
	private static ThemeHelper listStyler = new ThemeHelper();

	private static boolean enabled = true;

	// Support save state dialog when orientation changes.
	private boolean retainingConfig = false;

	/**
	 * Inflated when the track info dialog is first created. onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position, so both skip their work while it is null.
	 */
	private View trackInfoView;

	/**
	 * Looked up lazily by setCurrentTime. resumeProgressTimer does nothing while this is null.
	 */
	TextView currentTimeView;

	/**
	 * Cleared in onStop and looked up again by resetProgress; AudioServiceReceiver checks for null
	 * before moving it.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Held only while refreshNeeded is true; onCreateOptionsMenu sets it to null and removes the
	 * menu item otherwise.
	 */
	private MenuItem refreshItem;
	/**
	 * True when the spinner was requested before the refresh item existed; onCreateOptionsMenu
	 * applies it once the item is created. Saved across rotation.
	 */
	private boolean refreshSpinning;
	private boolean refreshNeeded;
	/**
	 * Set from Playlist.isExpandable. It decides whether the playlist goes through the playlist
	 * manager, and whether onRestart reloads it and onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * These flags gate both adding the context menu items and acting on them in
	 * onContextItemSelected; of the four, only shareEnabled starts true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item from the options menu.
	 */
	private boolean shareMenuEnabled = false;

	/**
	 * Overwritten in onStart from PodcastPreferences.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	// The current playlist.
	Playlist playlist;

	TrackInfoTask2 trackListLoader;

	/**
	 * Checked for null, directly or through isServicePlayingPlaylist, wherever it is used here;
	 * cleared in onDestroy.
	 */
	AudioService audioService;

	/**
	 * Created once by showToast and reused, so a new message replaces the text of the toast
	 * already shown.
	 */
	private Toast toast = null;

	/**
	 * onStart binds the audio service only while both flags are false; bindPending is set before
	 * bindService and is cleared with serviceBound in onStop, so repeated starts do not bind
	 * twice.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	/**
	 * While true, the cache connection counts as bound: onStart skips the cache bind and onStop
	 * unbinds and clears it.
	 */
	boolean serviceBusy;
	/**
	 * Saved and restored across rotation; onPrepareDialog fills the info dialog only when this is
	 * true.
	 */
	boolean showingTrackInfo;

	// Receives messages from the playback service
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Created and registered in onStart and unregistered and nulled in onStop, so a non-null
	 * receiver means it is registered.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheStatusTask backgroundTask;

	/**
	 * Used by onPrepareDialog to post error feedback instead of showing it from inside the dialog
	 * callback.
	 */
	private final Handler handler = new Handler();

	// Last known display rotation.
	private int rotation = -1;

	/**
	 * Looked up lazily by setTrackTitle. playTrack and onStop null it, and updateNowPlaying
	 * rereads the title from the service only while it is null.
	 */
	private TextView trackTitleView;

	/**
	 * Set in onRestoreInstanceState and applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Track whose details the progress dialog is fetching. It is saved in the bundle, so onCreate
	 * can tell that a track info dialog was in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * Captured from the info dialog's scroll view in onSaveInstanceState and restored in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Filled in for the info dialog; onPrepareDialog hides each section whose string is null or
	 * empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	
	boolean blinkVisible = false;

	/**
	 * Task started by onPrepareDialog for the progress dialog; onDestroy cancels it.
	 */
	TrackInfoTask2 infoTask;

	/**
	 * Resumes or pauses the playback time display
	 */
	ProgressTimer autoHideController = new ProgressTimer(new RadioBlinkRunnable4(this));

	/**
	 * Updates the playback time when playing
	 */
	Runnable progressUpdater = new ProgressUpdater5(this);

	/**
	 * Offset added to a list position to get the playlist index
	 */
	private int listOffset;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no_track string, and it
	 * is saved and restored across rotation.
	 */
	String statusText;

	/**
	 * -1 means not yet resolved; onCreate resolves it once through ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * Reference to the AudioCache service
	 */
	AudioCacheService audioCacheService;

	/**
	 * When set, the next list update restarts playback from the first track
	 * if the audio service needs it.
	 */
	boolean needsSync;

	// Formats the track text for sharing
	private String formatTrackText(final AudioItem track) {
		// Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)",
		// followed by " " and the uri when shouldShareUri is true. An untitled track gives its uri
		// alone, and a null track gives empty text.
		String text = "";
		if ( track != null ) {
			text = track.getTitle();
			if ( text != null && text.length() > 0 ) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The parentheses are added only when at least one of album, artist or year is
				// non-empty, so a bare title stays bare.
				if ( hasAlbum || hasArtist || hasYear ) {
					text +=  " (";
					if ( hasAlbum ) {
						text += album;
						if ( hasArtist ) {
							text += ", " + artist;
						}
						if ( hasYear ) {
							text += ", " + year;
						}
					} else if ( hasArtist ) {
						text += artist;
						if ( hasYear ) {
							text += ", " + year;
						}
					} else if ( hasYear ) {
						text += year;
					}
					text += ")";
				}
				
				// The uri is appended only when the track asks for it to be shared.
				if ( track.shouldShareUri() ) {
					if ( text.length() > 0 ) {
						text += " ";
					}
					text += track.getUri();
				}
			} else {
				// Untitled track: fall back to its uri, or to empty text when there is none.
				String url = track.getUri();
				if ( url != null && url.length() > 0 ) {
					text = track.getUri();
				} else {
					text = "";
				}
			}
		} 
		// Every path ends here, so callers receive the listening_to sentence rather than the raw
		// track text.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Receives ringtone service broadcasts; no action is taken for either of them.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio48637 activity;

		public SetRingtoneReceiver( final Radio48637 activity ) {
			this.activity = activity;
		}	

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals( action )) {
			} else if ( "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals( action )) {
			}
		}
	}

	/**
	 * Receives messages from the AudioCache service
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Parent reference
		 */
		Radio48637 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts are not handled here
		}
	}
	
	/**
	 * Receives messages from the audio playback service
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Parent reference
		 */
		final Radio48637 activity;

		/**
		 * Constructs a new instance with the specified parent reference
		 * 
		 * @param activity - Top-level activity reference
		 */
		public AudioServiceReceiver( final Radio48637 activity ) {
			this.activity = activity;
		}

		/** {@inheritDoc} */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this activity's playlist, so
			// playback started from elsewhere does not change these controls.
			if ( activity.isServicePlayingPlaylist() ) {
				if ( "com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action) ) {
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
					intent.getIntExtra( "com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0 );
					
					// stateName must be the name of a PlayerState constant; Enum.valueOf throws on
					// an unknown name and on null.
					switch ( PlayerState.valueOf( stateName ) ) {
					// A new track is starting, so the title is reread from the service and the
					// seek bar and time are reset to 0:00.
					case Preparing:
						// Track change or started playing again
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
					    }
						// updatePlayButtons shows pause only when the service also plays this
						// playlist.
						activity.updatePlayButtons(true);
						activity.resumeProgressTimer();
						if (activity.seekBar != null){
		            		activity.seekBar.setProgress(0);
	            		}
						activity.setCurrentTime("0:00");
						break;
					case Paused:
						activity.updatePlayButtons(false);
						activity.pauseProgressTimer();
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						activity.resumeProgressTimer();
						break;
					// resumeProgressTimer is also called on stop, which keeps the time view
					// visible after it is reset to 0:00.
					case Stopped:
						activity.resetProgress();
						activity.updatePlayButtons(false);
						activity.resumeProgressTimer();
						// Clear title when playback stops
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}

					// Redraw the rows so they reflect the new player state.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else if ( "com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
					// With no seek bar only the time text is updated. The position defaults to 0
					// when the extra is missing.
					if ( activity.seekBar == null ) {
						int seekPos = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						activity.setCurrentTime(TimeFormatter.format(seekPos));
					} else {
						int seekPos = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPos);
						activity.setCurrentTime(TimeFormatter.format(seekPos));				
					}
				} else if ( "com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
					// Missing or empty text becomes the no_track string. When the service has
					// stopped and the title does not already show no_track, the text is blanked
					// instead.
					if ( trackText == null || trackText.length() == 0 ) {
						trackText = activity.getString(R.string.no_track);
					} else {
						// Clear title when playback stops
						if ( activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped ) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								trackText = "";
							}
						}
					}
	            	activity.setTrackTitle(trackText);
				} else if ( "com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ( "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
		            String errorMessage = intent.getStringExtra( "com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
		            if ( errorMessage != null ) {
		            	activity.setTrackTitle(errorMessage);
		            }
				}
			}
		}		
	}

	/**
	 * Receives messages from the playlist manager service
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Parent reference
		 */
		final Radio48637 activity;

		/**
		 * Constructs a new instance with the specified parent reference
		 * 
		 * @param activity - Top-level activity reference
		 */
		public PlaylistManagerReceiver( final Radio48637 activity ) {
			this.activity = activity;
		}

		/** {@inheritDoc} */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
				// sync is evaluated against the old playlist before the swap. It is true when the
				// service has no playlist or already plays this activity's one, so a service busy
				// with another playlist is not switched over here.
				boolean sync = activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist) );
				// Read before activity.playlist is replaced, so the loaded playlist takes the
				// previous shuffle setting (or the service's, or SEQUENTIAL) and repeat OFF.
				RepeatMode repeat = getRepeatMode();
				PlaylistMode mode = activity.getPlaylistMode();
				// The loaded playlist is exchanged through a static slot on the manager class;
				// expandPlaylist and savePlaylist write the same slot.
				Playlist loaded = Radio48637_PlaylistManager.getCurrentPlaylist();
				if ( loaded != null ) {
					activity.playlist = loaded;
					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setPlaylistMode(mode);
					// syncServicePlaylist may already hand the playlist to the service; the sync
					// block below repeats the hand-off only when the pre-swap check passed.
					activity.syncServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					// Only the LOAD result is saved back here; the expand request asks the manager
					// to save after expanding.
					activity.savePlaylist();
					if ( sync ) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.updateNowPlaying();
					// If the service is paused on this playlist, the time display is stopped.
					if ( activity.audioService != null && activity.isServicePlayingPlaylist() ) {
						PlayerState state = activity.audioService.getState();
						if ( state == PlayerState.Paused ) {
							activity.pauseProgressTimer();
						}
					}
				}
			} else if ( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
				// Nothing could be loaded, so the playlist is rebuilt from the resource arrays
				// through an expand request.
				activity.expandPlaylist();
			} else if ( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
				boolean sync = activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist) );
				RepeatMode repeat = getRepeatMode();
				PlaylistMode mode = activity.getPlaylistMode();
				Playlist expanded = Radio48637_PlaylistManager.getCurrentPlaylist();
				if ( expanded != null ) {
					activity.playlist = expanded;
					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setPlaylistMode(mode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					if ( sync ) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				// The spinner is hidden whether or not an expanded playlist came back.
				activity.hideRefreshProgress();
			} else if ( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
				// Do nothing
			} else if ( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.ERROR".equals(action) ) {
				// The status name must match a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING stops the spinner.
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
				if ( statusName != null ) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch ( status ) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Kept as fields because unbindService must receive the same ServiceConnection object that was
	 * passed to bindService.
	 */
	private ServiceConnection audioConnection = new RadioPlayerServiceConnection2(this);

	private ServiceConnection cacheConnection = new RadioCacheServiceConnection3(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// The control bar is inflated into the stub. With an inflated id of -1 (View.NO_ID), the
		// inflated view keeps the id it has in its own layout.
		ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
		if ( controlsView != null ) {
			controlsView.setLayoutResource(R.layout.radio_controls);
			controlsView.setInflatedId(-1);
			View controls = controlsView.inflate();
			if ( controls == null ) {
				// Possibly malformed layout
				controlsView.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)controls.findViewById(R.id.track_title);
				if ( trackTitleView != null ) {
					try {
						// A colour that fails to parse is ignored, leaving the layout's default
						// colour.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch ( IllegalArgumentException e ) {
						// Don't worry about it
					}
				}
			}			
		}

		// Each button is looked up once and gets this activity as its listener; onClick tells them
		// apart by view id. updatePlayButtons looks them up again if they are still null.
		if ( playButton == null ) {
        	playButton = (ImageButton)findViewById( R.id.play );		
		}
        if ( playButton != null ) {
        	playButton.setOnClickListener(this);
        }
        if ( pauseButton == null ) {
        	pauseButton = (ImageButton)findViewById( R.id.pause );		
        }
        if ( pauseButton != null ) {
        	pauseButton.setOnClickListener(this);
        }
		if ( stopButton == null ) {
        	stopButton = (ImageButton)findViewById( R.id.stop );		
		}
        if ( stopButton != null ) {
        	stopButton.setOnClickListener(this);
        }

        // Initialize action bar
		Analytics.initTracking(this);
        if ( themeId == -1 ) {
    		themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActionBarHelper.setupActionBar( actionBar, false, listStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if ( backgroundImage != null ) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48637_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if ( frosting != null ) {
			// ARGB colour with alpha 0x7F (127 of 255), a roughly half-transparent dark gray over
			// the background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean filterTrackDetailDialog = false;
		
		// Retrieve restored state.
		if ( savedInstanceState != null ) {
			// Restore the track info audioItem in case we were in the middle of getting info
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo" );
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track info dialog was being fetched or shown before the restart.
			filterTrackDetailDialog = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		   	statusText = savedInstanceState.getString("StatusText");
		   	if ( statusText != null ) {
		   		setTrackTitle(statusText);
		   	}

		    refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;

		// If the manager is idle, the playlist is loaded now; otherwise only the refresh flags are
		// restored and the result arrives through PlaylistManagerReceiver.
		if ( !Radio48637_PlaylistManager.isLoadingOrExpanding(this) ) {
			// Load the playlist
			playlistExpandable = Playlist.isExpandable(this,  R.array.Radio48637_track_types, R.array.Radio48637_track_files );
			if ( playlistExpandable ) {
				refreshNeeded = true;
				if ( !showingTrackInfo && !filterTrackDetailDialog ) {
					// 1000 * 60 * 60 * 24 = 86,400,000 ms, a one-day maximum age. When a track
					// info dialog is pending, 0 is passed instead.
					loadPlaylist(1000 * 60 * 60 * 24);					
				} else {
					loadPlaylist(0);					
				}
			} else {
				// A playlist that is not expandable is built directly from the resource arrays and
				// shown at once, without the manager.
				playlist = new PlaylistBuilder(this)
				.setName("Radio48637/radio_playlist_311032_315366_48637")
				.setTracks(this, R.array.Radio48637_track_files, R.array.Radio48637_track_titles, R.array.Radio48637_track_descriptions, R.array.Radio48637_track_types)	// Sets up the file list
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())			// Identify the activity as owning the playlist
				.build();
				updateList(listView);
			}
		} else {
			// After rotation these flags come from the bundle; on a fresh start they are
			// recomputed.
			if ( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable(Radio48637.this,  R.array.Radio48637_track_types, R.array.Radio48637_track_files );
				refreshNeeded = playlistExpandable;
			}

			if ( Radio48637_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Set default volume control
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LifecycleTracker.onCreate(this);
		
		ServiceHelper.init( this );
		
		// Track the last-known rotation.
		WindowManager wm = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();
		if ( display != null ) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Returns true unless the device reports that it has no phone radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
		// false.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
	    String nowPlaying = "";
	    // With no service track, the share text comes from the playlist's current item. Otherwise
	    // it is the service's now-playing text (skipped when it is the no_track string), plus the
	    // item's uri when it should be shared.
	    if ( audioService == null || !audioService.hasCurrentTrack() ) {
	    	if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
	    		nowPlaying = formatTrackText(playlist.getCurrentItem());
	    	}
	    } else {
			String trackText = audioService.getNowPlayingText();
			if ( trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track)) ) {
				nowPlaying = getString(R.string.listening_to, trackText);
			}
			
			AudioItem item = audioService.getCurrentItem();
	    	if ( item != null && item.shouldShareUri() ) {
				if ( nowPlaying.length() > 0 ) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();	    		
	    	}
	    }
		// Fallback when nothing could be described: the action bar title inside the listening_to
		// sentence.
		if ( nowPlaying.length() == 0 ) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));			
		}
	    
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		
		return sendIntent;	    
	}

	/**
	 * Spins the refresh menu item by inserting an indeterminate progress bar into the action view
	 */
	private void showRefreshProgress() {
		// If the refresh item does not exist yet, the request is remembered in refreshSpinning and
		// applied by onCreateOptionsMenu.
		if ( refreshItem != null ) {
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			refreshSpinning = false;
		} else {
			// We'll deal with it when it shows up.
			refreshSpinning = true;
		}
	}

	/**
	 * Removes the spinning refresh indicator from the progress view.
	 */
	final void hideRefreshProgress() {
		if ( refreshItem != null ) {
			refreshItem.setActionView(null);
		}
		// Cleared here too, so a pending spin is not applied after the work has finished.
		refreshSpinning = false;
	}

	/**
	 * Creates the context menu with the options that are enabled and then shows the menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Adding listOffset turns the list position into a playlist index. The items below use
		// info.position (the list position) as their id, so onContextItemSelected adds the offset
		// again.
		int realPosition = info.position + listOffset;
		// For an invalid index no items are added and no header is set.
		if ( playlist != null && playlist.isValidIndex(realPosition)) {
			AudioItem item = playlist.getItem(realPosition);
			if ( item != null ) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs telephony; notification and alarm do not.
			if ( ringtoneEnabled && hasTelephony() ) {
				menu.add(SET_AS_RINGTONE_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if ( notificationEnabled ) {
				menu.add(SET_AS_NOTIFICATION_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if ( alarmEnabled ) {
				menu.add(SET_AS_ALARM_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if ( shareEnabled ) {
			    menu.add(SHARE_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}		
	}

	/**
	 * Creates all of the dialogs used by the audio activity, including the
	 * track info dialog and the track info loading message
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once per dialog id; the content of the info dialog is filled in onPrepareDialog on
		// each show.
		Dialog result = null;
		switch ( id ) {
		case COMMON_DIALOG:
			result = DialogFactory.createDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
		    // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
		    // views.
		    trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new StopPlaybackOnClick(this))
			.setOnCancelListener(new StopPlaybackOnCancel(this)).create();
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			// Indeterminate spinner shown while onPrepareDialog fetches the track details.
			ProgressDialog progress =  new ProgressDialog(this); 
			result = progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTrackInfoOnCancel2(this));
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = this.getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
	    // The share item is kept only when shareMenuEnabled is true and is removed otherwise.
	    if ( shareMenuEnabled ) {
	    	MenuItem shareItem = menu.findItem( R.id.share);
	    	if ( shareItem != null ) {
	    	    // Set file with share history to the provider and set the share intent.
	        	ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	actionProvider.a("share_history.xml");
	            actionProvider.a(createShareIntent());
	    	}
	    } else {
	    	menu.removeItem( R.id.share );
	    }

		ActionBarHelper.addMenuItems(inflater, menu);		
	    
		// The refresh item is kept only when a refresh is possible; a spin requested before the
		// item existed is applied now.
		if ( refreshNeeded ) {
			// Keep this for later
			refreshItem = menu.findItem( R.id.refresh );
			if ( refreshSpinning ) {
				this.showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem( R.id.refresh );
		}
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained across a configuration change; onPause clears
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
        // Cancels any running info fetch so it does not report to a destroyed activity.
        if ( infoTask != null ) {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        
        trackInfoItem = null;
        // Deallocate resources

        audioService = null;
		// Removes the drawables so the background bitmap is not held by the finished activity.
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);

			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Converts the list position to a playlist index; a negative result is ignored.
		final int listPos = position + listOffset;
		if ( listPos >= 0 ) {
			playTrack(listPos);
			Analytics.sendEvent("Radio", "Play", "Radio48637");
		}	
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	final boolean isServicePlayingPlaylist() {
		// True only when both exist and the activity's playlist is the same one the service holds.
		return ( audioService != null && playlist != null  && playlist.isSameAs(audioService.getPlaylist()));
	}

	final PlaylistMode getPlaylistMode() {
		// Order of preference: the activity's playlist, then the service's mode, then SEQUENTIAL.
		PlaylistMode result = null;
		if ( result == null ) {
			if ( playlist != null ) {
				result = playlist.getPlaylistMode();
			} else {
				if ( audioService != null ) {
					result = audioService.getPlaylistMode();
				} else {
					result = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return result;
	}

	// Repeat is always off for this playlist
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Stores the list scroll position and player state on each pause.
		savePreferences();
        retainingConfig = false;		
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section (heading, divider, text) is shown only when its string is non-empty and set
		// to GONE otherwise, so empty sections leave no gap. The title falls back to
		// track_has_no_title.
		if ( id == TRACK_INFO_DIALOG ) {
			if ( ( showingTrackInfo ) && trackInfoView != null ) {
				TextView tmp;
				tmp = (TextView)trackInfoView.findViewById(R.id.title_text);
				if ( tmp != null ) {
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						tmp.setText(trackInfoTitle);
					} else {
						tmp.setText(getString(R.string.track_has_no_title));
					}
				}

				// artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				tmp = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if ( heading != null ) {
						heading.setVisibility(View.VISIBLE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.VISIBLE);
					}
					if ( tmp != null ) {
						tmp.setText(trackInfoArtist);
						tmp.setVisibility(View.VISIBLE);
					}
				} else {
					if ( heading != null ) {
						heading.setVisibility(View.GONE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.GONE);
					}
					if ( tmp != null ) {
						tmp.setVisibility(View.GONE);
					}
				}

				// album
				heading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				tmp = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if ( heading != null ) {
						heading.setVisibility(View.VISIBLE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.VISIBLE);
					}
					if ( tmp != null ) {
						tmp.setText(trackInfoAlbum);
						tmp.setVisibility(View.VISIBLE);
					}
				} else {
					if ( heading != null ) {
						heading.setVisibility(View.GONE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.GONE);
					}
					if ( tmp != null ) {
						tmp.setVisibility(View.GONE);
					}
				}

				// year
				heading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				tmp = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if ( heading != null ) {
						heading.setVisibility(View.VISIBLE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.VISIBLE);
					}
					if ( tmp != null ) {
						tmp.setText(trackInfoYear);
						tmp.setVisibility(View.VISIBLE);
					}
				} else {
					if ( heading != null ) {
						heading.setVisibility(View.GONE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.GONE);
					}
					if ( tmp != null ) {
						tmp.setVisibility(View.GONE);
					}
				}

				// Shoutcast headers
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				tmp = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if ( heading != null ) {
						heading.setVisibility(View.VISIBLE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.VISIBLE);
					}
					if ( tmp != null ) {
						tmp.setText(trackInfoShoutcast);
						tmp.setVisibility(View.VISIBLE);
					}
				} else {
					if ( heading != null ) {
						heading.setVisibility(View.GONE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.GONE);
					}
					if ( tmp != null ) {
						tmp.setVisibility(View.GONE);
					}
				}

				// Show description for tracks
				heading = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				tmp = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if ( heading != null ) {
						heading.setVisibility(View.VISIBLE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.VISIBLE);
					}
					if ( tmp != null ) {
						tmp.setText(trackInfoDescription);
						tmp.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if ( scrollView != null ) {
							// Posted to the scroll view's queue so it runs after this method has
							// set the texts.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				} else {
					if ( heading != null ) {
						heading.setVisibility(View.GONE);
					}
					if ( divider != null ) {
						divider.setVisibility(View.GONE);
					}
					if ( tmp != null ) {
						tmp.setVisibility(View.GONE);
					}
				}
			}
		} else if ( id == TRACK_INFO_PROGRESS_DIALOG ) {
			// The fetch task is chosen by source: a live stream uses RemoteInfoTask on the uri, an
			// asset uses AssetInfoTask on an asset descriptor, and anything else uses
			// StreamInfoTask on the uri.
			AudioItem track = this.trackInfoItem;
			if ( track != null ) {
				if ( track.getSource().isLiveStream() ) {
					this.trackInfoItem = track;
					RadioTrackInfoListener22 listener = new RadioTrackInfoListener22(this, track);
					RemoteInfoTask task = new RemoteInfoTask(listener);
	        		this.infoTask = task;
	                task.execute(track.getUri());
				} else {
					this.trackInfoItem = track;
					TrackInfoCallback9 listener = new TrackInfoCallback9(this, track);
					if ( track.isAsset() ) {
						AssetInfoTask task = new AssetInfoTask(listener);
						this.infoTask = task;
			            try {
							String name = track.getUri();
			            	String folder = playlist != null ? playlist.getFolder() : null;
			            	// build a complete path for the file that needs to be loaded
			            	if ( folder != null && !"".equals(folder)) {
			            		name = folder + "/" + name;
			            	}
			            	task.execute(getAssets().openFd(name));
			            } catch (IOException e) {
			            	e.printStackTrace();
			            	this.infoTask = null;
			            	trackInfoItem = null;
			            	if ( this.handler != null ) {
			            		this.handler.post(new TrackInfoErrorTask4(this, track));
			            	}
			            }
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						this.infoTask = task;
						task.execute(track.getUri());
					}
				}
			} else {
        		// With no track to describe, a toast is posted and a tracker event records the
        		// error.
        		if ( this.handler != null ) {
        			this.handler.post(new UnableToGetTrackInfoToast(this));				
        		}
        		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if ( id == COMMON_DIALOG ) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: EXPANDED triggers a new expand, and SAVED
		// reloads with the one-day maximum age (86,400,000 ms).
		if ( playlistExpandable ) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48637_PlaylistManager.readStatus(this);
			if ( status == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( status == PlaylistStatus.SAVED ) {
				loadPlaylist(1000 * 60 * 60 * 24);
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
		// Restore the list position saved in onRestoreInstanceState
		if ( listState != null ) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field; onRestoreInstanceState reads it back from the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

	    // Written only when a fetch is in progress, so onCreate reads null otherwise.
	    if ( trackInfoItem != null ) {
	   		savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);	    	
	    }
	    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The scroll offset is captured only while the info dialog is showing.
	    if ( showingTrackInfo && trackInfoView != null ) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if ( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
	    }
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();	

		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
								
		playerMode = PodcastPreferences.getPlayerType(this);
		
		// Binding is guarded by both flags, so a second onStart before the connection completes
		// does not bind again.
		if ( !serviceBound && !bindPending ) {
			bindPending = true;
			Intent startIntent = new Intent( "com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class );
			startIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			this.bindService( startIntent, audioConnection, Context.BIND_AUTO_CREATE );
		}
		if ( !serviceBusy ) {
			this.bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
		}
				
		// Each receiver is registered only when null, and onStop unregisters and nulls it, so
		// every start and stop pair registers it once.
		if ( audioServiceReceiver == null ) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        this.audioServiceReceiver = new AudioServiceReceiver(this);
	        if ( this.audioServiceReceiver != null ) {
	            registerReceiver(this.audioServiceReceiver, intentFilter);
	        }		
		}
		
		if ( ringtoneReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction( "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR" );
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        ringtoneReceiver = new SetRingtoneReceiver(this);
	        if ( ringtoneReceiver != null ) {
	        	registerReceiver( ringtoneReceiver, intentFilter);
	        }
		}
		
		if ( playlistReceiver == null ) {
			// Listen for updates from the playlist manager
			IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.broadcast.ERROR" );
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistReceiver = new PlaylistManagerReceiver(this);
	        if ( playlistReceiver != null ) {
	        	registerReceiver(playlistReceiver, intentFilter);
	        }
		}
		
		// Update the UI immediately in case the service is active
		updateNowPlaying();
		Analytics.activityStart(this, "Radio");
	}

	/**
	 * Called when the activity is no longer visible. Saves the playlist if needed,
	 * cancels the background task, unbinds the audio service, unregisters the
	 * receivers and drops the cached view references.
	 */
	@Override
	protected void onStop() {
		super.onStop();

	    // save the playlist
		if ( playlistExpandable ) {
	    	if ( !Radio48637_PlaylistManager.isSavingOrExpanding( this )) {
	    		savePlaylist();
	    	}
		}
		if ( this.backgroundTask != null ) {
			this.backgroundTask.cancel(true);
			this.backgroundTask = null;
		}
		// Unbinds with the same connection objects used in onStart, then clears the flags so the
		// next onStart binds again.
		if ( this.serviceBound ) {
			unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindPending = false;
		}
		if ( this.serviceBusy ) {
			unbindService(this.cacheConnection);
			this.serviceBusy = false;
		}
		if ( this.audioServiceReceiver != null ) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if ( this.ringtoneReceiver != null ) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if ( this.playlistReceiver != null ) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Dropped here; setTrackTitle and resetProgress look them up again on demand.
		this.trackTitleView = null;
		this.seekBar = null;
        this.hideRefreshProgress();

		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Handles clicks on the playback controls
	 */
	@Override
	public void onClick(View view) {
        if ( view != null ) {
        	int id = view.getId();
        	if (id == R.id.play) {
        		// The service is handed this playlist before the play intent, which carries the
        		// current index (0 when there is no playlist).
        		if ( audioService != null ) {
        			// We need to sync the service to the playlist
        			audioService.setPlaylist(playlist);
				    audioService.refreshPlaylist();
        			// Handle play request
        			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        		    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        		    intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.sendEvent("Radio", "Play", "Radio48637");
        		}
        	} else if (id == R.id.pause) {
				if ( audioService != null ) {
	        		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
        	} else if (id == R.id.stop) {
				if ( audioService != null ) {
	        		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
        	} else if (id == R.id.prev) {
        		// If the service plays this playlist it is asked to move; otherwise only the
        		// list's selection moves and the rows are redrawn.
        		if ( isServicePlayingPlaylist() ) {
        			Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        			startService( intent );	        				
        		} else if ( playlist != null ) {
					playlist.previous();
					BaseAdapter adapter = ((BaseAdapter)getListAdapter());
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
        	} else if (id == R.id.next) {
        		if ( isServicePlayingPlaylist() ) {
        			Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        			startService( intent );	        				
        		} else if ( playlist != null ) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = ((BaseAdapter)getListAdapter());
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
        		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}        		
        	} else if (id == R.id.indicator_shuffle_box) {
        		// Toggles between SEQUENTIAL and SHUFFLE, with a toast.
        		if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
        			setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on." );
        		} else {
        			setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off." );
        		}
        	} else if (id == R.id.indicator_repeat_box) {
    	   		// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist the current mode
    	   		// counts as OFF, so the next mode is ONE_TRACK.
    	   		RepeatMode current = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    	   		switch ( current ) {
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

	void playTrack(final int position) {
		if ( playlist != null ) {
			// The current index is set before playback, so the service starts from the chosen
			// track.
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if ( item != null && audioService != null ) {
			audioService.setPlaylist(playlist);
		    audioService.refreshPlaylist();
		    // Start playback
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
		    startService(intent);
		    // Cleared so updateNowPlaying rereads the title from the service.
		    trackTitleView = null;
		    // If not yet bound, binds with the same intent and leaves the UI update to the
		    // connection; otherwise updates at once.
		    if ( !serviceBound ) {
		    	bindPending = true;
		    	bindService( intent, audioConnection, Context.BIND_AUTO_CREATE);
		    } else {
		    	this.updateNowPlaying();
		    }
		}
	}

	/**
	 * Hands the given playlist to the audio service. When the service's playlist
	 * shares the source, the service's current track stays selected.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if ( audioService != null && newPlaylist != null ) {
			Playlist current = audioService.getPlaylist();
			if ( current != null ) {
				Playlist.checkState();
				// Compares with the activity's playlist field. When the service's list differs
				// from it and also from newPlaylist's source, the method returns without handing
				// anything over.
				if ( !current.matches(playlist) ) {
					if ( !current.isSameAs(newPlaylist) ) {
						return;
					}
					// Example: the service's list is at index 3. If its item 3 is the service's
					// current item, newPlaylist also moves to 3; otherwise the current item is
					// looked up in newPlaylist, first as an item and then by uri.
					int index = current.getCurrentIndex();
					if ( index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem()) ) {
						AudioItem item = audioService.getCurrentItem();
						if ( item != null ) {
							index = newPlaylist.indexOf(item);
							if ( index == -1 ) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves newPlaylist's current index
					// unchanged.
					if ( newPlaylist.isValidIndex(index) ) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied onto the new playlist before the hand-off.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Returns true if the audio cache holds a file for the given url.
	 */
	boolean isCached(final String url) {
		// False when the cache service is not connected or the url is null or empty; otherwise
		// checks for the file at the cache path.
		return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Handles the menu option selection. If false is returned, allows the event to bubble.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// A false result lets ActionBarHelper handle the item, and then the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if ( audioService != null ) {
        		Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
			break;
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48637");
			Analytics.sendTrackerEvent( "Radio", "Refresh", null );
			break;
		case R.id.share:
			// This is based on a share button click and not the action provider
			startActivity(createShareIntent());
			break;
		// The mode is set, but the item still bubbles because the result is false.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		// With no playlist the repeat items are not handled here and bubble up.
		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if ( playlist != null ) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();				
			break;
		default:
			result = false;
			break;
		}
		if ( !result ) {
			if ( ActionBarHelper.handleMenuItem(this, item) ) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	private void showToast( final String message ) {
		// Null or empty messages are ignored.
		if ( message != null && message.length() > 0 ) {
			if ( this.toast == null ) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if ( this.toast != null ) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	final void expandPlaylist() {
		// Stores a named playlist built without tracks as the manager's current playlist, then
		// sends an EXPAND request with the resource array ids and file name.
		// PlaylistManagerReceiver handles the resulting PLAYLIST_EXPANDED or ERROR broadcast.
		Intent intent = new Intent( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48637_PlaylistManager.class);
		Playlist copy = new PlaylistBuilder(this)
		.setName("Radio48637/radio_playlist_311032_315366_48637")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(this.getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())			// Identify the activity as owning the playlist
		.build();

		if ( copy != null ) {
			Radio48637_PlaylistManager.setCurrentPlaylist(copy);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48637_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48637_track_titles);
    		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48637_track_descriptions );
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48637_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48637_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
		    startService(intent);
		    
		    // The spinner runs until PlaylistManagerReceiver hides it.
		    this.showRefreshProgress();
		} else {
			// Cannot expand the playlist
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		// Make sure the list is displayed right away
    		updateList(getListView());
		}		
	}

	private void loadPlaylist(long dayMaxAge) {
		// dayMaxAge is sent as a millisecond value; callers pass 86,400,000 (one day) or 0.
		Intent intent = new Intent( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.LOAD", null, this, Radio48637_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48637_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", dayMaxAge);
		startService(intent);		
	}

	/**
	 * Shows the playlist in the list, restores the saved list position and, if a
	 * sync was requested, restarts playback from the first track when needed.
	 */
	private void updateList(final ListView listView) {
		if ( listView != null ) {
			// The adapter is created once and later pointed at the new playlist instead of being
			// replaced.
			if ( getListAdapter() == null ) {
		    	PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48637 );
		    	setListAdapter(adapter);
			} else {
		    	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		    	if ( adapter != null ) {
		    		adapter.setPlaylist( playlist );
		    	}
			}

			// Restores the scroll position written by savePreferences; both values default to 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if ( prefs != null ) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop( index, top );
			}
			// needsSync is consumed once; playback restarts from track 0 only when the service is
			// idle, or is active on a playlist from another source.
			if ( needsSync && playlist != null && audioService != null ) {
   	   			boolean same = playlist.isSameAs(audioService.getPlaylist());
				if ( audioService.isIdle() || ( audioService.isActive() && !same ) ) {
					// Just start the service with track 0 to play the entire playlist
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	private void setPlaylistMode( final PlaylistMode mode, final String toast ) {
		if ( playlist != null ) {
			// Applied to both the activity's and the service's playlist so they stay in step, then
			// persisted by name; mode must not be null because name() is called on it.
			playlist.setPlaylistMode(mode );
		}
		Playlist playbackListList = audioService == null ? null : audioService.getPlaylist();
		if ( playbackListList != null ) {
			playbackListList.setPlaylistMode(mode);
		}

		// Stored in a named preferences file, separate from the per-activity preferences used by
		// savePreferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ( toast != null && toast.length() > 0 ) {
			showToast(toast);
		}
	}

	private void setRepeatMode( final RepeatMode mode, final String toast ) {
		// Applied to the service and the playlist, then persisted by name, like setPlaylistMode.
		if ( audioService != null ) {
			audioService.setRepeatMode( mode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ( toast != null && toast.length() > 0 ) {
			showToast(toast);
		}
	}

	private void updatePlayButtons( boolean playing ) {
		// Play and pause are never visible together; pause shows only when playing and the service
		// plays this playlist.
		boolean showPause = playing && isServicePlayingPlaylist();
		
		if ( playButton == null ) {
			playButton = (ImageButton)findViewById(R.id.play);			
		}
		if ( playButton != null ) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById(R.id.pause);			
		}
		if ( pauseButton != null ) {
			if ( showPause ) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Resumes the time display and makes the current time visible.
	 */
	private void resumeProgressTimer() {
		if ( autoHideController != null && currentTimeView != null ) {
			autoHideController.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pauses the time display.
	 */
	void pauseProgressTimer() {
		if ( autoHideController != null ) {
			autoHideController.stop();
		}
	}

	/**
	 * Resets the seek bar and the current time to zero.
	 */
	private void resetProgress() {
		if ( seekBar == null ) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if ( seekBar != null ) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void updateNowPlaying() {
		if ( audioService != null ) {
			// Only updates the controls when the service plays this activity's playlist.
			if ( isServicePlayingPlaylist() ) {
				if ( audioService.hasCurrentTrack() ) {
					if ( trackTitleView == null ) {
						// The track title view we're using is out of date
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentTime = audioService.getPosition();
					// A position of -1 shows 0:00.
					if (currentTime != -1) {
						setCurrentTime(TimeFormatter.format( currentTime ));
					} else {
						setCurrentTime("0:00");
					}

					// Refresh the time again in a second while playing
					if (audioService.isPlaying() && currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				} else {
					// Use a default of 0:00
					setCurrentTime("0:00");			
				}
				updatePlayButtons(audioService.isPlaying());
			}
		}		
	}

	void setCurrentTime(String time) {
		if ( currentTimeView == null ) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if ( currentTimeView != null ) {
			currentTimeView.setText(time);			
		}
	}

	/**
	 * Saves the playlist by handing it to the PlaylistManager service.
	 */	
	final void savePlaylist() {
		Intent intent = new Intent( "com.mivorio.dev315366.app311032.Radio48637.PlaylistManager.action.SAVE", null, this, Radio48637_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48637_playlist.json");
		// The playlist is placed in the manager's static slot before the SAVE intent is sent.
		Radio48637_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}

	/**
	 * Gets the text to describe the ringtone type.
	 * @param type RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION
	 * or RingtoneManager.TYPE_ALARM
	 */
	private String getRingtoneTypeName( final int type ) {
		String result = "";
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException.
		switch ( type ) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			// invalid parameter
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	private void setTrackTitle(String trackText) {
		// Remember the status text so it can be compared against the default strings
		this.statusText = trackText;
		// Looked up lazily, since onStop and playTrack clear the reference.
		if ( trackTitleView == null ) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText(trackText);
		}
	}
	
	private void setAsRingtone( final int trackIndex, int type ) {
		// Requires mounted external storage. It refuses with a toast when there is no playlist or
		// no item at the index, when the item is a live stream, or when a ringtone is asked for on
		// a device without telephony.
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			AudioItem item = null;
			if ( playlist != null ) {
				if ( playlist.isValidIndex( trackIndex ) ) {
					item = playlist.getItem(trackIndex);
				}
			} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			return;
			}
			if ( item != null ) {
				if ( item.getSource().isLiveStream() ) {
					String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}
				if ( !hasTelephony() && type == RingtoneManager.TYPE_RINGTONE ) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				// The item, its folder and the type go to SetRingtoneService; its RINGTONE_SET and
				// ERROR broadcasts reach SetRingtoneReceiver.
				Intent intent = new Intent(this, SetRingtoneService.class);
	    		intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
	    		intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    		intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
	    		startService(intent);
			} else {
				// Invalid track id
        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		return;
			}			
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public boolean onContextItemSelected( final android.view.MenuItem menuItem ) {
		boolean result;
		final int id = menuItem.getItemId();

		if ( id != -1 ) {
			// The menu item id holds the list position of the track
			final int trackNumber = this.listOffset + id;
			switch ( menuItem.getGroupId() ) {
			case SHARE_GROUP:
				// The enable flags are checked again here, as well as when the menu is built.
				if ( shareEnabled ) {
				    String nowPlaying = "";
					if ( playlist != null ) {
						AudioItem item = playlist.getItem(trackNumber);
						if ( item != null ) {
					    	nowPlaying = formatTrackText(item);
							// Fallback text is the action bar title in the listening_to sentence.
							if ( nowPlaying.length() == 0 ) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));			
							}
						} else {
							Toast.makeText(Radio48637.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		            		nowPlaying = null;
						}
					} else {
						Toast.makeText(Radio48637.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            		nowPlaying = null;
					}
					if ( nowPlaying != null ) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						startActivity(sendIntent);
					}
				}
				break;
			case SET_AS_RINGTONE_GROUP:
				if ( ringtoneEnabled ) {
					setAsRingtone( trackNumber, RingtoneManager.TYPE_RINGTONE );
				}
				break;
			case SET_AS_NOTIFICATION_GROUP:
				if ( notificationEnabled ) {
					setAsRingtone( trackNumber, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
			case SET_AS_ALARM_GROUP:
				if ( alarmEnabled ) {
					setAsRingtone( trackNumber, RingtoneManager.TYPE_ALARM );
				}
				break;
				
			case TRACK_INFO_GROUP:
				if ( playlist != null ) {
					AudioItem track = playlist.getItem(trackNumber);
					if ( track != null ) {
						if ( !track.getSource().isLiveStream() ) {
						}
						// Stores the track, then shows the progress dialog; onPrepareDialog starts
						// the fetch for it.
						this.trackInfoItem = track;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);						
					}
				}
				break;

			case DOWNLOAD_AND_PLAY_GROUP:
				if ( playlist != null ) {
					AudioItem currentItem = playlist.getItem(trackNumber);
					// Live streams and items that are not downloadable are skipped. The bound
					// cache service is used when present, otherwise an intent to the cache
					// service; true here matches the AUTOPLAY extra.
					if ( currentItem != null && currentItem.isDownloadable() && !currentItem.getSource().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.download(currentItem.getUri(), false, true);
						} else {
							Intent intent = new Intent( "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", currentItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true );
							startService(intent);
						}
						Analytics.sendEvent("Radio", "Play", "Radio48637");
					}
				}
				break;
			case DOWNLOAD_GROUP:
				if ( playlist != null ) {
					AudioItem currentItem = playlist.getItem(trackNumber);
					if ( currentItem != null && currentItem.isDownloadable() && !currentItem.getSource().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.download(currentItem.getUri(), false, false);
						} else {
							Intent intent = new Intent( "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", currentItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false );
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_GROUP:
				if ( playlist != null && audioCacheService != null ) {
					AudioItem item = playlist.getItem(trackNumber);
					if ( item != null ) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case PLAY_GROUP:
				playTrack(trackNumber);
				Analytics.sendEvent("Radio", "Play", "Radio48637");
				break;
			case RESUME_GROUP:
				playTrack(trackNumber);
				Analytics.sendEvent("Radio", "Play", "Radio48637");
				break;
			case PAUSE_GROUP:
			    // Acts only when the pressed row is the current track of the playlist the service
			    // is playing.
			    if ( audioService != null && playlist != null ) {
			    	boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber);
				    if ( isCurrentTrack ) {
						audioService.refreshPlaylist();
					    audioService.setAutoPlay(false);
					    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    		startService(intent);
				    }
			    }
				break;
			case STOP_GROUP:
			    if ( audioService != null && playlist != null ) {
			    	boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber);
				    if ( isCurrentTrack ) {
						audioService.refreshPlaylist();
					    audioService.setAutoPlay(false);
					    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    		startService(intent);
				    }
			    }
				break;
			case RESET_PROGRESS_GROUP:
			    if ( audioService != null && playlist != null ) {
			    	boolean updated;
			    	// For the current track the service position is also reset. Cached progress is
			    	// zeroed when the cache service is connected, and the rows are redrawn only if
			    	// something was updated.
			    	boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber); 
				    if ( isCurrentTrack ) {
						audioService.refreshPlaylist();
					    audioService.setAutoPlay(false);
					    audioService.resetPosition();
					    AudioCacheService service = this.audioCacheService;
					    if ( service != null ) {
					    	service.setProgress(playlist.getUri(trackNumber), 0);
					    }
					    updated = true;
				    } else {
					    AudioCacheService service = this.audioCacheService;
					    if ( service != null ) {
					    	service.setProgress(playlist.getUri(trackNumber), 0);
					    	updated = true;
					    } else {
					    	updated = false;
					    }
				    }
				    if ( updated ) {
				    	BaseAdapter adapter = (BaseAdapter)getListAdapter();
				    	if ( adapter != null ) {
				    		adapter.notifyDataSetChanged();
				    	}
				    }
			    }
				break;
			case DELETE_GROUP:
			{
				if ( playlist != null ) {
					AudioItem item = playlist.getItem(trackNumber);
					if ( item != null ) {
						// Deleted through the bound cache service when present, otherwise through
						// a DELETE intent.
						if ( audioCacheService != null ) {
							audioCacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent( "com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra( "com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			// Unknown groups return the superclass result at once, skipping result = true.
			default:
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		} else {
			// Use default
			result = super.onContextItemSelected(menuItem);			
		}
		return result;
	}

	private void savePreferences() {
		// First visible row and its pixel offset from the top, which updateList passes to
		// setSelectionFromTop.
		int selection = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putInt("listIndex", selection);
				editor.putInt("listTop", top);
		    	// Player state and current track are stored only when a playlist exists.
		    	if ( playlist != null ) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
				editor.commit();
			}
		}
	}

}
