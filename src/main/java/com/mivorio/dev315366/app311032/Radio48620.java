/*
 * Drives a radio track list: it binds to an audio playback service and an audio cache service and
 * controls playback mainly by starting those services with action intents that carry a track
 * index. Results come back through three broadcast receivers, registered in onStart and
 * unregistered in onStop, which call package-visible methods here such as setTrackTitle and
 * updateNowPlaying. The playlist is either built directly from resource arrays or, when
 * expandable, loaded and expanded by a playlist manager service through that manager's static
 * current-playlist slot. Scroll position, track-info dialog contents and refresh flags survive
 * recreation through the saved-state bundle and private preferences.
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

public class Radio48620
    extends SherlockListActivity
    implements View.OnClickListener
{
	/**
	 * -1 means the action bar theme has not been looked up yet; onCreate fills it, and it is later
	 * passed to ActionBarHelper for titles and theming.
	 */
	int themeId = -1;
	
	private static ThemeHelper themeHelper = new ThemeHelper();

	static private boolean analyticsEnabled = true;
	
	private static final String PLAYLIST_FILENAME = "Radio48620_playlist.json";
	
	/**
	 * Context menu group ids. onContextItemSelected switches on the group, while the item id
	 * carries the list row position the menu was opened on.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_START = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE_BUTTON = 16;
	private static final int CONTEXT_MENU_GROUP_STOP_BUTTON = 17;
	private static final int CONTEXT_MENU_GROUP_PLAY_CACHED = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_STOP_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_REFRESH_CACHE = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_CACHED = 19;
	
	// Type of player currently in use
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Preferences file holding the chosen shuffle and repeat modes as enum names.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app311032.AudioActivity";
	private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Actions this activity sends to the playlist manager service; the constants below are the
	 * replies that the playlist receiver listens for.
	 */
	private static final String PLAYLIST_MANAGER_BROADCAST_LOAD = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.action.LOAD";
	private static final String PLAYLIST_MANAGER_BROADCAST_SAVE = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.action.SAVE";
	private static final String PLAYLIST_MANAGER_BROADCAST_EXPAND = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.action.EXPAND";

	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_MANAGER_BROADCAST_ERROR = "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.ERROR";
	
	private Radio48620$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Playlist shown in the list. It can be a different object from the service's playlist even
	 * when isSameAs reports the two as the same playlist.
	 */
	Playlist playlist;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheStateRefreshTask2 loadTask;
	// Track whose info is being fetched for the track info dialog
	AudioItem pendingTrack;
	/**
	 * Info lookup for the track-info dialog; onPrepareDialog starts it and onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;
	TrackInfoTask2 listTask;
	
	/**
	 * When set, the next refreshListAdapter call may start track 0 and then clears it; onCreate
	 * resets it to false.
	 */
	boolean needsListSync;

	/**
	 * Last title passed to setTrackTitle, kept even when no title view exists; it is saved in the
	 * bundle, restored in onCreate and compared with the "no track" string by the receivers.
	 */
	String statusText;
    /**
     * Action bar refresh item, null until onCreateOptionsMenu keeps it and whenever the refresh
     * entry is removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made while refreshItem was null, so onCreateOptionsMenu can show
     * the spinner once the item exists.
     */
    private boolean refreshSpinning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh entry; set only for expandable
     * playlists.
     */
    private boolean needsRefreshAction;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
	/**
	 * List view state restored from the bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_REFRESH_ON_ACTION = "StartProgressWhenActionReady";
	private static final String KEY_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	
	/**
	 * Added to adapter positions to turn them into playlist indexes in click and context menu
	 * handling.
	 */
	private int listOffset;
	
	// View for track info dialog
	private View trackInfoView;
	
	// Whether track info dialog was showing; value saved to activity state
	boolean showingTrackInfo;
	// Scroll position in track info
	int trackInfoScrollY;
	boolean blinkVisible = false;
	// Values for track info fields to pull out of bundle when recreating
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
	
	/**
	 * Broadcasts from the ringtone service that the ringtone receiver listens for.
	 */
	private static final String ACTION_SET_RINGTONE = "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET";
	private static final String ACTION_SET_RINGTONE_ERROR = "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR";
	
	private Radio48620$SetRingtoneReceiver ringtoneReceiver;
	AudioService audioService;
	AudioCacheService cacheService;
	private Radio48620$AudioServiceReceiver audioReceiver;
	/**
	 * onStart binds the cache service while this is false, and onStop unbinds it only while it is
	 * true.
	 */
	boolean serviceReady;
	
	/**
	 * onStart binds the player service only while neither flag is set, and onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	// Used to make sure we don't launch more than one service connection
	private boolean bindingRequested = false;
	
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private Toast toast = null;
	
	SeekBar seekBar;
	
	private boolean playlistIsExpandable;

	// Whether ringtones can be set from the list track popup menu
	private boolean ringtoneEnabled = false;
	// Whether notification sounds can be set from the list track popup menu
	private boolean notificationEnabled = false;
	// Whether alarm sounds can be set from the list track popup menu
	private boolean alarmEnabled = false;
	
	// Whether share option should be available
	private boolean shareEnabled = true;
	// Whether share menu action should be available
	private boolean shareMenuEnabled = false;
	
	/**
	 * Posts track-info error and toast runnables from onPrepareDialog to the main thread.
	 */
	private final Handler uiHandler = new Handler();

	private int displayRotation = -1;

	/**
	 * Connection objects passed to bindService and unbindService; the same instance must be used
	 * for both calls.
	 */
	private ServiceConnection playerConnection  = new RadioServiceConnectionAlt(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	
	/**
	 * Ticker wrapping the visibility-toggle task for the time display; stopTimeBlink calls start
	 * and startTimeBlink calls stop.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new VisibilityToggleTaskAlt(this));
	
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTaskAlt(this);
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The layout must be set before any findViewById below, because each view lookup returns
    	// null until then.
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
 
        // Inflate view stub for music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is inflated with the radio controls layout; if that yields no view,
        // the stub is hidden and the title colour step is skipped.
        if(stub != null) {
        	stub.setLayoutResource(R.layout.radio_controls);
        	// -1 is View.NO_ID, so the inflated controls keep no id of their own.
        	stub.setInflatedId(-1);
			View musicControls = stub.inflate();
			if(musicControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)musicControls.findViewById(R.id.track_title);
				if(titleView != null) {
					// Set theme-specific color for title view
					try {
						// An invalid colour string is swallowed by the empty catch, leaving the
						// layout's own text colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e) {
					}
				}
			}
        }

        // Each button is looked up only when its field is still null, the same lazy pattern
        // updatePlayPauseButtons uses, and gets this activity as its click listener.
        if(playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
	        playButton.setOnClickListener(this);
        }
        
        if(pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
	        pauseButton.setOnClickListener(this);
        }
        
        if(stopButton == null) {
	    	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
	        stopButton.setOnClickListener(this);
        }

        // Tracking starts before the theme lookup and action bar setup.
        Analytics.initTracking((Context)this);
        if(themeId == -1) {
	        themeId = ActionBarHelper.getThemeId((Context)this);
		}

        // The action bar may be absent, in which case theming is skipped.
        ActionBar actionBar = getSupportActionBar();
        
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48620_background_image);
        }
        View backgroundCard = findViewById(R.id.background_frosting);
		if(backgroundCard != null) {
        	backgroundCard.setBackgroundColor(0x7F333333);
        }
		boolean restoringTrackInfo = false;
		// On recreation, track-info fields, the title and refresh flags come back from the bundle
		// written by onSaveInstanceState; a saved pending track means an info lookup was under
		// way.
		if(savedInstanceState != null) {
			// Restore track info if dialog was showing upon rotation
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingTrack != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// Restoring through setTrackTitle writes the same text back into statusText and shows
			// it if the title view exists.
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if(statusText != null) {
	        	setTrackTitle(statusText);
			}
			// These refresh flags are restored before the playlist branch below, which may change
			// them on a fresh start.
			refreshSpinning = savedInstanceState.getBoolean(KEY_REFRESH_ON_ACTION);
			needsRefreshAction = savedInstanceState.getBoolean(KEY_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}

		// A new activity never begins by auto-starting track 0.
		needsListSync = false;
		// While the manager is already loading or expanding, no new load is sent; its reply
		// reaches the playlist receiver registered in onStart.
		if(Radio48620_PlaylistManager.isLoadingOrExpanding(this)) {
			// Playlist manager is already busy in the background
			if(savedInstanceState == null) {
				// Expandability is computed only on a fresh start; on recreation the value
				// restored from the bundle is kept.
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48620_track_types, R.array.Radio48620_track_files);
	            needsRefreshAction = playlistIsExpandable;
			}
        	// Show spinner while the playlist is expanding
        	if(Radio48620_PlaylistManager.isExpanding(this)) {
        		showRefreshIndicator();
        	}

		} else {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48620_track_types, R.array.Radio48620_track_files);
			if(playlistIsExpandable) {
	            needsRefreshAction = true;
	            // 24 * 3600 * 1000 = 86,400,000 ms, the maximum age passed to the manager for the
	            // saved playlist.
	            long maxAge = 24 * 3600 * 1000; // 24 hours
				if(showingTrackInfo || restoringTrackInfo) {
					// If asking for track info, load playlist immediately
	        		maxAge = 0;
	        	}
	    		// A maxAge of 0 is passed when the track-info dialog was showing or a lookup was
	    		// pending before recreation.
	    		loadPlaylist(maxAge);
			}
			else {		
	        	// A non-expandable playlist is built here from the four resource arrays. playlist
	        	// is still null at this point, so getPlaylistMode takes the mode from the service
	        	// if it is bound and otherwise uses SEQUENTIAL.
	        	playlist = new PlaylistBuilder(this).setName("Radio48620/radio_playlist_311032_315366_48620").setTracks(this, R.array.Radio48620_track_files, R.array.Radio48620_track_titles, R.array.Radio48620_track_descriptions, R.array.Radio48620_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
	        	refreshListAdapter(listView);
			}
        }
		
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
      	LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);
		
        // The display rotation is read once per creation; it stays -1 if there is no default
        // display.
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if(display != null)
        {
        	displayRotation = display.getRotation();
        }
    }
	
	/**
	 * Creates the adapter once and afterwards only swaps its playlist. Restores the scroll
	 * position saved by saveListPosition. When needsListSync is set, starts track 0 if the service
	 * is idle, or is active on another playlist.
	 */
	void refreshListAdapter(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48620));
			} else {
				// The cast assumes the adapter was created by the branch above as a
				// PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					// Update playlist for existing adapter
					adapter.setPlaylist(playlist);
				}
			}
			// Scroll to the exact position the user was at
			SharedPreferences info = getPreferences(Context.MODE_PRIVATE);
			if(info != null) {
				// Both values default to 0, so with nothing saved the list opens at its top.
				int listIndex = info.getInt("listIndex", 0);
				int listOffset = info.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listOffset);
			}
			
			if(needsListSync && playlist != null && audioService != null) {
				boolean playingPlaylistTrack = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so this reads: isIdle() || (isActive() &&
				// !playingPlaylistTrack).
				if(audioService.isIdle() || audioService.isActive() && !playingPlaylistTrack) {
					playTrackAt(0);
				}
				// The flag is cleared whether or not track 0 was started, so the check runs once
				// per request.
				needsListSync = false;
			}
		}
	}
	
	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, which may be
	 * separate objects, then stores the enum name in preferences. A null or empty toastString
	 * shows no toast, which is how the options menu path calls it.
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String toastString) {
		if(playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist oldPlaylist;
		if(audioService != null) {
			oldPlaylist = audioService.getPlaylist();
		} else {
			oldPlaylist = null;
		}
		if(oldPlaylist != null) {
			oldPlaylist.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString(PREF_KEY_PLAYLIST_MODE, playlistMode.name());
				// commit writes synchronously, so the mode is stored before the toast appears.
				prefsEditor.commit();
			}
		}
		if(toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}
	
	/**
	 * Same pattern as applyPlaylistMode, except that the service receives the mode through its own
	 * setter rather than through its playlist.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastString) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString(PREF_KEY_REPEAT_MODE, repeatMode.name());
				prefsEditor.commit();
			}
		}
		if(toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}
	
	/**
	 * One Toast is reused, so rapid taps replace the text in place instead of queuing several
	 * toasts.
	 */
	private void showToast(String message) {
		if(message == null || message.length() <= 0) {
			return;
		}
		if(toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if(toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
	
	/**
	 * Exactly one of the play and pause buttons is visible. "Playing" counts only when the service
	 * is on this activity's playlist, so a true argument still shows play while the service plays
	 * other audio.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if(playing && isPlayingPlaylist()) {
			playing = true;
		} else {
			playing = false;
		}
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// Whether the given track has already been downloaded to the cache
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service maps that URI to.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Marks the index as current, gives the service this playlist with autoplay off, then starts
	 * the service's play action for the index. The list adapter must already be set, because the
	 * row item is read from it; no service request is made when that item or the service is null.
	 */
	void playTrackAt(int trackIndex) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
    		audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			// The explicit intent targets the bound service's own class with its play action, and
			// TRACK_INDEX selects the track.
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
	    	startService(i);
	    	
	    	// Wipe out title to force it to be set when broadcasted info is received
	    	trackTitleView = null;
	    	
	    	// If the service is not bound yet, the same intent is used to bind it; once bound, the
	    	// display is refreshed right away, and with the title view cleared updateNowPlaying
	    	// reloads the title from the service.
	    	if(!serviceBound) {
				bindingRequested = true;
		    	bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
    }
	
	// Hands a newly loaded playlist to the audio service, keeping the service's current track
	void syncPlaylistWithService(Playlist newPlaylist) {
		// With no service or no new playlist nothing happens. If the service has no playlist, it
		// simply receives the new one.
		if(audioService != null && newPlaylist != null) {
			Playlist previousPlaylist = audioService.getPlaylist();
			if(previousPlaylist != null) {
				// Static check on playlist state, run before the two playlists are compared.
				Playlist.checkState();
				// Repositioning is needed only when the service's playlist does not match the
				// displayed one. If it is not the same playlist as the new one either, the service
				// is left untouched and the method returns early.
				if(!previousPlaylist.matches(playlist)) {
					if(!previousPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service playlist's current index is trusted only when its item is still
					// the service's current item. Otherwise the current item is looked up in the
					// new playlist by item and then by URI; for example, an old index of 3 whose
					// item now sits at index 5 of the new list gives 5.
					int posInNewPlaylist = previousPlaylist.getCurrentIndex();
					if(posInNewPlaylist == -1 || !AudioItem.isSame(previousPlaylist.getItem(posInNewPlaylist), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							posInNewPlaylist = newPlaylist.indexOf(item);
							if(posInNewPlaylist == -1) {
								posInNewPlaylist = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							posInNewPlaylist = -1;
						}
					}
					// An index of -1 or one outside the new playlist leaves the new playlist's
					// current index unchanged.
					if(newPlaylist.isValidIndex(posInNewPlaylist)) {
						newPlaylist.setCurrentIndex(posInNewPlaylist);
					}
				}
				// The player state is copied even when no repositioning took place, so rows can
				// show the service's state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// The service receives the new playlist and refreshes from it, and the early return
			// above is the only path that skips this.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * The time view is looked up lazily; text set while it is missing is dropped.
	 */
	void setTimeText(String text) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
    	String typeName;
    	switch(type) {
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
	 * statusText is stored before the view check, so the title is still saved and restored when
	 * the controls view is absent.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	// Shows the time display steadily
	void stopTimeBlink() {
		// Runs only when the time view has already been found: it calls start on the ticker and
		// forces the view visible.
		if(progressTicker != null && timeCurrentView != null) {
			progressTicker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	// Starts toggling the time display while paused
	void startTimeBlink() {
		// Calls stop on the ticker; the time view is not touched here.
		if(progressTicker != null) {
			progressTicker.stop();
		}
	}
	
	/**
	 * Clears the seek bar, looking it up if needed, and resets the clock to 0:00.
	 */
	void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
    
    /**
     * Checks in order that external storage is mounted, that the playlist and index are valid,
     * that the track is not a live stream, and, for ringtones only, that the device has a phone
     * radio. Each failed check shows a long toast. On success SetRingtoneService is started with
     * the item, the playlist folder and the type, and its result returns as RINGTONE_SET or ERROR
     * broadcasts.
     */
    private void setAsRingtone(int trackIndex, int type) {
    	if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    		return;
    	}
    	AudioItem item = null;
		if(playlist != null) {
			if(playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}

			if(item != null) {
				if(item.getSource().isLiveStream()) {
					// Live streams cannot be used as ringtones
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE) {
		        	Intent ringtoneService = new Intent(this, SetRingtoneService.class);
		        	ringtoneService.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
		        	ringtoneService.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        	ringtoneService.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
		        	startService(ringtoneService);
				} else {
					// Device has no phone radio
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
    }
    
    // Called when the player control buttons are clicked
	@Override
	public void onClick(View view) {
	    Intent intent;
		// Handles the player buttons and indicators; every playback request is a startService call
		// with one of the bound service's action strings.
		if(view == null) {
			return;
		}
		int id = view.getId();
		// Play hands over this playlist and resumes at its current index, or at 0 with no
		// playlist. PLAYER_TYPE 3 is the same value onStart uses when binding. Nothing happens
		// before the service is bound.
		if(id == R.id.play) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
	        	audioService.refreshPlaylist();
	    		intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    		int playIndex;
	    		if(playlist != null) {
	    			playIndex = playlist.getCurrentIndex();
	    		} else {
	    			playIndex = 0;
	    		}
	    		intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playIndex);
	    		intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
		    	startService(intent);
	    		Analytics.sendEvent("Radio", "Play", "Radio48620");
			}
		} else if(id == R.id.pause) {
			if(audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    	startService(intent);
			}
		} else if(id == R.id.stop) {
			if(audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    	startService(intent);
			}
		} else if(id == R.id.prev) {
			// isPlayingPlaylist guarantees audioService is non-null here. When the service is not
			// on this playlist, only the local index moves and the rows are redrawn.
			if(isPlayingPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    	startService(intent);
			} else if(playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if(id == R.id.next) {
			if(isPlayingPlaylist()) {
				intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if(playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if(id == R.id.indicator_shuffle_box) {
			// Shuffle flips between SEQUENTIAL and SHUFFLE according to the current mode from
			// getPlaylistMode.
			if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if(id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
			// mode is treated as OFF, so the first tap selects ONE_TRACK.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch(repeatMode) {
			case OFF:
				applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	// The item id carries the list row position, and listOffset turns it into a playlist
    	// index. Every known group marks the item as handled even when its guards skip the action;
    	// unknown groups fall through to the superclass.
    	boolean processedItem = false;

    	int menuItemId = item.getItemId();
    	if(menuItemId != -1) {
    		// With a listOffset of 0, a menu opened on row 4 acts on playlist index 4.
    		int position = listOffset + menuItemId;
    		switch(item.getGroupId()) {
	    	case CONTEXT_MENU_GROUP_RINGTONE:
	    		if(ringtoneEnabled) {
			    	setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		processedItem = true;
	    		break;
	    	case CONTEXT_MENU_GROUP_NOTIFICATION:
	    		if(notificationEnabled) {
			    	setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		processedItem = true;
	    		break;
	    	case CONTEXT_MENU_GROUP_ALARM:
	    		if(alarmEnabled) {
			    	setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	    		}
	    		processedItem = true;
	    		break;
	    	case CONTEXT_MENU_GROUP_SHARE:
	    		// Sharing sends the describeItem text as plain text; a missing item or playlist
	    		// shows a toast instead and no chooser opens.
	    		Intent shareIntent = null;
	    		if(shareEnabled) {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							String shareText = describeItem(audioItem);
							if(shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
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
	    		}
				if(shareIntent != null) {
					startActivity(shareIntent);
				}
	    		processedItem = true;
	    		break;
	    	case CONTEXT_MENU_GROUP_TRACK_INFO:
	    		if(playlist != null) {
	    			AudioItem track = playlist.getItem(position);
				    if(track != null) {
			    		track.getSource().isLiveStream();
				    	// Stores the track and shows the progress dialog; onPrepareDialog for that
				    	// dialog starts the actual lookup.
				    	pendingTrack = track;
		    			showDialog(DIALOG_GETTING_TRACK_INFO);
				    }
	    		}
	    		processedItem = true;
	    		break;
	    	// Downloads with autoplay through the bound cache service, or with a DOWNLOAD intent
	    	// carrying the URI and AUTOPLAY true when the service is not bound. Live streams and
	    	// tracks that are not downloadable are skipped.
	    	case CONTEXT_MENU_GROUP_PLAY_CACHED:
	    		if(playlist != null) {
	    			AudioItem track = playlist.getItem(position);
				    if(track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
				    	if(cacheService != null) {
				    		cacheService.download(track.getUri(), false, true);
				    	} else {
				    		Intent cacheServiceIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		cacheServiceIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
				    		cacheServiceIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
				    		startService(cacheServiceIntent);
				    	}
			    		Analytics.sendEvent("Radio", "Play", "Radio48620");
				    }
	    		}
	    		processedItem = true;
	    		break;
	    	// Play and start both go through playTrackAt with the shifted position.
	    	case CONTEXT_MENU_GROUP_PLAY:
	    		playTrackAt(position);
	    		Analytics.sendEvent("Radio", "Play", "Radio48620");
				processedItem = true;
	    		break;
	    	// Same as the cached-play path but with autoplay false.
	    	case CONTEXT_MENU_GROUP_DOWNLOAD:
	    		if(playlist != null) {
	    			AudioItem track = playlist.getItem(position);
				    if(track != null && track.isDownloadable() && !track.getSource().isLiveStream()) {
			    		if(cacheService != null) {
				    		cacheService.download(track.getUri(), false, false);
			    		} else {
				    		Intent i = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		i.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
				    		i.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
				    		startService(i);
			    		}
				    }
	    		}
			    processedItem = true;
	    		break;
	    	case CONTEXT_MENU_GROUP_STOP_DOWNLOAD:
	    		// Cancelling needs a bound cache service; without one nothing is sent.
	    		if(playlist != null && cacheService != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if(track != null) {
	    				cacheService.cancelDownload(track.getUri());
	    			}
	    		}
	    		processedItem = true;
	    		break;
	    	case CONTEXT_MENU_GROUP_START:
	    		playTrackAt(position);
	    		Analytics.sendEvent("Radio", "Play", "Radio48620");
				processedItem = true;
				break;
	    	case CONTEXT_MENU_GROUP_PAUSE_BUTTON:
	    		// Only pause audio if the selected track is the one playing
				if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			    	audioService.refreshPlaylist();
			    	audioService.setAutoPlay(false);
			    	Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    	startService(i);
				}
				processedItem = true;
				break;
	    	case CONTEXT_MENU_GROUP_STOP_BUTTON:
	    		// Only stop audio if the selected track is the one playing
				if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			    	audioService.refreshPlaylist();
			    	audioService.setAutoPlay(false);
			    	Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    	startService(i);
				}
				processedItem = true;
				break;
	    	// Resets the track's cache progress to 0. If the track is the one playing, the service
	    	// position is reset first, and the list is redrawn whenever a reset took place.
	    	// Nothing happens while the player service is unbound, and for a track that is not
	    	// playing, nothing happens while the cache service is unbound.
	    	case CONTEXT_MENU_GROUP_REFRESH_CACHE:
	    		if(audioService != null && playlist != null) {
		     		boolean needsRefresh;
		    		// If the selected track is playing, release the player before refreshing its cached file
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				    	audioService.refreshPlaylist();
				    	audioService.setAutoPlay(false);
				    	audioService.resetPosition();
				    	if(cacheService != null) {
				    		cacheService.setProgress(playlist.getUri(position), 0);
				    	}
			    		needsRefresh = true;
					} else if(cacheService != null) {
			    		cacheService.setProgress(playlist.getUri(position), 0);
			    		needsRefresh = true;
					} else {
						needsRefresh = false;
					}
					if(needsRefresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
	    		}
				processedItem = true;
	    		break;
	    	// Deletes the cached file through the bound cache service, or through a DELETE intent
	    	// carrying the URI when the service is unbound.
	    	case CONTEXT_MENU_GROUP_DELETE_CACHED:
	    		if(playlist != null) {
	    			AudioItem track = playlist.getItem(position);
				    if(track != null) {
			    		if(cacheService != null) {
			    			cacheService.deleteItem(track.getUri());
						} else {
				    		Intent i = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    		i.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
				    		startService(i);
						}
				    }
		    	}
	    		processedItem = true;
	    		break;
    		}
    	}
        // Returning true stops the framework from looking for another handler.
        if(!processedItem) {
        	return super.onContextItemSelected(item);
        } else {
			return true;
    	}
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu info is cast to the adapter form, which holds for menus opened on this
		// activity's list rows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Only a valid playlist index gets entries. Each entry's item id is the raw row position,
		// so onContextItemSelected adds listOffset exactly once.
		int position = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());	

				// Track info is offered only when the row has an item; otherwise the header falls
				// back to the generic menu title.
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone radio, matching the check in setAsRingtone.
			if(this.ringtoneEnabled && hasPhoneRadio()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(this.notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(this.alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(this.shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Each dialog is created once here and filled in onPrepareDialog every time it is shown.
        switch(id) {
        case DIALOG_ERROR:
            dialog = DialogFactory.createDialog(this);            
            break;
            
        case DIALOG_TRACK_INFO:
        {
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// trackInfoView is kept in a field so onPrepareDialog can fill its fields and
        	// onSaveInstanceState can read its scroll position.
        	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.track_info_dialog_title);
	        builder.setView(trackInfoView);
	        builder.setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this));
	        builder.setOnCancelListener(new TrackInfoCancelListener2(this));
	        dialog = builder.create();

	        break;
        }
            
        case DIALOG_GETTING_TRACK_INFO:
        {
            // Indeterminate progress while track info is fetched; cancelling it runs
            // TrackInfoTaskCancelListener.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new TrackInfoTaskCancelListener(this));

	        break;
        }
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }    

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // When sharing through the action provider is enabled, the provider gets a history file
        // name and the share intent current at menu creation; otherwise the share item is removed.
        if (shareMenuEnabled) {
        	// Set intent for share menu item
        	MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
    			ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
    			shareActionProvider.a("share_history.xml");
	        	shareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(menuInflater, menu);
        
        // The refresh item is assigned before showRefreshIndicator runs, so a spinner requested
        // before the menu existed now appears on it.
        if(needsRefreshAction) {
			// Keep the refresh item so it can show loading progress
		    refreshItem = menu.findItem(R.id.refresh);
			if(refreshSpinning) {
				showRefreshIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);
	    
    	super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
    	LifecycleTracker.onDestroy(this);
    	
    	super.onDestroy();
    	AudioService service = audioService;
    	// Clean up tasks in case they're running
    	if(trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrack = null;
    	audioService = null;
		// Drawables are cleared so the image view no longer holds them once the activity is gone.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The row position is shifted by listOffset; a negative result plays nothing, but the
        // superclass still receives the click.
        int trackIndex = listOffset + position;
		if(trackIndex >= 0) {
			playTrackAt(trackIndex);
			Analytics.sendEvent("Radio", "Play", "Radio48620");
		}

		super.onListItemClick(list, view, position, id);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean processedItem = false;
		switch(item.getItemId()) {
			// The shuffle items do not set processedItem, so after applying the mode the item is
			// still offered to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items take effect only when a playlist exists; otherwise they fall
				// through to the other handlers.
				if(playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					processedItem = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					processedItem = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					processedItem = true;
				}
				break;
			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService service = audioService;
				}
				// This item always shows the "no current track" toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processedItem = true;
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    	startService(i);
				}
		    	processedItem = true;
				break;
			case R.id.refresh:
				// Save list position before doing refresh
				saveListPosition();
	    		// The list position is saved first so refreshListAdapter can restore it when the
	    		// expanded playlist arrives.
	    		expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio48620");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
		    	processedItem = true;
				break;
			case R.id.share:
			    Intent intent = createShareIntent();
	    		startActivity(intent);
	    		processedItem = true;
				break;
		}
		// Unhandled items go to ActionBarHelper first and then to the superclass.
		return processedItem || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	LifecycleTracker.onPause(this);
    	
        super.onPause();

        // Stores the list position and player state each time the activity leaves the foreground.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Stores the first visible row and its top pixel offset in private preferences for
     * refreshListAdapter, along with the playlist's player state name and current index.
     */
    private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// The top of the first child is negative when it is partly scrolled off; row 7 scrolled up
		// 20 px stores listIndex 7 and listTop -20, and setSelectionFromTop restores exactly that.
		int listOffset = (view == null ? 0 : view.getTop());
		SharedPreferences info = getPreferences(Context.MODE_PRIVATE);
		if(info != null) {
			SharedPreferences.Editor infoEditor = info.edit();
			if(infoEditor != null) {
				infoEditor.putInt("listIndex", listIndex);
				infoEditor.putInt("listTop", listOffset);
				if(playlist != null) {
					infoEditor.putString("playerState", playlist.getPlayerState().name());
					infoEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}	
				// commit writes synchronously before onPause returns.
				infoEditor.commit();
			}
		}
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
	        case DIALOG_TRACK_INFO: {
	        	// Fills the info dialog only while showingTrackInfo is set and the view exists.
	        	// The title falls back to a "no title" string, and each other field shows its
	        	// heading, separator and text only when its value is non-empty, otherwise all
	        	// three are hidden.
	        	if(showingTrackInfo && trackInfoView != null) {
		            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleText != null) {
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
			        
		            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		            View artistLine = trackInfoView.findViewById(R.id.artist_line);
		            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
			            if(artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
				        }
					} else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
			            if(artistText != null) {
							artistText.setVisibility(View.GONE);
				        }
					}

		            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		            View albumLine = trackInfoView.findViewById(R.id.album_line);
		            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

		            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		            View yearLine = trackInfoView.findViewById(R.id.year_line);
		            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

		            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

		            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							// The scroll is posted so it runs after the description text has been
							// laid out.
							if(scrollView != null) {
								// Scroll to the previously shown position once the view is laid out
								scrollView.post(new ScrollToOffsetRunnable2(this, scrollView));
							}
						}
					} else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
	        	}
		        break;
	        }

	        case DIALOG_GETTING_TRACK_INFO:
    		{
        		// Picks the lookup by source: live streams use RemoteInfoTask with the Shoutcast
        		// listener; other tracks use the metadata listener with AssetInfoTask for assets
        		// and StreamInfoTask for anything else. The chosen task is stored in trackInfoTask
        		// so onDestroy can cancel it.
        		AudioItem item = pendingTrack;
		        if(item != null)
		        {
		        	if(item.getSource().isLiveStream()) {
		    			pendingTrack = item;
    		        	ShoutcastInfoListenerAlt listener = new ShoutcastInfoListenerAlt(this, item);
    		        	RemoteInfoTask getInfoTask = new RemoteInfoTask(listener);
		        		trackInfoTask = getInfoTask;
		        		getInfoTask.execute(item.getUri());
		        	} else {
		        		pendingTrack = item;
    		        	MediaMetadataListenerAlt listener = new MediaMetadataListenerAlt(this, item);
    		        	if(item.isAsset()) {
    		        		AssetInfoTask getInfoTask = new AssetInfoTask(listener);
    		        		trackInfoTask = getInfoTask;
    		        		try {
		        				String uri = item.getUri();
		        				// A non-empty playlist folder is prefixed to the asset path, so
		        				// folder F and URI a.mp3 open F/a.mp3.
		        				String uriPath = playlist != null ? playlist.getFolder() : null;
		        				if(uriPath != null && !"".equals(uriPath)) {
	    		        			uri = uriPath + '/' + uri;
		        				}
    		                	getInfoTask.execute(getAssets().openFd(uri));
		    	        	}
		    	        	catch(IOException e) {
	    	        			// Opening the asset failed before any task ran, so the task and
	    	        			// pending track are cleared and the error is reported through a
	    	        			// posted runnable.
	    	        			e.printStackTrace();
			   	    			trackInfoTask = null;
			   	    			pendingTrack = null;
	   	        				if(uiHandler != null) {
		    	        			uiHandler.post(new TrackInfoErrorRunnable6(this, item));
	   	        				}
		    	        	}
			        	} else {
	    		        	StreamInfoTask getInfoTask = new StreamInfoTask(listener);
		        		    trackInfoTask = getInfoTask;
		                	getInfoTask.execute(item.getUri());
	    		        }
    		        }
		        } else {
		        	// With no pending track, a toast is posted and the missing item is logged as
		        	// an analytics event.
		        	if(uiHandler != null) {
		        		uiHandler.post(new TrackInfoToastRunnable(this));
		        	}
    		    	Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
		        }
	        	break;
        	}

            case DIALOG_ERROR:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone radio; otherwise the phone type must
		// not be NONE.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent. A service with a current track supplies its now-playing
     * text, unless that text reads "no track", plus the URI when the item allows sharing it.
     * Otherwise the playlist's current item is described, and an empty result becomes "listening
     * to" plus the app title.
     */
    private Intent createShareIntent() {
	    Intent intent;
		String songName = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String songTitle = audioService.getNowPlayingText();
			if(songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
				songName = getString(R.string.listening_to, songTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if(currentItem != null && currentItem.shouldShareUri()) {
				if(songName.length() > 0) {
					// A space separates the now-playing text from the URI only when the text is
					// present.
					songName = songName + " ";
				}
				songName = songName + currentItem.getUri();
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			songName = describeItem(playlist.getCurrentItem());
		}
		if(songName.length() == 0) {
			songName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
	    intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, songName);
	    return intent;
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	// The list state saved in the bundle is applied once, after the data set is in place, then
    	// cleared.
    	if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	
    	LifecycleTracker.onResume(this);
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// For expandable playlists the stored manager status decides what happens on restart:
    	// EXPANDED expands again, SAVED reloads with the 24-hour maximum age, and any other status
    	// does nothing.
    	if(playlistIsExpandable) {		
    	    LifecycleTracker.onRestart();

	        PlaylistStatus status = Radio48620_PlaylistManager.getStoredStatus(this);
	        if(status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if(status == PlaylistStatus.SAVED) {
	        	// Reload previously-saved playlist
	        	long maxAge = 24 * 3600 * 1000; // 24 hours
	        	loadPlaylist(maxAge);
	        }
    	}
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that a configuration change is in progress; onPause clears the mark.
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Get restored list state to apply once data set has been set
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it once the list has data.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The list state is captured in the field as well as in the bundle.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
		// A saved pending track makes onCreate load the playlist with a maximum age of 0 and treat
		// the info lookup as in progress.
		if(pendingTrack != null) {
			// Save pending track for re-entry to track info task
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise the value restored
		// in onCreate is saved again unchanged.
		if(showingTrackInfo && trackInfoView != null) {
			// Store scroll position of the track info dialog
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		
		// Refresh flags and the title are saved so onCreate can restore the spinner, the refresh
		// item and the status text.
		outState.putBoolean(KEY_REFRESH_ON_ACTION, refreshSpinning);
		outState.putBoolean(KEY_REFRESH_ACTION, needsRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistIsExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int returnCode, Intent intent) {
		super.onActivityResult(requestCode, returnCode, intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);
		
		// The player type preference is read again on each start.
		streamType = PodcastPreferences.getPlayerType(this);
    
    	// Don't create service connection again if already bound
		if(!serviceBound && !bindingRequested) {
			// Set before bindService so another onStart, or playTrackAt, does not start a second
			// binding while this one is pending.
			bindingRequested = true;
	  		Intent i = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			// PLAYER_TYPE 3 matches the value sent with the play button.
			i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
	    	bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start while serviceReady is false.
		if(!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
    	
	    // Each receiver is created and registered only when its field is null, and onStop
	    // unregisters and clears it, so each is registered at most once per start.
	    if(audioReceiver == null) {
			// Register to read broadcasts from the audio service
		  	IntentFilter audioUpdateIntentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
		  	audioUpdateIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
		  	audioUpdateIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
		  	audioUpdateIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
		  	audioUpdateIntentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
		  	// The filter also requires the DEFAULT category, which the sending service must match.
		  	audioUpdateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new Radio48620$AudioServiceReceiver(this);
			if(audioReceiver != null) {
				registerReceiver(audioReceiver, audioUpdateIntentFilter);
			}
	    }
	    
	    if(ringtoneReceiver == null) {
			// Register to read broadcasts from the ringtone service
		  	IntentFilter ringtoneUpdateIntentFilter = new IntentFilter(ACTION_SET_RINGTONE);
		  	ringtoneUpdateIntentFilter.addAction(ACTION_SET_RINGTONE_ERROR);
		  	ringtoneUpdateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio48620$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneUpdateIntentFilter);
			}
	    }

	    if(playlistReceiver == null) {
			// Receive broadcasts from the playlist manager service
		  	IntentFilter intentFilter = new IntentFilter(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED);
		  	intentFilter.addAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
		  	intentFilter.addAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED);
		  	intentFilter.addAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED);
		  	intentFilter.addAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
		  	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		  	playlistReceiver = new Radio48620$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
	    }
		
		// Refreshes the title, clock and buttons from a service that was already bound when this
		// start began; a new binding is not in place yet at this point.
		updateNowPlaying();
	    
    	Analytics.activityStart(this, "Radio");
	}
    
	@Override
    protected void onStop() {
    	super.onStop();
		
     	// The playlist is saved on stop unless the manager is already saving or expanding, in
     	// which case that operation writes it.
     	if(playlistIsExpandable && !Radio48620_PlaylistManager.isSavingOrExpanding(this)) {
     		savePlaylist();
     	}
    	
     	// Cancel running cache state task if it is running
     	if(loadTask != null) {
			// Cancelled with interruption and cleared so a later start does not see it.
			loadTask.cancel(true);
			loadTask = null;
     	}
     	
     	// Unbinding resets both flags so the next onStart binds again.
     	if(serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if(serviceReady) {
			unbindService(cacheConnection);
			serviceReady = false;
		}
    	
		// Each receiver is unregistered and nulled, letting onStart register a fresh one.
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next lookup finds them again, and the spinner is hidden
		// while the activity is not visible.
		trackTitleView = null;
		seekBar = null;
		hideRefreshIndicator();
    	
    	LifecycleTracker.onStop(this);
    	
    	Analytics.activityStop(this);
    }
	
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onUserLeaveHint () {
		AudioService service = audioService;
	}

	/**
	 * Builds the "listening to" text: the title followed by artist, album and year in brackets,
	 * skipping empty parts, plus the URI when the item allows sharing it. Title "Song" with empty
	 * artist, album "Live" and year "1999" gives "Song (Live, 1999)".
	 */
	private String describeItem(AudioItem item) {
		String songName = "";
		if(item != null) {
			songName = item.getTitle();
			if(songName != null && songName.length() > 0) {
				String mediaInfo = item.getArtist();
				String playerName = item.getAlbum();
				String mediaInfo2 = item.getYear();
				boolean hasMediaInfo = mediaInfo != null && mediaInfo.length() > 0;
				boolean hasPlayerName = playerName != null && playerName.length() > 0;
				boolean hasMediaInfo2 = mediaInfo2 != null && mediaInfo2.length() > 0;
				// The bracket is added only when at least one of artist, album and year is
				// non-empty, and commas go only between the parts present.
				if(hasMediaInfo || hasPlayerName || hasMediaInfo2) {
					songName = songName + " (";
					if(hasMediaInfo) {
						songName = songName + mediaInfo;
						if(hasPlayerName) {
							songName = songName + ", " + playerName;
						}
						if(hasMediaInfo2) {
							songName = songName + ", " + mediaInfo2;
						}
					} else if(hasPlayerName){
						songName = songName + playerName;
						if(hasMediaInfo2) {
							songName = songName + ", " + mediaInfo2;
						}
					} else if(hasMediaInfo2){
						songName = songName + mediaInfo2;
					}
					songName = songName + ")";
				}
				if(item.shouldShareUri()) {
					if(songName.length() > 0) {
						songName = songName + " ";
					}
					songName = songName + item.getUri();
				}
			} else {
				// Without a title the URI is used, and an empty URI gives an empty name.
				String item2 = item.getUri();
				if(item2 != null && item2.length() > 0) {
					songName = item.getUri();
				} else {
					songName = "";
				}
			}
		}
		// Even an empty name is wrapped in the listening_to format, and a null item gives that
		// format with an empty name.
		return getString(R.string.listening_to, songName);
	}
	
	/**
	 * Puts an empty playlist with the fixed name into the manager's static slot, then starts the
	 * EXPAND request with the four resource array ids, the file name and SAVE_AFTER_EXPANDING
	 * true, and shows the spinner. The result comes back as PLAYLIST_EXPANDED or ERROR through the
	 * playlist receiver.
	 */
	final void expandPlaylist() {
		Intent broadcastIntent = new Intent(PLAYLIST_MANAGER_BROADCAST_EXPAND, null, getApplicationContext(), Radio48620_PlaylistManager.class);
		String path = "Radio48620/radio_playlist_311032_315366_48620";
		Playlist expandablePlaylist = new PlaylistBuilder(this).setName(path).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if(expandablePlaylist != null) {
			Radio48620_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
		   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48620_track_files);
		   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48620_track_titles);
		   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48620_track_descriptions);
		   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48620_track_types);
		   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		   	startService(broadcastIntent);
		   	showRefreshIndicator();
		} else {
			// If no playlist could be built, the user is told and the list is redrawn with the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
	        refreshListAdapter(listView);
		}
	}
	
	/**
	 * The mode comes from the activity's playlist first, then from the bound service, and
	 * otherwise defaults to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {						
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Asks the manager to load the saved playlist file, passing maxAge in milliseconds; the
	 * receiver handles the LOADED and NOT_LOADED replies.
	 */
	private void loadPlaylist(long maxAge) {
		Intent broadcastIntent = new Intent(PLAYLIST_MANAGER_BROADCAST_LOAD, null, this, Radio48620_PlaylistManager.class);
	    broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	   	broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	   	startService(broadcastIntent);
	}
	
	/**
	 * Refreshes only while the service plays this playlist. The title is reloaded from the service
	 * only while trackTitleView is null, which is why playTrackAt clears that field. A position of
	 * -1 shows 0:00, and the clock update is posted one second later only while playing with a
	 * time view present.
	 */
	final void updateNowPlaying() {
    	if(audioService != null && isPlayingPlaylist()) {
			if(audioService.hasCurrentTrack()) {
		    	String trackTitle;
		    	if(trackTitleView == null) {
		        	trackTitle = audioService.getNowPlayingText();
		        	setTrackTitle(trackTitle);
		    	}
					
		    	int position = audioService.getPosition();
				if(position != -1) {
			    	setTimeText(TimeFormatter.format(position));
				} else {
			    	setTimeText("0:00");
				}
				
		    	if(audioService.isPlaying() && timeCurrentView != null) {
		    		// Update time display
		    		timeCurrentView.postDelayed(progressUpdater, 1000);
		    	}
	    	} else {
		    	setTimeText("0:00");
	    	}
			
			// The buttons follow the service's actual playing state.
			updatePlayPauseButtons(audioService.isPlaying());
    	}
	}

	/**
	 * The current playlist must be in the manager's static slot before the SAVE request starts,
	 * since the request intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent broadcastIntent = new Intent(PLAYLIST_MANAGER_BROADCAST_SAVE, null, this, Radio48620_PlaylistManager.class);
	    broadcastIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio48620_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(broadcastIntent);
	}
	
	/**
	 * True only when the service is bound, a playlist exists, and the service holds the same
	 * playlist by isSameAs.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Shows the spinner on the refresh item when it exists; otherwise records the request in
	 * refreshSpinning so onCreateOptionsMenu can apply it.
	 */
	private void showRefreshIndicator() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			// Show the indicator once the refresh item exists
			refreshSpinning = true;
		}
	}
	
	/**
	 * Clears the spinner and any pending request, so a later menu creation does not show it again.
	 */
	final void hideRefreshIndicator() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshSpinning = false;
	}
}
