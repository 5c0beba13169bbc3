/*
 * Activity that shows a radio track list built from array resources, with play, pause and stop
 * controls that drive AudioService through started intents carrying a track index. In onCreate the
 * playlist is built directly from the resources, or, when the list is expandable,
 * Radio48628_PlaylistManager is asked to load a saved JSON copy or expand it; the results return
 * as broadcasts that the nested receiver classes apply. onStart binds AudioService and
 * AudioCacheService and registers the three receivers, and onStop saves the expandable playlist,
 * unbinds and unregisters. The service fields and receivers are therefore valid only between those
 * two calls. The activity keeps its own Playlist and aligns it with the service's through isSameAs
 * checks. Static package-visible helpers expose private state to the receivers and helper tasks.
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

public class Radio48628 extends SherlockListActivity implements View.OnClickListener {
	private static boolean initialized = true;
	/**
	 * Shared by all instances; onCreate asks it for the "list" style passed to the action bar
	 * setup.
	 */
	private static ThemeHelper listStyler = new ThemeHelper();
	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it once from ActionBarHelper, and
	 * later code passes it to the action bar and title lookups.
	 */
	private int themeId = -1;
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so rapid shuffle or repeat taps replace the visible text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Track info fields shown by dialog 2; title through description are saved in
	 * onSaveInstanceState and read back in onCreate.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoUrl;
	String trackInfoImage;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheUpdateTask infoTask;
	private View trackInfoView;
	/**
	 * Persisted across recreation. When it is true, or a fetch was under way, onCreate loads the
	 * saved playlist with maximum age 0 instead of one day.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Binding flag for AudioCacheService: onStart binds only while it is false, and onStop unbinds
	 * and clears it.
	 */
	boolean serviceBound;
	
	/**
	 * Null until the cache connection supplies it; the download and delete menu actions then fall
	 * back to starting AudioCacheService with intents.
	 */
	AudioCacheService cacheService;
	boolean isBound = false;
	/**
	 * Set before bindService so that a second onStart before the connection reports in does not
	 * bind again; onStop clears it together with isBound.
	 */
	private boolean bindRequested = false;
	/**
	 * Context menu gates: an entry is added in onCreateContextMenu and acted on in
	 * onContextItemSelected only when its flag is true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share item keeps its action provider or is
	 * removed.
	 */
	private boolean shareActionVisible = false;
	boolean blinkVisible = false;
	/**
	 * Main-thread handler that onPrepareDialog uses to post error tasks instead of running them
	 * inline.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * Item whose details dialog 3 is fetching; it is saved as a parcelable, so a recreated
	 * activity still knows a fetch was under way.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Info task started in onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask2 infoLoadTask;
	/**
	 * True when the track list goes through Radio48628_PlaylistManager; onStop then saves the
	 * playlist, and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Null before the service connection delivers it and after onDestroy.
	 */
	AudioService audioService;
	/**
	 * The screen's own playlist. The playlist receiver replaces it with the manager's copy after
	 * each load or expansion, and it can differ from the playlist the service is playing.
	 */
	Playlist playlist;
	/**
	 * Scroll state taken from the restore bundle and applied once in onResume, then cleared so
	 * later resumes keep the current scroll.
	 */
	private Parcelable listState;
	PlaylistLoader infoLoader;
	/**
	 * When set, the next refreshList that finds both a playlist and the service may start track 0,
	 * then clears the flag.
	 */
	boolean pendingSync;
	
	/**
	 * Refresh menu item, kept only while needRefreshAction is true; showProgress and hideProgress
	 * swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can show
	 * it; it is also saved across recreation.
	 */
	private boolean progressRunning;
	private boolean needRefreshAction;
	/**
	 * Added to list positions to turn them into playlist indices in click and context menu
	 * handling.
	 */
	private int listOffset;
	
	private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the receivers can move it; onStop clears it, and resetSeekBar looks it up
     * again.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; saved in instance
     * state and compared with the no_track string by the receiver.
     */
    String statusText;    
    
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it, and
     * onStop unregisters and clears it.
     */
    private Radio48628$AudioServiceReceiver audioReceiver;
    private Radio48628$SetRingtoneReceiver ringtoneReceiver;
    private Radio48628$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Timer started by showTimeCurrent and stopped by pauseProgress; it runs VisibilityToggleTask2
	 * against this activity.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new VisibilityToggleTask2(this));
    
    private ServiceConnection serviceConnection = new AudioServiceConnection7(this);
    
    private ServiceConnection secondServiceConnection = new CacheServiceConnection12(this);

    /**
     * Posted on the time view one second after updateNowPlaying finds the service playing.
     */
    Runnable timeUpdater = new ProgressUpdateTask4(this);

    // Accessors used by the broadcast receivers and helper classes.
    static String formatTime(int position) {
    	return TimeFormatter.format(position);
    }
    
    /**
     * Builds share text for one item, wrapped in the listening_to string. With a title, the parts
     * that are present follow in parentheses in the order track title, album, artist, then the URI
     * if the item allows sharing it. Example: title "Morning Show", track title "Song", no album
     * and artist "Band" give "Morning Show (Song, Band)". Without a title the URI alone is used,
     * with no parentheses, and a null item gives an empty description.
     */
    private String describeTrack(AudioItem item) {
    	String trackDescription = "";
    	if (item != null) {
    		trackDescription = item.getTitle();
    		if (trackDescription == null || trackDescription.length() <= 0) {
    			String trackUri = item.getUri();
    			if (trackUri != null && trackUri.length() > 0) {
    				trackDescription = item.getUri();
    			} else {
    				trackDescription = "";
    			}
    		} else {
    			String trackTitle = item.getTrackTitle();
    			String album = item.getAlbum();
    			String artist = item.getArtist();
    			boolean titleSet = trackTitle != null && trackTitle.length() > 0;
    			boolean albumSet = album != null && album.length() > 0;
    			boolean artistSet = artist != null && artist.length() > 0;
    			if (titleSet || albumSet || artistSet) {
    				trackDescription = trackDescription + " (";
    				if (titleSet) {
    					trackDescription = trackDescription + trackTitle;
    					if (albumSet) {
    						trackDescription = trackDescription + ", " + album;
    					}
    					if (artistSet) {
    						trackDescription = trackDescription + ", " + artist;
    					}
    				} else if (albumSet) {
    					trackDescription = trackDescription + album;
    					if (artistSet) {
    						trackDescription = trackDescription + ", " + artist;
    					}
    				} else if (artistSet) {
    					trackDescription = trackDescription + artist;
    				}
    				trackDescription = trackDescription + ")";
    			}
    			if (item.shouldShareUri()) {
    				// The space only separates the URI from text already present.
    				if (trackDescription.length() > 0) {
    					trackDescription = trackDescription + " ";
    				}
    				trackDescription = trackDescription + item.getUri();
    			}
    		}
    	}
    	return getString(R.string.listening_to, trackDescription);
    }
    
	/**
	 * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and
	 * telephony for the ringtone type. The first failure shows a long toast instead. Otherwise
	 * SetRingtoneService receives the item, the playlist folder and the type, and its result comes
	 * back as a broadcast to the ringtone receiver.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
            	AudioItem item = null;
            	if (playlist.isValidIndex(position)) {
            		item = playlist.getItem(position);
            	}
    
            	if (item != null) {
            		if (item.getSource().isLiveStream()) {
            			// getTypeLabel throws IllegalArgumentException for any type other than
            			// ringtone, notification or alarm, so only those three may be passed.
            			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
            		} else {
            			if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            			} else {
            				Intent intent = new Intent(this, SetRingtoneService.class);
            				intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
            				intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            				intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
            				startService(intent);
            			}
            		}
            	} else {
                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }		
	}
	
	/**
	 * Asks the playlist manager to load Radio48628_playlist.json, passing the maximum age the
	 * caller accepts; callers use 0 or 86400000 ms (24 hours). The reply reaches the playlist
	 * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.LOAD", null, this, Radio48628_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48628_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);		
	}
	
	/**
	 * Shows the playlist in the list: the first call creates the adapter, and later calls swap its
	 * playlist. Nothing happens when list is null, but the scroll restore and the sync below act
	 * on getListView(), not on list.
	 */
	private void refreshList(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48628));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
					// Values written by saveListPosition; with none saved, the list opens at the
					// top (index 0, offset 0).
					int listIndex = prefs.getInt("listIndex", 0);
					int listTop = prefs.getInt("listTop", 0);
					ListView listView = getListView();
					listView.setSelectionFromTop(listIndex, listTop);
			}
			// Pending sync: an idle service starts track 0, and a paused service starts track 0
			// only when paused on a different playlist; any other state is left alone. The flag is
			// cleared only once the playlist and the service both exist, so an early call leaves
			// it for a later one.
			if(pendingSync) {
				if(playlist != null && audioService != null) {
				Playlist audioPlaylist = null;
				boolean isSync = false;
				audioPlaylist = audioService.getPlaylist();
				isSync = playlist.isSameAs(audioPlaylist);
				if(audioService.isIdle()){
					playTrack(0);
				}else if(audioService.isPaused()){
					if(!isSync) {
						playTrack(0);
					}
				}
				pendingSync = false;
			 }
		   }
		}
	}

	static void showPlaylist(Radio48628 radio, ListView list) {
		radio.refreshList(list);
	}
	
	/**
	 * Applies the mode to the screen's playlist and to the service's playlist, which may be the
	 * same object, then stores its name under PLAYLIST_MODE with a synchronous commit. A null or
	 * empty message, as the options menu passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		} 
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode for the repeat mode, stored under REPEAT_MODE. The playlist
	 * receiver resets the playlist to RepeatMode.OFF after each load or expansion.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Creates the shared toast on first use; later calls only change its text and show it again.
	 */
	private void showToast(String message) {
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
	 * Pause is shown only when requested and the service is playing this screen's playlist, and
	 * when both buttons exist exactly one is visible. Example: showPause true while the service
	 * plays another playlist leaves play visible and pause gone. The buttons are looked up lazily,
	 * and a missing button is skipped.
	 */
	private void updatePlayButtons(boolean showPause) {
		boolean playVisible = showPause;
		showPause = playVisible && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

	static boolean seekEnabled() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * service's path for it exists; while unbound it reports false whatever is on disk.
	 */
	static boolean isCached(Radio48628 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0 && new File(radio.cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Requires a list adapter, since the item comes from getListAdapter(). Sets the current index
	 * on the screen's playlist, hands that playlist to the service with auto-play off, and starts
	 * the service's play action with TRACK_INDEX. If the service is not yet bound, it binds with
	 * the same intent; otherwise now-playing is refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.refreshPlaylist();
        	audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
    		startService(intent);
    		// Clearing the cached title view makes updateNowPlaying call setTrackTitle again,
    		// because it writes the title only while this reference is null.
    		trackTitleView = null;
    		if (!isBound) {
    			bindRequested = true;
    			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			updateNowPlaying();
    		}
        }
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping its place. If the service's
	 * playlist does not match radio.playlist (callers set that to the new playlist first), it goes
	 * on only when the service's playlist isSameAs the new one; otherwise it returns and the
	 * service keeps its own. The index comes from the service's playlist if that still points at
	 * the current item, else from a lookup by item, then by URI. Example: index 4 no longer
	 * current, URI found at 2, gives index 2; -1 leaves the index unchanged.
	 */
	static void attachPlaylist(Radio48628 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			Playlist existingPlaylist = radio.audioService.getPlaylist();
			if (existingPlaylist != null) {
				Playlist.checkState();
				if (!existingPlaylist.matches(radio.playlist)) {
					if (!existingPlaylist.isSameAs(playlist)) {
						return;
					}
					int currentTrackIndex = existingPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.isSame(existingPlaylist.getItem(currentTrackIndex), radio.audioService.getCurrentItem())) {
						AudioItem selectedItem = radio.audioService.getCurrentItem();
						if (selectedItem != null) {
							currentTrackIndex = playlist.indexOf(selectedItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = playlist.indexOfUri(selectedItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentTrackIndex)) {
						playlist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copies the service's player state onto the new playlist.
				playlist.setPlayerState(radio.audioService.getState());
			}
			// Also reached when the service had no playlist, which then simply receives the new
			// one.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refreshPlaylist();
		}
	}

	static void togglePlayButtons(Radio48628 radio, boolean playing) {
		radio.updatePlayButtons(playing);
	}
	
	/**
	 * Looks up time_current on first use; if the layout lacks it, nothing is shown.
	 */
	void setElapsedTime(String elapsedTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(elapsedTime);
		}
	}

	static boolean timeDisplayEnabled() {
		return true;
	}
	
	/**
	 * Maps the three RingtoneManager types to display labels and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return label;
	}
	
	/**
	 * statusText is updated even when the title view cannot be found, so saved state and the
	 * receiver's no_track comparisons still see the latest text.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static boolean nowPlayingEnabled() {
		return true;
	}

	static AudioItem clearGettingTrackInfo(Radio48628 radio) {
		radio.gettingTrackInfo = null;
		return null;
	}

	static boolean cacheEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Radio48628 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Repeat mode that the playlist receiver applies to each loaded or expanded playlist.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask2 clearInfoLoadTask(Radio48628 radio) {
		radio.infoLoadTask = null;
		return null;
	}
    
    /**
     * Builds an empty named playlist and publishes it as the manager's current playlist. It then
     * sends EXPAND with the track file, title, description and type array IDs, the JSON filename
     * and SAVE_AFTER_EXPANDING, and shows the refresh spinner. The result arrives as
     * PLAYLIST_EXPANDED, which swaps the playlist into the screen. If the builder returns null, a
     * toast is shown and the current playlist is redrawn.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48628_PlaylistManager.class);
		// This local shadows the field; the field changes only when the expanded broadcast
		// arrives.
		Playlist playlist = new PlaylistBuilder(this).setName("Radio48628/radio_playlist_311032_315366_48628").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio48628_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48628_track_files);
	        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48628_track_titles);
	        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48628_track_descriptions);
	        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48628_track_types);
	        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48628_playlist.json");
	        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
    
    /**
     * Prefers the screen's playlist, then the service's, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
    
    /**
     * Saves the first visible row and its top pixel offset (0 for an empty list) for refreshList,
     * plus the playlist's player state name and current index when a playlist exists.
     */
    private void saveListPosition() {
		int itemPosition = getListView().getFirstVisiblePosition();
		View topChild = getListView().getChildAt(0);
		int topPosition = topChild == null ? 0 : topChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", itemPosition);
				edit.putInt("listTop", topPosition);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					edit.putInt("currentTrack", currentTrack);
				}
				edit.commit();
			}
		}
	}

	static void showStatusText(Radio48628 radio, String text) {
		radio.setTrackTitle(text);
	}

	static void showElapsedTime(Radio48628 radio, String text) {
		radio.setElapsedTime(text);
	}
    
    /**
     * False while the service is unbound or this screen has no playlist; otherwise it compares
     * with the service's playlist through isSameAs rather than by identity.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService != null) {
        	Playlist audioPlaylist = audioService.getPlaylist();
        	return playlist != null && playlist.isSameAs(audioPlaylist);
        }
        return false;
    }
    
    /**
     * Starts the progress timer and shows the time view only once the view has been looked up;
     * before that the call does nothing.
     */
    static void showTimeCurrent(Radio48628 radio) {
		if (radio.progressHelper != null) {
			if (radio.timeCurrent != null) {
				radio.progressHelper.start();
				radio.timeCurrent.setVisibility(View.VISIBLE);
			}
		}
	}
	
    /**
     * A device without a TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports
     * none, and that blocks setting a ringtone.
     */
    private boolean hasTelephony() {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Picks the share text in order: the service's now-playing text (skipped when it equals
	 * no_track) plus the current item's URI when shareable, else a description of the screen's
	 * current item, else listening_to with the app title. It returns an ACTION_SEND text/plain
	 * intent in every case.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		StringBuilder builder = new StringBuilder();
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackText = null;
			trackText = audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {
				builder.append(getString(R.string.listening_to, trackText));
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (builder.length() > 0) {
					builder.append(" ");
				}
				builder.append(item.getUri());
			}
		} else if (playlist != null) {
			int trackIndex = playlist.getCurrentIndex();
			if (trackIndex != -1) {
				String trackText = describeTrack(playlist.getCurrentItem());
				builder.append(trackText);
			}
		}
    	if (builder.length() == 0) {
    		builder.append(getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)));
    	}
    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());
    	return shareIntent;
	}
	
	/**
	 * With the refresh item present, the spinner is shown and the pending flag cleared; without
	 * it, the request is only remembered for onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

    /**
     * Static so the receiver can reset the position on stop; it finds the seek bar again if onStop
     * cleared it and sets the time text to "0:00".
     */
    static void resetSeekBar(Radio48628 radio) {
        if (radio.seekBar == null) {
        	radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
        	radio.seekBar.setProgress(0);
        }
        radio.setElapsedTime("0:00");
    }

	/**
	 * Removes the spinner and clears any pending request.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressRunning = false;
	}
	
	/**
	 * Acts only when the service is bound and playing this screen's playlist. Elapsed time comes
	 * from the service position, with -1 shown as "0:00". While playing, timeUpdater is posted one
	 * second later, and the buttons follow isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
		    	if (audioService.hasCurrentTrack()) {
		    		if (trackTitleView == null) {
		    			setTrackTitle(audioService.getNowPlayingText());
		    		}
		    		int seekPosition = audioService.getPosition();
		    		if (seekPosition != -1) {
		    			setElapsedTime(TimeFormatter.format(seekPosition));
		    		} else {
		    			setElapsedTime("0:00");
		    		}
		    		if (audioService.isPlaying()) {
		    			if (timeCurrent != null) {
		    				 timeCurrent.postDelayed(timeUpdater, 1000);
		    			}
		    		}
		    	} else {
		    		setElapsedTime("0:00");
		    	}
		    	boolean isPlaying = audioService.isPlaying();
		    	updatePlayButtons(isPlaying);
			}
	    }
	}
	
	/**
	 * The manager saves whatever its current playlist is, so this screen's playlist is published
	 * before the SAVE intent starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.action.SAVE", null, this, Radio48628_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48628_playlist.json");
        Radio48628_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}
	
	/**
	 * Stops the progress timer so elapsed time stops advancing while paused.
	 */
	static void pauseProgress(Radio48628 radio) {
		if (radio.progressHelper != null) {
			radio.progressHelper.stop();
		}
	}

	static void playFirstTrack(Radio48628 radio) {
		radio.playTrack(0);
	}

	static boolean clearPendingSync(Radio48628 radio) {
		radio.pendingSync = false;
		return false;
	}

	static PlaylistLoader clearInfoLoader(Radio48628 radio) {
		radio.infoLoader = null;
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
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService  != null) {
            		// The screen's playlist is handed over on every play, so play starts this
            		// screen's tracks at its current index (0 without a playlist), with the same
            		// PLAYER_TYPE value 3 that onStart binds with.
            		audioService.setPlaylist(playlist);
	            	audioService.refreshPlaylist();
	            	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            	int expectedIndex = playlist != null ? playlist.getCurrentIndex() : 0;
	        		intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", expectedIndex);
	        		intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
	        		startService(intent);
	            	Analytics.sendEvent("Radio", "Play", "Radio48628");
	            }
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else  if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else  if (id == R.id.prev) {
				// If the service is on this playlist, the service changes track; otherwise only
				// the screen's selection moves and the list redraws, without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else  if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else  if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle lands on
				// one of the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else  if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first tap selects ONE_TRACK.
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
	 * Item ids carry the list position set in onCreateContextMenu; adding listOffset gives the
	 * playlist index, and the group id picks the action. Id -1 and unknown groups go to the
	 * superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {				
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
	
				case 2:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
	
				case 3:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case 4:
					// Shares the chosen item rather than the playing one; an empty description
					// falls back to listening_to with the app title.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
			            	AudioItem audioItem = playlist.getItem(index);
			            	if (audioItem != null) {
			            		String trackText = describeTrack(audioItem);
			            		if (trackText.length() == 0) {
			            			String appName = ActionBarHelper.getTitle(this, this.themeId);
			            			trackText = getString(R.string.listening_to, appName);
			            		}
				            	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				            	shareIntent.setType("text/plain");
				            	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);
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
					
				case 6:
					if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(index);
		            	if (audioItem != null) {
		            		audioItem.getSource().isLiveStream();
		            		// Stores the item and opens dialog 3; onPrepareDialog for that id
		            		// starts the matching info task.
		            		gettingTrackInfo = audioItem;
		            		showDialog(3);
		            	}
		            }
					break;
					
				case 11:
					if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(index);
		            	// Downloads only downloadable items that are not live streams, through the
		            	// bound cache service when present, otherwise by starting
		            	// AudioCacheService with the DOWNLOAD action.
		            	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
		            		if (cacheService != null) {
		            			cacheService.download(audioItem.getUri(), false, true);
		            		} else {
		            			Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            			intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
		            			intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
		            			startService(intent);
		            		}
		            		Analytics.sendEvent("Radio", "Play", "Radio48628");
		            	}
		            }
					break;
					
				case 12:
					if (playlist != null) {
			            AudioItem audioItem = playlist.getItem(index);
		            	// Same as group 11 but with false as the last download argument and
		            	// AUTOPLAY extra, and no analytics event.
		            	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
		            		if (cacheService != null) {
		            			cacheService.download(audioItem.getUri(), false, false);
		            		} else {
		            			Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            			intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
		            			intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
		            			startService(intent);
		            		}
		            	}
		            }
					break;
					
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
		            	AudioItem audioItem = playlist.getItem(index);
		            	if (audioItem != null) {
		            		cacheService.cancelDownload(audioItem.getUri());
		            	}
		            }
					break;
					
				case 14:
					playTrack(index);
					Analytics.sendEvent("Radio", "Play", "Radio48628");
					break;

				case 15:
					playTrack(index);
					Analytics.sendEvent("Radio", "Play", "Radio48628");
					break;
					
				case 16:
					if (audioService != null) {
						if (playlist != null) {
			            	// Pause here and stop in group 17 act only when the item is the
			            	// current one in the playlist the service is playing; other items are
			            	// ignored.
			            	boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
			            	if (isPlaying) {
			            		audioService.refreshPlaylist();
			            		audioService.setAutoPlay(false);
			    		    	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    		    	startService(intent);			            		
			            	}
			            }
					}
					break;
					
				case 17:
					if (audioService != null) {
						if (playlist != null) {
			            	boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
			            	if (isPlaying) {
			            		audioService.refreshPlaylist();
			            		audioService.setAutoPlay(false);
			    		    	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    		    	startService(intent);			            		
			            	}
			            }
					}
					break;
					
				case 18:
					if (audioService != null) {
						boolean changed = false;
						if (playlist != null) {
			            	// For the item now playing in this playlist, it resets the service
			            	// position and, with a bound cache, the stored progress. For other
			            	// items only the cache progress is reset, which needs the cache
			            	// service. The list is redrawn only when something changed.
			            	boolean isPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
			            	if (isPlaying) {
			            		audioService.refreshPlaylist();
			            		audioService.setAutoPlay(false);
			            		audioService.resetPosition();
			            		changed = true;
			            		if (cacheService != null) {
			            			cacheService.setProgress(playlist.getUri(index), 0);
			            		}
			            	} else if (cacheService != null) {
		            			cacheService.setProgress(playlist.getUri(index), 0);
		            			changed = true;
		            		}
			            }
						if (changed) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				case 19:
					if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(index);
		            	if (audioItem != null) {
		            		if (cacheService != null) {
		            			cacheService.deleteItem(audioItem.getUri());
		            		} else {
		            			Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        				intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
		        				startService(intent);
		            		}
		            	}
		            }
					break;
					
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;	
	}

	/**
	 * Sets up the layout, controls, theme and background, restores saved fields, then chooses how
	 * the playlist is obtained.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
        	musicControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated layout's own root id in place.
            musicControls.setInflatedId(ViewStub.NO_ID);
            
        	View musicControlsView = musicControls.inflate();
        	if (musicControlsView == null) {
        		musicControls.setVisibility(View.GONE);
        	} else {
        		TextView nowPlayingView = (TextView)musicControlsView.findViewById(R.id.track_title);
        		if (nowPlayingView != null) {
        			// An unparsable color throws IllegalArgumentException, which is caught so the
        			// view keeps its layout color.
        			try {
        				int textColor = ColorParser.parseColor("#bebebe");
	        			nowPlayingView.setTextColor(textColor);
        			} catch(IllegalArgumentException error) {
	        		}
        		}
        	}
        }
        if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}        
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}  
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        Analytics.initTracking(this);
        if (themeId == -1)  {
        	themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, listStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48628_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean isGettingTrackInfo = false;
		if(savedInstanceState != null){
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or an open info dialog both count as getting track info, which
			// later makes onCreate call loadPlaylist(0).
			isGettingTrackInfo = gettingTrackInfo != null || showingTrackInfo;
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
            
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}
		
		pendingSync = false;
		
        // If the manager is not already loading, an expandable list is loaded from the saved JSON
        // and the refresh action is enabled; otherwise the playlist is built from the resource
        // arrays and shown. While a load is already running, the pending broadcast supplies the
        // playlist, and only the expandable flag and spinner are set up here.
        if (!Radio48628_PlaylistManager.isLoading(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio48628_track_types, R.array.Radio48628_track_files);
            if (playlistExpandable) {
            	needRefreshAction = true;
            	if (showingTrackInfo || isGettingTrackInfo) {
            		loadPlaylist(0);
            	} else {
            		// 86400000 ms is 24 hours.
            		loadPlaylist(86400000L);
            	}
            } else {
            	playlist = new PlaylistBuilder(this).setName("Radio48628/radio_playlist_311032_315366_48628").setTracks(this, R.array.Radio48628_track_files, R.array.Radio48628_track_titles, R.array.Radio48628_track_descriptions, R.array.Radio48628_track_types)
            		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
            	refreshList(listView);
            }
        } else {
        	// After recreation these values come from the saved state, so they are computed only
        	// on a fresh start.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio48628_track_types, R.array.Radio48628_track_files);
        		needRefreshAction = playlistExpandable;
        	}
			if (Radio48628_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
        }
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);
                
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        if (disp != null) {
            rotation = disp.getRotation();
        }
	}

	/**
	 * Adds entries only for a valid playlist index. Menu item ids carry info.position, and
	 * onContextItemSelected adds listOffset back; the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	if (this.ringtoneEnabled && hasTelephony()) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	if (this.notificationEnabled) {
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

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track info dialog whose view is kept for
	 * onPrepareDialog, and 3 is the indeterminate progress shown while info loads.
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
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
					.setOnCancelListener(new DialogCancelListener4(this))
					.create();
				break;
	    
		    case 3:
		    	ProgressDialog progressDialog = new ProgressDialog(this);
		    	dialog = progressDialog;
		    	progressDialog.setMessage(getString(R.string.getting_track_info));
		    	progressDialog.setIndeterminate(true);
		    	progressDialog.setOnCancelListener(new TrackInfoCancelListener4(this));
		    	break;

			default:
				dialog = super.onCreateDialog(id);
				break;
    	}
		return dialog;
	}
	
	/**
	 * Keeps the share item only when shareActionVisible and the refresh item only when
	 * needRefreshAction; a progress request made before the menu existed is replayed once the
	 * refresh item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionVisible) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.a("share_history.xml");
				Intent historyIntent = createShareIntent();
				provider.a(historyIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops the service reference and the background drawables;
	 * unbinding and receivers are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
    	AudioService audioService = this.audioService;
		
    	if (infoLoadTask != null) {
        	infoLoadTask.cancel(true);
        	infoLoadTask = null;
        }
        gettingTrackInfo = null;
        
    	this.audioService = null;
        if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}	
	}

	/**
	 * Negative indices are ignored; others start playback and log an analytics event before the
	 * superclass handler runs.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		
		if (index >= 0) {
			playTrack(index);
			Analytics.sendEvent("Radio", "Play", "Radio48628");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items left with result false (the shuffle items, repeat items without a playlist, unknown
	 * ids) go to ActionBarHelper.handleMenuItem and then to the superclass. The return is true
	 * whenever this code or the helper handled the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;

			case R.id.refresh:
				// Saving first lets refreshList restore the scroll position once the expanded
				// playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio48628");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
				result = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		if (!result && !ActionBarHelper.handleMenuItem(this, item)) {
			result = super.onOptionsItemSelected(item);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saves the scroll position on every pause so refreshList can restore it.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Fills dialog 2 from the stored track info fields, hiding the heading, divider and text of
	 * each empty field. For dialog 3 it starts the fetch for gettingTrackInfo: live streams use
	 * RemoteInfoTask, assets AssetInfoTask on an opened file descriptor, and other items
	 * StreamInfoTask. Dialog 0 is prepared by DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title shows the track_has_no_title text instead of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)  {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)  {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)  {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)  {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)  {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text has been laid out.
							scrollView.post(new ScrollToBottomTask2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null) {
        		if (audioItem.getSource().isLiveStream()) {
            		gettingTrackInfo = audioItem;
            		AltTrackInfoCallback infoCallback = new AltTrackInfoCallback(this, audioItem);
            		RemoteInfoTask remoteInfoTask = new RemoteInfoTask(infoCallback);
            		infoLoadTask = remoteInfoTask;
            		remoteInfoTask.execute(new String[]{audioItem.getUri()});
            	} else {
            		gettingTrackInfo = audioItem;
            		TrackInfoCallback7 infoCallback = new TrackInfoCallback7(this, audioItem);
            		if (audioItem.isAsset()) {
            			AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallback);
            			infoLoadTask = assetInfoTask;
            			try {
            				// The asset path is prefixed with the playlist folder when one is set:
            				// folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null or empty
            				// folder keeps the URI as is.
            				String rel = audioItem.getUri();
            				String folder = playlist != null ? playlist.getFolder() : null;
                			if (folder != null && !"".equals(folder)) {
                				rel = folder + "/" + rel;
                			}
            				AssetFileDescriptor assetFileDescriptor = getAssets().openFd(rel);
							assetInfoTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
						} catch (IOException e) {
							// When the asset cannot be opened, both fetch fields are cleared and
							// the error task is posted to the handler.
							e.printStackTrace();
							infoLoadTask = null;
                        	gettingTrackInfo = null;
                        	if (handler != null) {
        						handler.post(new TrackInfoErrorTask2(this, audioItem));
        					}
						}
            		} else {
            			StreamInfoTask streamInfoTask = new StreamInfoTask(infoCallback);
                		infoLoadTask = streamInfoTask;
                		streamInfoTask.execute(new String[]{audioItem.getUri()});
            		}
            	}
        	} else {
        		// Without an item there is nothing to fetch, so an error task is posted and an
        		// analytics event is sent.
        		if (handler != null) {
					handler.post(new UnableToGetInfoTask(this));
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
	
	/**
	 * Only for manager-backed playlists: an EXPANDED status runs expandPlaylist again, and a SAVED
	 * status reloads the JSON with a 24-hour maximum age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
        if (playlistExpandable) {
        	LifecycleTracker.onRestart();
        	PlaylistStatus playlistStatus = Radio48628_PlaylistManager.getStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (playlistStatus == PlaylistStatus.SAVED) {
        		loadPlaylist(86400000L);
        	}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept for onResume, where the list view applies it.
		listState = state.getParcelable("listState");		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys match those read in onCreate and onRestoreInstanceState; the info dialog's scroll
	 * offset is read from its scroll view only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Saved only when set; onCreate then reads null for the missing key.
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService with its START action and PLAYER_TYPE 3 unless a bind is done or already
	 * requested. It also binds AudioCacheService and registers each of the three receivers once.
	 * It then refreshes now-playing, which does nothing until the service is connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getPlayerType(this);
		
		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceBound) {
			bindService(new Intent(this, AudioCacheService.class), secondServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio48628$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver (audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48628$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio48628$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		updateNowPlaying();
		Analytics.activityStart(this, "Radio");
	}

	/**
	 * Mirrors onStart: saves an expandable playlist unless a save is running, cancels the cache
	 * update task, unbinds both services, unregisters the receivers, and forgets cached views so
	 * they are looked up again on next use.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager is already saving, so two saves of the same file do not
		// overlap.
		if (playlistExpandable && !Radio48628_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (infoTask != null) {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        if (isBound) {
        	unbindService(serviceConnection);
        	isBound = false;
        	bindRequested = false;
        }
        if (serviceBound) {
        	unbindService(secondServiceConnection);
        	serviceBound = false;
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
        // With trackTitleView null, the next updateNowPlaying rewrites the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        
        LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
