/*
 * Drives a radio playlist screen: it shows the tracks in a list, binds the audio and cache
 * services while started and sends playback commands to the audio service as startService intents.
 * The playlist is either built straight from resource arrays or loaded and expanded by
 * Radio48630_PlaylistManager, whose broadcasts come back through the playlist receiver and replace
 * the playlist field. Three receivers registered in onStart and removed in onStop call back into
 * package-private fields and methods here. Most display updates first check isPlayingPlaylist(),
 * so the screen only reflects the player when it holds this playlist. Scroll position, player
 * state and shuffle/repeat choices are written to SharedPreferences.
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
import android.content.SharedPreferences.Editor;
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

public class Radio48630 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean featureEnabled = true;
	
	/**
	 * Compared with the service's playlist by isSameAs to decide whether this screen controls
	 * playback; the playlist receiver replaces it after each load or expansion.
	 */
	Playlist playlist;
	/**
	 * Last text passed to setTrackTitle, kept even without a view, saved under "StatusText" and
	 * compared with the no-track placeholder by the audio receiver.
	 */
	String statusText;
	
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
	 */
	int themeColor = -1;
	
	/**
	 * Consumed by refreshList: while true and the service is bound, the next refresh may start
	 * track 0, and the flag is then cleared; onCreate resets it to false.
	 */
	boolean pendingSync; // Radio Feature
	
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction; // Radio Feature
	private MenuItem refreshMenuItem; // Radio Feature
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it once the item is created.
	 */
	private boolean progressPending; // Radio Feature
	
	/**
	 * Started and stopped by the audio receiver as the player's state changes.
	 */
	ProgressTimer positionTicker = new ProgressTimer(new RadioBlinkRunnableV2(this)); // Radio Feature
	
	private boolean retainingInstance;
	
	private ImageView backgroundImage;
	
	/**
	 * Added to list positions to get playlist indices in clicks and the context menu; at 0 a row
	 * position and its track index are equal.
	 */
	private int listOffset = 0; // Radio Feature
	
	private PlayerType audioSource = PlayerType.STREAM;
	private TextView trackTitleView;
	/**
	 * Both are looked up lazily; onStop nulls progressBar so it is found again after a restart.
	 */
	TextView currentTimeView;
	SeekBar progressBar;
	
	boolean blinkVisible = false;
	private boolean playlistExpandable; // If enabled, playlist can be expanded from array of track resources.
	
	/**
	 * Feature switches read by the context menu and onContextItemSelected; shareAvailable decides
	 * whether the options menu keeps its share item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	
	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new RadioServiceConnectionV2(this);
	AudioService audioService;
	boolean cacheServiceBound;
	private Radio48630$AudioServiceReceiver audioServiceReceiver;
	
	private ServiceConnection cacheConnection = new RadioCacheServiceConnectionV2(this);
	AudioCacheService audioCacheService;
	
	private Radio48630$PlaylistManagerReceiver playlistReceiver;
	private Parcelable savedListState;
	
	/**
	 * Together with serviceBinding this keeps onStart from binding twice; onStop clears both after
	 * unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	private Radio48630$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * One toast is reused, so quick toggles replace the shown message instead of queueing several
	 * toasts.
	 */
	private Toast toast = null;
	
	private ImageButton play, pause, stop;
	
	private int displayRotation = -1;
	private View trackInfoView;
	
	/**
	 * Track whose info is being fetched; saved as "GettingTrackInfo" so onCreate knows a fetch was
	 * under way.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask2 trackInfoLoader;
	boolean showingTrackInfo;
	
	RadioCacheSyncTaskV2 playlistLoadTask;
	
	/**
	 * Bound to the thread that creates the activity; used to post the track-info fallback and
	 * error toast.
	 */
	private final Handler handler = new Handler();
	
	// Set the view to display based on play state.
	void updatePlayButtons(boolean isPlaying) {
		// The pause button is shown only when the service holds this playlist; for example
		// updatePlayButtons(true) while another playlist plays still shows play and hides pause.
		// The stop button is left alone.
		if(isPlaying && isPlayingPlaylist())
			isPlaying = true;
		else
			isPlaying = false;
			
		// Buttons are cached on first lookup; a layout without them leaves nothing to change.
		if(play == null)
			play = (ImageButton) findViewById(R.id.play);

		if(play != null) {
			if(isPlaying)
				play.setVisibility(View.GONE);
			else
				play.setVisibility(View.VISIBLE);
		}

		if(pause == null)
			pause = (ImageButton) findViewById(R.id.pause);
		
		if(pause != null) {
			if(isPlaying)
				pause.setVisibility(View.VISIBLE);
			else
				pause.setVisibility(View.GONE);
		}
	}
	
	// Prepare to toggle shuffle mode.
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		
		// The mode goes to the local and the service playlist separately, since they can be
		// different objects, and is then stored under PLAYLIST_MODE.
		if(playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist rsPlaylist = null;
		if(audioService != null)
			rsPlaylist = audioService.getPlaylist();
		
		if(rsPlaylist != null) 
			rsPlaylist.setPlaylistMode(mode);
		
		SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously on the calling thread.
				editor.commit();
			}
		}
		
		// Menu callers pass null, so a change from the options menu shows no toast.
		if(toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	// Prepare to toggle repeat mode.
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		
		// Unlike setPlaylistMode, the service gets the repeat mode directly rather than through
		// its playlist.
		if(audioService != null)
			audioService.setRepeatMode(mode);
		
		if(playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	// Handle the playback buttons and the shuffle and repeat toggles.
	@Override
	public void onClick(View v) {
	    // Commands go to the service as startService intents built from its own action strings and
	    // runtime class, so they reach the same service implementation that is bound.
	    if(v == null)
	        return;
	    final int id = v.getId();
	    if(id == R.id.play) {
	        // NOTE: We don't get here if something is already playing,
            // as the play buttons are hidden. 
	    	if(audioService != null) {
	            // The service is given this playlist first, then told to play its current index,
	            // or 0 with no playlist.
	            audioService.setPlaylist(playlist);
	    		audioService.refreshPlaylist();
	    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    		intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
	    		intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
	    		startService(intent);
	    		Analytics.sendEvent("Radio", "Play", "Radio48630");
	    	}
	 	} else if(id == R.id.pause) {
            if(audioService != null) {
    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    			startService(intent);
            }
	    } else if(id == R.id.stop) {
	    	if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
	    	}
	    } else if(id == R.id.prev) {
	    	// When the service holds this playlist the command goes to it; isPlayingPlaylist()
	    	// being true also guarantees audioService is not null. Otherwise only the local
	    	// selection moves and the rows are redrawn.
	    	if(isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
		    	if(playlist != null) {
		    		playlist.previous();
		    		// Update the view.
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if(adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
	    	}
	    } else if(id == R.id.next) {
	    	if(isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
		    	if(playlist != null) {
		    		playlist.moveToNext(AdvanceMode.MANUAL);
		    		// Update the view.
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if(adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
	    	}
	    } else if(id == R.id.indicator_shuffle_box) {
	    	// Any mode other than SEQUENTIAL counts as on, so a tap turns shuffle off.
	    	if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	    		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	    	} else {
	    		setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	    	}
	    } else if(id == R.id.indicator_repeat_box) {
	    	// Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
	    	// counts as OFF, so the first tap selects ONE_TRACK.
	    	RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	        switch (mode) {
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

	private void showToast(String message) {
		if((message != null) && (message.length() > 0)) {
			// The toast is created with empty text and filled with the message each time.
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(message);
				toast.show();
 			}
		}
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position savePosition stored. A null list does nothing at all, and pendingSync
	 * stays set.
	 */
	void refreshList(ListView list) { // Radio Feature
		if(list != null) {
			// Update the list
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48630));
			} else {
				// The adapter is only ever set above as a PlaylistAdapter, so this cast holds.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if(settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// The parameter is only checked for null; the position is applied to
				// getListView().
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			// pendingSync is consumed once: the first track starts only when the service is
			// idle, or is active while holding another playlist.
			if(pendingSync && playlist != null && audioService != null) {
				final boolean sharesItems = playlist.isSameAs(audioService.getPlaylist());
				// Start the first track if the player is idle, or if the active player holds another playlist.
				final boolean playbackPending = audioService.isIdle();
				// Idle player: track 0 starts. Active player with this playlist: nothing changes.
				// Active player with another playlist: track 0 of this one takes over.
				if(playbackPending || (audioService.isActive() && !sharesItems)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	// Bring the player's playlist in line with the given playlist, keeping the current track.
	void syncServicePlaylist(Playlist playlist) { // Radio Feature
		// Nothing happens while unbound or for a null playlist; a service that holds no playlist
		// just gets the given one installed.
		if(audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if(serviceList != null) {
				// The service list is loaded before comparing, so matches and isSameAs see
				// its items.
				Playlist.checkState();
				// matches is checked against the field and isSameAs against the argument; the
				// receivers pass the field, so both refer to the same list there.
				if(!serviceList.matches(this.playlist)) {
					// A list that neither matches nor is the same playlist is left on the service
					// unchanged, since this returns before setPlaylist.
					if(!serviceList.isSameAs(playlist))
						return;
					int index = serviceList.getCurrentIndex();
					// Ensure that the current item also references the same track.
					if(index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = playlist.indexOf(currentItem);
							if(index == -1)
								index = playlist.indexOfUri(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if(playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service has a playlist, even when the
				// lists already match.
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path; the file check runs on the calling thread.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
    
    /**
     * The item comes from the list adapter, so refreshList must have set one before this is
     * called, or getListAdapter() returns null here.
     */
    void playTrack(int trackIndex) {
    	
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		final AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if(item != null) {
			if(audioService != null) {
		        audioService.setPlaylist(playlist);
		    	audioService.refreshPlaylist();
		    	// Autoplay is turned off before the play intent, which names the exact track
		    	// index.
		    	audioService.setAutoPlay(false);
		    	
		    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				
		    	// Clearing the cached view makes the next updatePlaybackUi fetch the title from
		    	// the service again.
		    	trackTitleView = null;
		    	// While unbound, the same play intent is used to bind; once connected, the display
		    	// refreshes at once instead.
		    	if(!serviceConnected) {
					serviceBinding = true;
			    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		    	} else {
					updatePlaybackUi();
		    	}
			}
		}
    }
    
    /**
     * The reply comes back as a broadcast to the playlist receiver: LOADED installs the list,
     * NOT_LOADED starts an expansion. Callers pass 0 or 86,400,000 ms (24 × 60 × 60 × 1000) under
     * MAX_AGE_MILLISECS.
     */
    private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.LOAD", null, this, Radio48630_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48630_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}
    
    void setCurrentTimeText(String text) {
    	if(currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if(currentTimeView != null) {
    		currentTimeView.setText(text);
    	}
    }

    void setTrackTitle(String text) {
    	// statusText is updated even when the view is missing, so the saved state keeps the latest
    	// title.
    	statusText = text;
    	if(trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if(trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws, so callers must
	 * pass one of them.
	 */
	private String getSoundTypeName(int ringtoneType) { //Ringtone Feature
		if(ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			return getString(R.string.ringtone);
		} else if(ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
			return getString(R.string.notification_sound);
		} else if(ringtoneType == RingtoneManager.TYPE_ALARM) {
			return getString(R.string.alarm_sound);
		} else {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	/**
	 * A missing telephony service counts as having a radio; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasCellularRadio() { // Ringtone Feature
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    // We changed the current track - update the display
    void updatePlaybackUi() {
    	// Does nothing when the service is unbound or holds another playlist.
    	if(audioService != null && isPlayingPlaylist()) {
    		if(audioService.hasCurrentTrack()) {
    			// The title is fetched only when the view is not cached, that is after playTrack
    			// or onStop cleared it.
    			if(trackTitleView == null)
    				setTrackTitle(audioService.getNowPlayingText());
    			final int position = audioService.getPosition();
    			// A position of -1 means the player has none, shown as 0:00.
    			if(position != -1) {
    				String time = TimeFormatter.format(position);
    				setCurrentTimeText(time);
    			} else {
    				setCurrentTimeText("0:00");
    			}
    			if(audioService.isPlaying()) {
            		if(currentTimeView != null) {
            			// The position updater is posted after 1000 ms only while playing and once
            			// the time view has been found.
            			currentTimeView.postDelayed(positionUpdater, 1000);
            		}
    			}
    		} else {
    			setCurrentTimeText("0:00");
    		}
    		updatePlayButtons(audioService.isPlaying());
    	}
    }
	
	Runnable positionUpdater = new RadioProgressUpdaterV2(this); // Radio Feature
    
	/**
	 * Builds the controls, action bar and background, restores saved fields, then either asks the
	 * manager for the playlist or builds it straight from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if(controlsStub != null) {
            // setInflatedId(-1) leaves the inflated controls without an id (View.NO_ID); a failed
            // inflate hides the stub.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if(inflated == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if(trackTitle != null) {
					try {
						// If the colour cannot be parsed the title keeps its layout colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
                }
            }
        }
        
        // Only play, pause and stop get this activity as their click listener here.
        if(play == null)
        	play = (ImageButton) findViewById(R.id.play);
		if(play != null)
			play.setOnClickListener(this);
		if(pause == null)
			pause = (ImageButton) findViewById(R.id.pause);
        if(pause != null)
	        pause.setOnClickListener(this);
		if(stop == null)
			stop = (ImageButton) findViewById(R.id.stop);
		if(stop != null)
			stop.setOnClickListener(this);
		
		Analytics.initTracking(this);
		
        if(themeColor == -1)
        	themeColor = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeColor);
        }
		
		boolean restoringTrackInfo = false;
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if(backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48630_background_image);
    	}
			
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}
		
		// restoringTrackInfo is true when an info fetch was saved or the info dialog was open; it
		// forces a fresh playlist load below.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady"); // Radio feature
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); // Radio feature
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = false; // Radio feature
		// When the manager is idle, an expandable playlist is loaded from its saved file and the
		// list fills when the reply arrives; otherwise it is built here from resource arrays and
		// shown at once.
		if(!Radio48630_PlaylistManager.isLoadingOrExpanding(this)) { // Radio feature
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio48630_track_types, 
					R.array.Radio48630_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				long maxAgeInMillis;
				// Force a reload while track info is being shown or fetched.
				if(showingTrackInfo || restoringTrackInfo)
					maxAgeInMillis = 0;
				else 
					maxAgeInMillis = 24 * 60 * 60 * 1000; // 24 hours
				loadPlaylist(maxAgeInMillis);
			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Radio48630/radio_playlist_311032_315366_48630")
				.setTracks(this,
						R.array.Radio48630_track_files, 
						R.array.Radio48630_track_titles, 
						R.array.Radio48630_track_descriptions,
						R.array.Radio48630_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// While the manager is busy, expandability is worked out again only on a fresh start,
			// and the spinner shows if it is expanding; the list fills when its broadcast arrives.
			if(savedInstanceState == null) { // Radio Feature
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio48630_track_types, 
						R.array.Radio48630_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio48630_PlaylistManager.isExpanding(this)) { // Radio Feature
				showRefreshProgress();
			}
		}
		
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.onCreate(this);
        
        ServiceHelper.init(this);
        
        // The display rotation is recorded once at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if(display != null) {
        	displayRotation = display.getRotation();
        }
        
    }

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// With listOffset 0, tapping row 3 plays track 3; a negative index is skipped.
		int trackIndex = listOffset + position; // Radio Feature
		if(trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.sendEvent("Radio", "Play", "Radio48630");
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status starts a new expansion and
		// SAVED reloads with a 24-hour age; any other status does nothing.
		if(playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus loadStatus = Radio48630_PlaylistManager.getStatus(this);
			if(loadStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(loadStatus == PlaylistStatus.SAVED) {
				long maxAgeInMillis = 24 * 60 * 60 * 1000; 
				loadPlaylist(maxAgeInMillis);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept in a field and applied in onResume, once the list has content.
		savedListState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
        super.onResume();
        
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // scroll.
        if(savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        
        LifecycleTracker.onResume(this);
        
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set here and cleared again in onPause.
		retainingInstance = true;
		return(super.onRetainNonConfigurationInstance());
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        final ListView listView = getListView();
        // The list state is also kept in savedListState, which onResume applies.
        savedListState = listView.onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

		if(trackInfoItem != null) 
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is read only while the info dialog is shown; otherwise the
		// last stored value is saved.
		if(showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending); // Radio feature
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction); // Radio feature
		
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleTracker.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
        audioSource = PodcastPreferences.getPlayerType(this);
        // Binding starts only when neither connected nor already binding; player type 3 goes along
        // with the start action.
        if(!serviceConnected && !serviceBinding) {
        	serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound with an explicit intent; onStop unbinds it only when
        // cacheServiceBound is true.
        if(!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
    	// Each receiver is registered once per start; onStop unregisters and nulls it, so it is
    	// null again here after every stop.
    	if(audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio48630$AudioServiceReceiver(this);
	        if(audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, filter);
    	}
        
        if(ringtoneReceiver == null) { // Ringtone Feature
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio48630$SetRingtoneReceiver(this);
	        if(ringtoneReceiver != null)
	        	registerReceiver(ringtoneReceiver, filter);
    	}
        
        if(playlistReceiver == null) { // Radio Feature
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Radio48630$PlaylistManagerReceiver(this);
	        if(playlistReceiver != null)
	        	registerReceiver(playlistReceiver, filter);
    	}
        
        // The display is refreshed from the service right away; while the service is still unbound
        // this does nothing.
        updatePlaybackUi();
        
        Analytics.activityStart(this, "Radio");
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when the manager is not already saving or expanding, so two
		// writes of the file never overlap from here.
		if(playlistExpandable && 
				!Radio48630_PlaylistManager.isSavingOrExpanding(this)) { // Radio Feature
			savePlaylist();
		}
		
        // A running sync task is cancelled with interruption allowed and released.
        if(playlistLoadTask != null) {
        	playlistLoadTask.cancel(true);
			playlistLoadTask = null;
        }
		
		// Unbinding happens only when connected, and both binding flags are cleared so the next
		// onStart binds again.
		if(serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if(cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(ringtoneReceiver != null) { // Ringtone Feature
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistReceiver != null) { // Radio Feature
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Views are nulled so they are looked up again after a restart.
		trackTitleView = null;
		progressBar = null;
		
		// Hides any spinner and clears a pending spinner request.
		hideRefreshProgress(); // Radio feature
        
        LifecycleTracker.onStop(this);
        
        Analytics.activityStop(this);
    }

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
        // Scroll position and player state are saved on every pause; refreshList reads them back.
        savePosition(); // Radio Feature
        
        retainingInstance = false;
    }

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
    	super.onDestroy();

        AudioService service = audioService;
		// A running track-info task is cancelled and the background image's drawables are
		// released.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // listOffset is added only to check the position; each menu entry stores the raw row
	    // position as its item id, and onContextItemSelected adds listOffset again. An invalid
	    // position leaves only what super added.
	    int position = info.position + listOffset;
	    	    
	    if(playlist == null || !playlist.isValidIndex(position))
	        return;
	    
	    AudioItem item = playlist.getItem(position);
	    if(item != null) {
	        menu.setHeaderTitle(item.getTitle());
	        // Group ids map to actions: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
	        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    } else {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);
	    }
	    
	    // The ringtone entry is offered only on devices with a cellular radio.
	    if(ringtoneEnabled && hasCellularRadio()) { // Ringtone Feature
	    	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
	    
	    if(notificationEnabled) { // Ringtone Feature
	    	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	    }
	    
	    if(alarmEnabled) { // Ringtone Feature
	    	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    }
	    
	    if(shareEnabled) {
	    	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    }
	}

    /**
     * The framework creates each dialog once and reuses it; onPrepareDialog fills it each time it
     * is shown.
     */
    @SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
		switch(id) {
	    	case ABOUT_DIALOG_ID:
		    	dialog = DialogFactory.createDialog(this);
	    		break;
	    		
			case GETTING_TRACK_INFO_ID: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new RadioTaskCancelListenerV2(this));
				} break;
				
			case TRACK_INFO_DIALOG_ID: {
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
		    		.setTitle(R.string.track_info_dialog_title)
		    		.setView(trackInfoView)
		    		.setPositiveButton(android.R.string.ok, new RadioDialogOkListenerV2(this))
		    		.setOnCancelListener(new RadioDialogCancelListenerV2(this))
		    		.create();
			} break;
				    			
	    	default:
	    		dialog = super.onCreateDialog(id);
	    		break;
		}
		
		return dialog;
	}

	
	/**
	 * For the info dialog it fills the fields; for the progress dialog it starts the fetch task.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if(id == TRACK_INFO_DIALOG_ID) {
			// Fields are filled only while showingTrackInfo is set; each non-empty value shows its
			// heading, divider and text, and an empty one hides all three.
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
	                if(albumText != null) {
	                    albumText.setText(trackInfoAlbum);
	                    albumText.setVisibility(View.VISIBLE);
	                }
                } else {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE); 
                }
                        
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
			            // The scroll restore is posted so it runs after the dialog has been laid
			            // out.
			            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			            if(scrollView != null) {
			            	scrollView.post(new RadioScrollRunnableV2(this, scrollView));
			            }
                    }
                } else {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
				        
	        }
        } else if(id == GETTING_TRACK_INFO_ID) {
        	// Get the track information.
        	final AudioItem item = trackInfoItem;
			// Live streams are read by RemoteInfoTask, assets by AssetInfoTask on an opened file
			// descriptor and other items by StreamInfoTask on the URI; each is stored so onDestroy
			// can cancel it.
			if(item != null) {
				if(item.getSource().isLiveStream()) {
					trackInfoItem = item;
    	    		RadioStreamInfoListenerV2 listener = new RadioStreamInfoListenerV2(this, item);
			        RemoteInfoTask infoTask = new RemoteInfoTask(listener);
			        trackInfoTask = infoTask;
        	        infoTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
        			RadioMetadataResultHandlerV2 resultHandler = new RadioMetadataResultHandlerV2(this, item);
    	        	if(item.isAsset()) {
    			        AssetInfoTask infoTask = new AssetInfoTask(resultHandler);
    			        trackInfoTask = infoTask;
	        	        try {
	        	            String uri = item.getUri();
	        	            String folder = playlist != null ? playlist.getFolder() : null;
	        	            // A non-empty playlist folder is prefixed, so folder "audio" and URI
	        	            // "a.mp3" open "audio/a.mp3".
	        	            if(folder != null && !"".equals(folder))
	        	            	uri = folder + "/" + uri;
							AssetFileDescriptor afd = getAssets().openFd(uri);
		        	        infoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and a
							// fallback is posted.
							e.printStackTrace();
	    					trackInfoTask = null;
	    					trackInfoItem = null;
	    					if(handler != null)
	    						handler.post(new RadioTrackInfoFallbackV2(this, item));
						}
    	        	} else {
    			        StreamInfoTask infoTask = new StreamInfoTask(resultHandler);
    			        trackInfoTask = infoTask;
        	            String url = item.getUri();
    	            	infoTask.execute(new String[] { url });
    	        	}
				}
			} else {
				// With no item to inspect, an error toast is posted instead of starting a task.
				if(handler != null)
					handler.post(new RadioTrackInfoErrorToastV2(this));
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
        } else if(id == ABOUT_DIALOG_ID) {
        	DialogFactory.prepareDialog(dialog);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        boolean result;
        
        // The share action provider is set up only when shareAvailable; otherwise the share item
        // is removed.
        if(shareAvailable) {
            // Set up ShareActionProvider's default share intent
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) 
                		shareItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
		ActionBarHelper.addMenuItems(inflater, menu);
		
		// The refresh item is kept only when needRefreshAction; a spinner requested earlier is
		// shown now that the item exists.
		if(needRefreshAction) { // Radio feature
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		result = super.onCreateOptionsMenu(menu);
		
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		
		return result;
	}
	
	/**
	 * An item not handled here falls through to ActionBarHelper and then to super.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    boolean handled = false;

	    final int itemId = item.getItemId();
		
		if(itemId == R.id.refresh) {
			handled = true;
			// Scroll position is saved first so the rebuilt list comes back to it.
			savePosition();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48630");
	    	Analytics.sendTrackerEvent("Radio", "Refresh", null);
		} else if(itemId == R.id.shuffle_mode_on) {
			// The shuffle entries leave handled false, so they also pass on to ActionBarHelper and
			// super.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if(itemId == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if(itemId == R.id.repeat_mode_off) {
            // The repeat entries count as handled only when there is a playlist.
            if(playlist != null) {
            	setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if(itemId == R.id.repeat_mode_single) {
            if(playlist != null) {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if(itemId == R.id.repeat_mode_all) {
            if(playlist != null) {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
		} else if(itemId == R.id.share) {
            handled = true;
            final Intent intent = createShareIntent();
            startActivity(intent);
		} else if(itemId == R.id.stop) {
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
            handled = true;
		} else if(itemId == R.id.goto_current_track) {
			if(playlist != null) {
	        	final AudioService audioService = this.audioService;
			}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
		} else {
			handled = false;
		}
		
		if(!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		if(!handled) {
            handled = super.onOptionsItemSelected(item);
	    }
		
		return handled;			
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		// The item id is the row position set in onCreateContextMenu; -1 goes straight to super.
		int trackIndex = item.getItemId();
		if(trackIndex != -1) {
			trackIndex += listOffset; // Radio Feature
			switch(item.getGroupId()) {
				case 1: // Set as ringtone
					if(ringtoneEnabled) // Ringtone Feature
						setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // Set as notification
					if(notificationEnabled) // Ringtone Feature
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // Set as alarm
					if(alarmEnabled) // Ringtone Feature
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4: { // Share
					if(shareEnabled) {
						Intent sharingIntent = null;
						if(playlist != null) {
							AudioItem item2 = playlist.getItem(trackIndex);
							if(item2 != null) {
								String statusString = formatTrackLabel(item2);
					            if(statusString.length() == 0) {
					                statusString = getString(R.string.listening_to,
					                		ActionBarHelper.getTitle(this, themeColor));
					            }
			                    sharingIntent = new Intent(Intent.ACTION_SEND);
			                    sharingIntent.setType("text/plain");
			                    sharingIntent.putExtra(Intent.EXTRA_TEXT, statusString);
							} else {
					    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
				    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(sharingIntent != null) {
	                        startActivity(sharingIntent);
						}
					}
				} break;
				case 6: // Show Track Info
					if(playlist != null) {
						AudioItem item2 = playlist.getItem(trackIndex);
						if(item2 != null) {
				            item2.getSource().isLiveStream();
				            trackInfoItem = item2;
				            showDialog(GETTING_TRACK_INFO_ID);
						}
					}
					break;
	            case 11: // Download and play
	                if(playlist != null) {
	                    AudioItem item2 = playlist.getItem(trackIndex);
	                    // Only downloadable, non-live items are fetched; a bound cache service is
	                    // called directly, otherwise a DOWNLOAD intent is sent with AUTOPLAY true.
	                    if(item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
	                    	if(audioCacheService != null) {
	                    		String uri = item2.getUri();
	                    		audioCacheService.download(uri, false, true);
	                    	} else {
	                    		Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
		    					intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
		    					startService(intent);
	                    	}
	                        Analytics.sendEvent("Radio", "Play", "Radio48630");
	                    }
	                }
			        break;
	            case 12: // Download
	                if(playlist != null) {
	                    AudioItem item2 = playlist.getItem(trackIndex);
                    	// Same as download and play, but with AUTOPLAY false.
                    	if(item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
                    		String uri = item2.getUri();
	                        if(audioCacheService != null) {
	                            audioCacheService.download(uri, false, false);
	                        } else {
	                        	Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", uri);
		    					intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
		    					startService(intent);
	                        }
                    	}
	                }
	                break;
                case 13: // Stop download
                    if(playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if(item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case 14: // Play track
                    playTrack(trackIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48630");
                    break;
                case 15: // Play this
                    playTrack(trackIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48630");
                    break;
                case 16: // Pause
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds.
                    if(audioService != null && playlist != null
                    		&& playlist.isSameAs(audioService.getPlaylist())
                    		&& playlist.isCurrentIndex(trackIndex)) {
                		audioService.refreshPlaylist();
                		audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
                    }
                    break;
                case 17: // Stop
                    if(audioService != null && playlist != null
                    		&& playlist.isSameAs(audioService.getPlaylist())
                    		&& playlist.isCurrentIndex(trackIndex)) {
                		audioService.refreshPlaylist();
                		audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
                    }
                    break;
	            case 18: // Cancel
	                // For the current track the player's position and the cached progress are both
	                // reset to 0; for other rows only the cached progress is, and rows redraw only
	                // when something changed.
	                if(audioService != null && playlist != null) {
	                    boolean handled2;
	                    if(playlist.isSameAs(audioService.getPlaylist())
	                    		&& playlist.isCurrentIndex(trackIndex)) {
	                        audioService.refreshPlaylist();
	                        audioService.setAutoPlay(false);
	                        audioService.resetPosition();
	                        if(audioCacheService != null) {
	                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
	                        }
	                        handled2 = true;
	                    } else if(audioCacheService != null) {
	                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
	                        handled2 = true;
	                    } else {
	                        handled2 = false;
	                    }
	                    if(handled2) {
	                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                        if(adapter != null) {
	                            adapter.notifyDataSetChanged();
	                        }
	                    }
	                }
	                break;
	            case 19: // Delete
	            	if(playlist != null) {
	            		AudioItem item2 = playlist.getItem(trackIndex);
		            	if(item2 != null) {
		            		if(audioCacheService != null) {
			            		String uri = item2.getUri();
				            	audioCacheService.deleteItem(uri);	
		            		} else {	            
				            	Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
				                startService(intent);
		            		}
		                }
	                }
	                break;

			    default:
			    	// An unknown group goes to super without reaching handled = true below.
			    	return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
    private void savePosition() {
		// Stores the first visible row and its top offset; for example row 5 scrolled up 30 px
		// gives listIndex 5 and listTop -30, and setSelectionFromTop(5, -30) later restores it.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if(settings != null) {
			Editor editor = settings.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
    
	/**
	 * True only when the service is bound and its playlist is the same as this one; most UI
	 * updates rely on this.
	 */
	final boolean isPlayingPlaylist() {
    	// Locals hold one consistent pair of references for the check.
    	final AudioService audioService = this.audioService;
    	final Playlist playlist = this.playlist;
		return (audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist()));
	}
	
    /**
     * Example: title "T" with album "A" and year "Y" gives "T (A, Y)"; without a title the URI is
     * used, or an empty string.
     */
    private String formatTrackLabel(AudioItem item) {
    	String put = "";
    	if(item != null) {
    		String title = item.getTitle();
            // Format the track info as "Title (Album, Artist, Year) URI".
    		if(title != null && title.length() > 0) {
    			String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasAlbum || hasArtist || hasYear) {
	    			title += " (";
					if(hasAlbum) {
						title += album;
						if(hasArtist) 
		    				title += ", " + artist;
	    				if(hasYear)
		    				title += ", " + year;
					} else if(hasArtist) {
						title += artist;
	    				if(hasYear)
		    				title += ", " + year;
					} else if(hasYear) {
			    		title += year;
					}
    				title += ")";
				}
				
				// Items that share their URI also get it after the title.
				if(item.shouldShareUri()) {
					if(title.length() > 0)
						title += " ";
					title += item.getUri();
				}
    			
    		} else {
    			String uri = item.getUri();
    			if(uri != null && uri.length() > 0) {
    				title = item.getUri();
    			} else {
    				title = "";
    			}
    		}
    		put = title;
    	}
		// The result is always wrapped in the listening_to text, even when empty.
		return getString(R.string.listening_to, put);
    }
    
    /**
     * Prefers the service's now-playing text when it has a current track, even from another
     * playlist, then this playlist's current item, then the activity title.
     */
    private Intent createShareIntent() { // Radio Feature
        // Set up share intent.
    	String statusString = "";
		AudioService audioService = this.audioService;
    	if(audioService != null && audioService.hasCurrentTrack()) {
    		String trackTitle = audioService.getNowPlayingText();
	    	// The no-track placeholder is never shared as a title.
	    	if(trackTitle != null
	    			&& trackTitle.length() > 0
	    			&& !trackTitle.equals(getString(R.string.no_track))) {
                statusString = getString(R.string.listening_to, trackTitle);
	    	}
			AudioItem item = audioService.getCurrentItem();
	    	if(item != null && item.shouldShareUri()) {
				if(statusString.length() > 0)
					statusString += " ";
				statusString += item.getUri();
	    	}
    	} else if(playlist != null) {
    		if(playlist.getCurrentIndex() != -1) {
        		final AudioItem item = playlist.getCurrentItem();
    			statusString = formatTrackLabel(item);
    		}
    	}
        if(statusString.length() == 0) {
            statusString = getString(R.string.listening_to,
            		ActionBarHelper.getTitle(this, themeColor));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, statusString);
        return intent;
    }
    
	private void showRefreshProgress() { // Radio Feature
		// Before the menu exists the request is only remembered, for onCreateOptionsMenu to show.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress); 
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Always clears the pending request, even when no menu item exists yet.
	 */
	final void hideRefreshProgress() { // Radio Feature
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null); 
		}
		progressPending = false;
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService service = audioService;
	}
	
	final void expandPlaylist() { // Radio Feature
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Radio48630_PlaylistManager.class);
		
		// An empty playlist is handed to the manager through a static setter, together with the
		// resource ids and file name; the reply arrives as PLAYLIST_EXPANDED or ERROR.
		Playlist expandPlaylist = new PlaylistBuilder(this)
        .setName("Radio48630/radio_playlist_311032_315366_48630")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
		
		// If no playlist could be built, a toast is shown and the current list is shown again.
		if(expandPlaylist != null) {
			Radio48630_PlaylistManager.setPlaylist(expandPlaylist);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio48630_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio48630_track_titles);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio48630_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio48630_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
					"Radio48630_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode() { // Radio Feature
		// The playlist's mode, else the player's, else sequential.
		PlaylistMode playlistMode = null;
		// Uses the local playlist's mode, then the service's, then SEQUENTIAL.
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
	
	final void savePlaylist() { // Radio Feature
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.action.SAVE", null, this, Radio48630_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48630_playlist.json");
		// The manager takes the playlist through a static setter set just before the service
		// starts; it can be null.
		Radio48630_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
    
    private void setAsSound(final int trackIndex, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// and for ringtones a cellular radio.
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem item = null;
				if(playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if(item != null) {
					if(item.getSource().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)); 
						Toast.makeText(Radio48630.this, message, Toast.LENGTH_LONG).show();
					} else if(hasCellularRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(Radio48630.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(Radio48630.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Radio48630.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio48630.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws for a type other than the three RingtoneManager sound types.
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)); 
			Toast.makeText(Radio48630.this, message, Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Ids for the deprecated showDialog, onCreateDialog and onPrepareDialog calls.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_ID = 3;

	/**
	 * Restored in onCreate, saved in onSaveInstanceState and shown by onPrepareDialog when
	 * non-empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	/**
	 * Cancelled and cleared in onDestroy.
	 */
	TrackInfoTask2 trackInfoTask;
    int trackInfoScrollY;
	
}
