/*
 * List activity for one radio playlist: it builds or loads the playlist, shows it in a list, and
 * drives playback through the AudioService held in audioService, using start-service intents for
 * play, pause, stop, previous and next. Loading, expanding and saving run in
 * Radio48653_PlaylistManager, which hands playlists over through its static current playlist and
 * reports back through broadcasts to the PlaylistManagerReceiver. Player state comes back through
 * AudioServiceReceiver broadcasts. onStart binds the audio and cache services and registers three
 * receivers, and onStop saves, unbinds and unregisters them. Track-info dialogs start background
 * tasks, and the dialog fields survive recreation through the instance-state Bundle.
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

public class Radio48653 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Preference keys in the SETTINGS file, where setPlaylistMode and setRepeatMode store the
	 * chosen enum names.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String SETTINGS = "com.mivorio.dev315366.app311032.AudioActivity";
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog, and onPrepareDialog
	 * refills it each time it is shown.
	 */
	private static final int DIALOG_COPYRIGHT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Keys for the instance-state Bundle, written in onSaveInstanceState and read back in
	 * onCreate, except KEY_LIST_STATE, which onRestoreInstanceState reads. KEY_GETTING_TRACK_INFO
	 * holds the trackInfoItem parcelable.
	 */
	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_PROGRESS_RUNNING = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	/**
	 * Context-menu group ids. onContextItemSelected dispatches on the group id, while the item id
	 * carries the list position of the row.
	 */
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_CLEAR_PROGRESS = 18;
	private static final int MENU_CONTEXT_ALARM = 3;
	private static final int MENU_CONTEXT_NOTIFICATION = 2;
	private static final int MENU_CONTEXT_RINGTONE = 1;
	private static final int MENU_CONTEXT_SHARE = 4;
	private static final int MENU_CONTEXT_TRACK_INFO = 6;
	private static final int MENU_DELETE = 19;
	private static final int MENU_DOWNLOAD = 11;
	private static final int MENU_DOWNLOAD_NO_AUTOPLAY = 12;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_FROM_BEGINNING = 15;
	private static final int MENU_STOP = 17;

	private static boolean showPlaylistHint = true;
	/**
	 * Static, so all instances share it; it supplies the action bar style in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private Radio48653$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	Radio48653CacheSyncTask loadTask;
	private View trackInfoView;
	/**
	 * Track-info dialog contents. onPrepareDialog shows a section only when its string is
	 * non-empty, and all of these values survive recreation through the instance-state Bundle.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. onPrepareDialog for DIALOG_GETTING_TRACK_INFO starts a
	 * task for it, and it is saved under KEY_GETTING_TRACK_INFO.
	 */
	AudioItem trackInfoItem;
	/**
	 * Current info task; onDestroy cancels it with interruption.
	 */
	TrackInfoTask2 trackInfoTask;
	private boolean playlistExpandable;
	/**
	 * When this is set, the next refreshListAdapter call that has both a playlist and a service
	 * may start track 0, and then clears the flag.
	 */
	boolean pendingServiceSync;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChangePending;
	/**
	 * List scroll state captured in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item. It is null when the menu has no refresh action or is not built yet;
	 * showRefreshProgress swaps its action view for a spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
	 * show the spinner later; this flag is saved across recreation.
	 */
	private boolean progressRunning;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to each list position to get a playlist index, in list clicks and in both context-menu
	 * callbacks.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoader pendingLoader;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Cached title view. playTrack and onStop set it to null, which forces a fresh lookup and also
	 * lets updateNowPlaying rewrite the title.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle. It is kept even when the view is missing, so
	 * onSaveInstanceState can save it and onCreate can restore it.
	 */
	String statusText;
	AudioService audioService;
	private Radio48653$AudioServiceReceiver audioServiceReceiver;
	boolean serviceReady;
	AudioCacheService audioCacheService;
	private Radio48653$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not resolved yet; onCreate fills it in from ActionBarHelper.
	 */
	int themeIndex = -1;
	private PlayerType playbackMode = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound is cleared in onStop. serviceBindRequested stops onStart and playTrack from
	 * binding the audio service again while a bind is pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate the matching context-menu entries and their actions.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean blinkVisible = false;
	/**
	 * Used to post error runnables from onPrepareDialog, so they run on the UI thread after that
	 * callback returns.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new Radio48653AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new Radio48653AudioCacheConnection(this);
	/**
	 * Progress timer that startProgressUpdates starts and stopProgressUpdates stops.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new ProgressUpdateListener(this));
	Runnable progressRunnable = new Radio48653ProgressRunnable(this);
	
	/**
	 * Builds the listening_to string for one item: the title, with artist, album and year in
	 * brackets when present, else the URI. Example: title Intro, artist Band and album Live give
	 * Intro (Band, Live); title Intro with only album Live gives Intro (Live). An item with
	 * shouldShareUri also gets a space and its URI appended. A null item, or one with neither
	 * title nor URI, formats an empty string into the resource.
	 */
	private String buildListeningToText(AudioItem item) {
		
		String statusText = "";
				
		if (item != null) {
			
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackExtraInfo = item.getArtist();
				String trackAlbumInfo = item.getAlbum();
				String trackYearInfo = item.getYear();
				boolean haveArtist = (trackExtraInfo != null && trackExtraInfo.length() > 0);
				boolean haveAlbum = (trackAlbumInfo != null && trackAlbumInfo.length() > 0);
				boolean haveYear = (trackYearInfo != null && trackYearInfo.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					statusText = trackTitle + " (";
					if (haveArtist) {
						statusText += trackExtraInfo;
						if (haveAlbum) {
							statusText += ", " + trackAlbumInfo;
						}
						if (haveYear) {
							statusText += ", " + trackYearInfo;
						}
					} else if (haveAlbum) {
						statusText += trackAlbumInfo;
						if (haveYear) {
							statusText += ", " + trackYearInfo;
						}
					} else if (haveYear) {
						statusText += trackYearInfo;
					}
					statusText += ")";
				} else {
					statusText = trackTitle;
				}
				if (item.shouldShareUri()) {
					if (statusText.length() > 0) {
						statusText += " ";
					}
					statusText += item.getUri();
				}	
			} else {
				// With no title, the URI stands in for the whole text, with no bracket part and no
				// second URI appended.
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					statusText = item.getUri();
				} else {
					statusText = "";
				}
			}
		} else {
			statusText = "";
		}
		
		statusText = getString(R.string.listening_to, statusText);
		return statusText;

	}
	
	/**
	 * Makes trackIndex current in the playlist and asks the service to play it with an intent
	 * carrying TRACK_INDEX. The adapter lookup assumes that list positions equal playlist indexes
	 * and needs an adapter to be set already. Nothing is sent when audioService is null.
	 */
	void playTrack(int trackIndex) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
            	// Hand the activity's playlist to the service first, so the index in the intent
            	// refers to this playlist.
            	audioService.setPlaylist(playlist);
            	audioService.refreshPlaylist();
            	audioService.setAutoPlay(false);
            	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
            	startService(intent);
            	// Clearing the view makes the next updateNowPlaying rewrite the title, since that
            	// method sets the title only while trackTitleView is null.
            	trackTitleView = null;
                // If not yet bound, bind with the same intent; otherwise refresh the display at
                // once.
                if (!serviceBound) {
                	serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                	updateNowPlaying();
                }
            }
        }
	}
	
	/**
	 * Asks SetRingtoneService to install the item at index as a ringtone, notification or alarm
	 * sound; the result comes back through SetRingtoneReceiver. Each refusal shows a long toast:
	 * no mounted external storage, no playlist or item, a live stream, or a ringtone on a device
	 * without a phone. type must be one of the three RingtoneManager types, because
	 * getSoundTypeName throws for any other value.
	 */
	private void setAsSound(int index, int type) {
		
		String sdCardState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
											getSoundTypeName(type)),
							Toast.LENGTH_LONG)
					.show();
		} else {
			
			if (playlist != null) {
				
		        AudioItem item = null;
		        
		        if (playlist.isValidIndex(index)) {
		        	item = playlist.getItem(index);
		        }
		        
		        if (item != null) {
		        	if (item.getSource().isLiveStream()) {
		        		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG)
		        					.show();
		        	} else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
		        					.show();
		        	} else {
		        		Intent setRingtone = new Intent(this, SetRingtoneService.class);
		        		setRingtone.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
		        		setRingtone.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        		setRingtone.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
		        		startService(setRingtone);
		        	}
		        } else {
		        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
		        				.show();
		        }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		}
	}
	
	/**
	 * Asks Radio48653_PlaylistManager to load the saved playlist file; the outcome comes back as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver. maxAge is in
	 * milliseconds; callers pass 86,400,000 for one day, or 0.
	 */
	private void requestPlaylistLoad(long maxAge) {
	    Intent loadIntent = new Intent("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.LOAD", null,
	    					this, Radio48653_PlaylistManager.class);
	    loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48653_playlist.json");
	    loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	    startService(loadIntent);
	}
	
	/**
	 * Shows this.playlist in the list. It creates the PlaylistAdapter the first time and swaps the
	 * adapter's playlist afterwards, then restores the scroll position that savePlaybackState
	 * stored in the activity's own preferences. Does nothing when listView is null.
	 */
	void refreshListAdapter(ListView listView) {

		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio48653);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(this.playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// Defaults of 0 and 0 put the first row at the top when nothing was saved.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// One-shot sync that plays track 0 when the service is active, or paused on a
			// different playlist. Example: a service paused on this same playlist is left alone.
			// The flag is cleared either way once the check runs.
			if (this.pendingServiceSync && this.playlist != null &&
					this.audioService != null) {
				boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isActive() ||
					    (this.audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				this.pendingServiceSync = false;
			}
		}

	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * different objects. It then stores the mode name in the SETTINGS preferences and shows
	 * message when that is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {

		if (this.playlist != null) {
			this.playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
        
        // commit writes synchronously. The SETTINGS file is separate from getPreferences, which
        // holds the list position.
        SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString(PLAYLIST_MODE, playlistMode.name());
        		editor.commit();
        	}
        }

        if (message != null && message.length() > 0) {
        	showToast(message);
        }

	}
	
	/**
	 * Same pattern as setPlaylistMode, except that the service gets the mode through its own
	 * setter rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
        
        SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString(REPEAT_MODE, repeatMode.name());
        		editor.commit();
        	}
        }

        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}
	
	/**
	 * Reuses one Toast, so quick repeated changes replace the shown text instead of queuing
	 * several toasts.
	 */
	private void showToast(String message) {

		if (message != null && message.length() > 0) {
			 if (this.toast == null) {
		        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			 }
			 if (this.toast != null) {
			    this.toast.setText(message);
			    this.toast.show();
			 }
		}
	}
	
	/**
	 * Shows exactly one of play and pause. Pause shows only when startProgress is true and the
	 * service is on this playlist; for example, startProgress true while the service holds another
	 * playlist still shows play. The buttons are looked up lazily and skipped when absent.
	 */
	void updatePlayPauseButtons(boolean startProgress) {
		
		boolean isPlaying = false;

		if (startProgress && isPlayingThisPlaylist()) {
			isPlaying = true;
		}
		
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
	 * Returns true when the given item has a file in the audio cache.
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty uri; otherwise the file at
		// the cache service's path for that uri must exist.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Hands the playlist to the audio service, keeping the service's current
	 * track selected when both playlists are the same.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service playlist, newPlaylist is handed over as it is. When the service playlist
		// matches this.playlist, only the player state is copied. Otherwise the service must hold
		// the same playlist as newPlaylist, or the method returns and the service keeps its own
		// playlist.
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(this.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Keep the service's index when it still points at the item the service is
					// playing; otherwise search newPlaylist for that item, then for its URI.
					// Example: index 3 holds a different item, and the item is found at 5, so 5
					// becomes current. The index is set only when isValidIndex accepts the result.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The activity's copy takes on the service's player state before the service
				// receives it.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Lazily finds the time view. startProgressUpdates depends on this lookup having run, because
	 * it starts the timer only when timeCurrentView is set.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so the text still reaches the
	 * saved state.
	 */
	void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Starts the timer and shows the time view only after a setTimeText call has located
	 * timeCurrentView; before that, the call does nothing.
	 */
	void startProgressUpdates() {
		if (progressUpdater != null && timeCurrentView != null) {
			progressUpdater.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Puts the seek bar and time text back to zero; this method does not touch the timer.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	void stopProgressUpdates() {
		if (progressUpdater != null) {
			progressUpdater.stop();
		}
	}
	
	/**
	 * Builds an empty playlist with the fixed name, modes and owner, publishes it through the
	 * manager's static current playlist, and asks the manager to fill it from the four resource
	 * arrays and save it to the playlist file. The reply arrives at PlaylistManagerReceiver as
	 * PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and either one hides the spinner shown
	 * here.
	 */
	final void expandPlaylist() {

	    Intent expandIntent = new Intent("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio48653_PlaylistManager.class);
	    
		Playlist playlist = new PlaylistBuilder(this)
											.setName("Radio48653" + "/radio_playlist_311032_315366_48653")
											.setLoadMode(PlaylistLoadMode.AUTOMATIC)
											.setPlaylistMode(getPlaylistMode())
											.setRepeatMode(RepeatMode.OFF)
											.setOwner(getClass().getName())
											.build();
		
		if (playlist != null) {
    	    // This must be set before startService, because the intent carries no playlist.
    	    Radio48653_PlaylistManager.setCurrentPlaylist(playlist);
    		expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48653_track_files);
    		expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48653_track_titles);
    		expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48653_track_descriptions);
    		expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48653_track_types);
    		expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48653_playlist.json");
    		expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(expandIntent);
    		showRefreshProgress();
    		
		} else {
			// If the builder returns null, the existing playlist stays in the list.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
	        refreshListAdapter(this.getListView());
		}

	}
	
	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		// Order of preference: the activity's playlist, then the service, then SEQUENTIAL. A null
		// mode from an existing playlist is returned as it is.
		PlaylistMode mode = null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its top offset in pixels in the activity's own preferences
	 * for refreshListAdapter. It also stores the player state name and current index when a
	 * playlist exists. Example: row 7 scrolled 12 pixels above the top gives listIndex 7 and
	 * listTop -12.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		int listTop = (listTopView == null) ? 0 : listTopView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		    	editor.putInt("listIndex", listIndex);
		    	editor.putInt("listTop", listTop);
		    	if (this.playlist != null) {
			    	editor.putString("playerState", this.playlist.getPlayerState().name());
		    		editor.putInt("currentTrack", this.playlist.getCurrentIndex());
		    	}
		    	editor.commit();
		    }
		}
	}
	
	/**
	 * True when a service is attached and its playlist is the same as the activity's by isSameAs.
	 * It does not check whether the service is playing, so paused and stopped states also count.
	 */
	final boolean isPlayingThisPlaylist() {
		
		if (this.audioService == null) {
			return false;
		}
		if (this.playlist == null) {
			return false;
		}
		if (!this.playlist.isSameAs(this.audioService.getPlaylist())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return typeName;
	}
	
	/**
	 * Only PHONE_TYPE_NONE counts as having no phone; when TelephonyManager is unavailable, the
	 * device is treated as having one.
	 */
	private boolean isPhoneAvailable() {
		boolean available = true;
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			switch (telManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_NONE:
				available = false;
				break;
			default:
			}
		}
		return available;
	}

	/**
	 * The share text comes from the service's now-playing text, unless it equals the no_track
	 * string, plus the URI when the item asks for it. Failing that, it comes from the playlist's
	 * current item, and failing that, from the action bar title. Example: no service track and a
	 * playlist index of -1 fall straight to the title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String title = this.audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			shareText = buildListeningToText(this.playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
		}
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
	}
	
	/**
	 * With the menu built, this swaps in the spinner at once and clears the pending flag. Before
	 * the menu exists, it sets progressRunning so onCreateOptionsMenu calls back here to show the
	 * spinner.
	 */
	private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRunning = false;
        } else {
            progressRunning = true;
        }
	}
	
	/**
	 * Also clears the pending flag, so a spinner requested before the menu existed is dropped as
	 * well.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressRunning = false;
	}
	
    /**
     * Refreshes the title, time and buttons from the service, but only when the service holds this
     * playlist. The title is written only when trackTitleView is null, that is, after playTrack or
     * onStop cleared it; otherwise the receiver keeps the title current.
     */
    final void updateNowPlaying() {

        if (audioService != null && isPlayingThisPlaylist()) {

        	if (audioService.hasCurrentTrack()) {

        		if (trackTitleView == null) {
        			setTrackTitle(audioService.getNowPlayingText());
        		}

        		int currentSeekPos = audioService.getPosition();
        		// A position of -1 from the service shows 0:00.
        		if (currentSeekPos != -1) {
        			setTimeText(TimeFormatter.format(currentSeekPos));
        		} else {
        			setTimeText("0:00");
        		}
        		
        		// While playing, the progress runnable is posted to the time view to run in 1000
        		// ms.
        		if (audioService.isPlaying() && timeCurrentView != null) {
        			timeCurrentView.postDelayed(progressRunnable, 1000);
        		}

        	} else {
        		setTimeText("0:00");
        	}
        	
            updatePlayPauseButtons(audioService.isPlaying());

        }
    }
	
	/**
	 * Publishes this.playlist through the manager's static field and asks the manager to write the
	 * playlist file; the manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.action.SAVE", null,
    			this, Radio48653_PlaylistManager.class);
	    saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48653_playlist.json");
	    Radio48653_PlaylistManager.setCurrentPlaylist(this.playlist);
	    startService(saveIntent);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept through a configuration change; onPause clears the
		// flag.
		configChangePending = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		if (v != null) {

			int id = v.getId();

			// Play starts the current track of this playlist, or index 0 when there is no
			// playlist; the service receives the activity's playlist first.
			if (id == R.id.play) {

				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.sendEvent("Radio", "Play", "Radio48653");
				}
				
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
                }

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
                }

			} else if (id == R.id.prev) {
				// Previous Track
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				}
				
			} else if (id == R.id.next) {
				// Next Track
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				}
				
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle lands on
				// one of the two modes.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				
			} else if (id == R.id.indicator_repeat_box) {

				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist it starts from OFF.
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
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// The item id is the row position set in onCreateContextMenu, and listOffset turns it into
		// a playlist index. An id of -1 and unknown groups go to the superclass; every handled
		// group returns true, even when its action was refused.
		int itemId = item.getItemId();
		
		boolean retVal;
		
		if (itemId != -1) {
			
			int pos = listOffset + itemId;
		
			switch (item.getGroupId()) {
			
			case MENU_CONTEXT_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case MENU_CONTEXT_NOTIFICATION:
				if (notificationSoundEnabled) {
					setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			
			case MENU_CONTEXT_ALARM:
				if (alarmSoundEnabled) {
					setAsSound(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case MENU_CONTEXT_SHARE:
				if (shareEnabled) {
					String shareText = "";
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem currentItem = this.playlist.getItem(pos);
						if (currentItem != null) {
							shareText = buildListeningToText(currentItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
							}
					        shareIntent = new Intent(Intent.ACTION_SEND);
					        shareIntent.setType("text/plain");
					        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
								.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
				
	        // Both kinds of source only record the item and open the progress dialog;
	        // onPrepareDialog picks the task that fetches the info.
	        case MENU_CONTEXT_TRACK_INFO:
	            if (this.playlist != null) {
	            	AudioItem item2 = this.playlist.getItem(pos);
	            	if (item2 != null) {
	            		if (item2.getSource().isLiveStream()) {
	            			this.trackInfoItem = item2;
	            			showDialog(DIALOG_GETTING_TRACK_INFO);
	            		} else {
	            			this.trackInfoItem = item2;
	            			showDialog(DIALOG_GETTING_TRACK_INFO);
	            		}
	            	}
	            }
	            break;
	            
			case MENU_PLAY:
				playTrack(pos);
				Analytics.sendEvent("Radio", "Play", "Radio48653");
				break;
				
			case MENU_DOWNLOAD:
				if (this.playlist != null) {
					AudioItem item2 = this.playlist.getItem(pos);
					if (item2 != null) {
						// Downloads go straight to a bound cache service, otherwise through a
						// DOWNLOAD intent that also starts the service; the AUTOPLAY flag matches
						// the menu choice.
						if (item2.isDownloadable() && !item2.getSource().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(item2.getUri(), false, true);
							} else {
								Intent download = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
								download.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
								startService(download);
							}
							Analytics.sendEvent("Radio", "Play", "Radio48653");
						}
					}
				}
				break;
				
			case MENU_DOWNLOAD_NO_AUTOPLAY:
				if (this.playlist != null) {
					AudioItem item2 = this.playlist.getItem(pos);
					if (item2 != null) {
						if (item2.isDownloadable() && !item2.getSource().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(item2.getUri(), false, false);
							} else {
								Intent download = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
								download.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
								startService(download);
							}
						}
					}
				}
				break;
				
			case MENU_CANCEL_DOWNLOAD:
				if (this.playlist != null) {
					if (this.audioCacheService != null) {
						AudioItem item2 = this.playlist.getItem(pos);
						if (item2 != null) {
							this.audioCacheService.cancelDownload(item2.getUri());
						}
					}
				}
				break;
				
			case MENU_PLAY_FROM_BEGINNING:
				playTrack(pos);
				Analytics.sendEvent("Radio", "Play", "Radio48653");
				break;
				
			// Pause and stop act only when pos is the current index of the playlist the service
			// holds; other rows are ignored.
			case MENU_PAUSE:
				if (this.audioService != null && this.playlist != null) {
					boolean cancelPlayback = this.playlist.isSameAs(this.audioService.getPlaylist()) && 
								this.playlist.isCurrentIndex(pos);
					if (cancelPlayback) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
		            	Intent intent = new Intent(this.audioService.getPauseAction(),
		            							null, this, this.audioService.getClass());
		            	startService(intent);
					}
				}
				break;
				
			case MENU_STOP:
				if (this.audioService != null && this.playlist != null) {
					boolean cancelPlayback = this.playlist.isSameAs(this.audioService.getPlaylist()) && 
								this.playlist.isCurrentIndex(pos);
					if (cancelPlayback) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
		            	Intent intent = new Intent(this.audioService.getStopAction(),
		            							null, this, this.audioService.getClass());
		            	startService(intent);
					}
				}
				break;
				
			// Clear progress sets the cached progress for the row to zero. When that row is
			// current on the service's playlist, it also resets the service position; the list
			// redraws when anything changed.
			case MENU_CLEAR_PROGRESS:
				if (this.audioService != null && this.playlist != null) {
					boolean listViewRefreshRequired;
					boolean cancelPlayback = this.playlist.isSameAs(this.audioService.getPlaylist()) && 
							this.playlist.isCurrentIndex(pos);
					if (cancelPlayback) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						this.audioService.resetPosition();
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(playlist.getUri(pos), 0);
						}
						listViewRefreshRequired = true;
					} else if (this.audioCacheService != null) {
	            		this.audioCacheService.setProgress(playlist.getUri(pos), 0);
	            		listViewRefreshRequired = true;
	            	} else {
	            		listViewRefreshRequired = false;
	            	}
					if (listViewRefreshRequired) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
	
			// Deletes from the cache directly when the service is bound, otherwise through a
			// DELETE intent to AudioCacheService.
			case MENU_DELETE:
				if (this.playlist != null) {
					AudioItem item2 = this.playlist.getItem(pos);
					if (item2 != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteItem(item2.getUri());
						} else {
							Intent delete = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item2.getUri());
							startService(delete);
						}
					}
				}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
			
			retVal = true;
			
		} else {
			retVal = super.onContextItemSelected(item);
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Builds the controls, theme and list, restores saved fields, and then obtains a playlist.
		// If the manager is idle, it either requests a load for an expandable playlist or builds
		// one straight from the resource arrays. If the manager is already loading, only flags are
		// set, and the manager's broadcasts finish the job.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub, and setInflatedId(NO_ID) leaves the
		// inflated view's own id in place.
		ViewStub playButtonsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playButtonsStub != null) {
        	playButtonsStub.setLayoutResource(R.layout.radio_controls);
        	playButtonsStub.setInflatedId(ViewStub.NO_ID);
        	View playButtonsView = playButtonsStub.inflate();
        	if (playButtonsView == null) {
        		playButtonsStub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitleView = (TextView) playButtonsView.findViewById(R.id.track_title);
        		if (trackTitleView != null) {
        			// A parse failure leaves the default text colour.
        			try {
            			trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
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
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    ActionBarHelper.setupActionBar(actionBar,
		    		false,
		    		themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48653_background_image);
		}
		
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	// ARGB colour: an alpha of 0x7f, roughly half transparent, over dark grey.
        	backgroundFrosting.setBackgroundColor(0x7f333333);
        }
		
		boolean haveTrackInfoData = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			// A restored trackInfoItem means an info fetch was under way when the activity was
			// recreated.
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (trackInfoItem != null) {
				haveTrackInfoData = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0); 
			this.statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Restores the title text saved in onSaveInstanceState.
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.progressRunning = savedInstanceState.getBoolean(KEY_PROGRESS_RUNNING);
			this.needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			this.playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}
		
		pendingServiceSync = false;
		
		// No new load is started while the manager reports a load in progress.
		if (!Radio48653_PlaylistManager.isLoading(this)) {
			
			playlistExpandable = Playlist.isExpandable(this,
									R.array.Radio48653_track_types,
									R.array.Radio48653_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 3600 * 1000 = 86,400,000 ms, which is one day and fits in an int; restored
				// track-info state lowers it to 0.
				long maxAgeMillis = 24 * 3600 * 1000;  // 1 day
				if (showingTrackInfo || haveTrackInfoData) {
					maxAgeMillis = 0;
				}
				requestPlaylistLoad(maxAgeMillis);
			} else {
				// A non-expandable playlist comes straight from the resource arrays and is shown
				// at once, with no trip through the manager.
				playlist = new PlaylistBuilder(this)
									.setName("Radio48653" + "/radio_playlist_311032_315366_48653")
									.setTracks(this,	
											R.array.Radio48653_track_files,
											R.array.Radio48653_track_titles,
											R.array.Radio48653_track_descriptions,
											R.array.Radio48653_track_types)
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
									.setRepeatMode(RepeatMode.OFF)
									.setOwner(getClass().getName())
									.build();
	            refreshListAdapter(listView);
			}
			
		} else {
			
			// Only a fresh start recomputes these flags; after recreation the restored values
			// stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio48653_track_types,
						R.array.Radio48653_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// An expansion in progress still needs its spinner, which onCreateOptionsMenu shows if
			// the menu is not built yet.
			if (Radio48653_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
			
		}
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);
		
		ServiceHelper.init(this);

		// Records the display rotation at creation in lastRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Menu items carry info.position as their id, and onContextItemSelected adds listOffset
		// back to it.
		int pos = info.position + listOffset;
		
		if (this.playlist != null) {
			if (this.playlist.isValidIndex(pos)) {
				AudioItem item = this.playlist.getItem(pos);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
                    menu.add(MENU_CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					// A null item gets a generic header and no track-info entry, but the sound and
					// share entries are still offered.
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					// The ringtone entry also needs a phone, the same check that setAsSound
					// repeats.
					if (isPhoneAvailable()) {
						menu.add(MENU_CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationSoundEnabled) {
					menu.add(MENU_CONTEXT_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(MENU_CONTEXT_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(MENU_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		switch (id) {
		case DIALOG_COPYRIGHT:
			dialog = DialogFactory.createDialog(this);
			break;
		// The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
		// can reach its children.
		case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio48653TrackInfoOkListener(this))
					.setOnCancelListener(new Radio48653TrackInfoCancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Radio48653ProgressCancelListener(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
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
		// The refresh entry exists only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		if (this.needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressRunning) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = this.audioService;
		if (trackInfoTask != null) {
			// The running info task is cancelled with interruption, and then the service reference
			// and background images are released.
			trackInfoTask.cancel(/* mayInterruptIfRunning = */ true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = listOffset + position;
		// Negative indexes are ignored; the superclass handler still runs.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.sendEvent("Radio", "Play", "Radio48653");
		}
		super.onListItemClick(l, v, position, id);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = false;
		
		switch (item.getItemId()) {

		case R.id.stop:
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(),
                        null, this, this.audioService.getClass());
                startService(intent);
            }
            retVal = true;
            break;
		
		case R.id.refresh:
	        // Saving the scroll position first lets refreshListAdapter return to it after the
	        // expanded playlist arrives.
	        savePlaybackState();
	        expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48653");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);
			retVal = true;
	        break;

		case R.id.share:
			startActivity(createShareIntent());
			retVal = true;
			break;
			
		// The shuffle cases leave retVal false, so ActionBarHelper and the superclass also see the
		// item.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		// Repeat choices are handled only when a playlist exists; otherwise they fall through to
		// ActionBarHelper.
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retVal = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retVal = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retVal = true;
			}
			break;
		
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			retVal = true;
			break;
			
		}

		// Items not handled above go to ActionBarHelper, then to the superclass.
		if (!retVal) {
			retVal = ActionBarHelper.handleMenuItem(this, item);
		}
		
		if (!retVal) {
			retVal = super.onOptionsItemSelected(item);
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		
		LifecycleTracker.onPause(this);

		super.onPause();
		
		// Saves the list position on every pause, so refreshListAdapter can restore it.
		savePlaybackState();
		
		configChangePending = false;
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional section, with its heading and divider, is shown only when its string is
		// non-empty; an empty title shows the no-title text instead.
		if (id == DIALOG_TRACK_INFO) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(this.trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(this.trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(this.trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// A description also posts ScrollToBottomRunnable, so the scroll runs on a
						// later pass of the UI thread.
						ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToBottomRunnable(this, sv));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses the fetch by source: live streams use RemoteInfoTask on the URI, assets use
			// AssetInfoTask on an asset file descriptor, and anything else uses StreamInfoTask on
			// the URI.
			AudioItem item = this.trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					this.trackInfoItem = item;
					RemoteInfoListener l = new RemoteInfoListener(this, item);
					RemoteInfoTask task = new RemoteInfoTask(l);
					this.trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					this.trackInfoItem = item;
	                TrackInfoLoadListener listener = 
							new TrackInfoLoadListener(this, item);
					if (item.isAsset()) {
			            AssetInfoTask task = new AssetInfoTask(listener);
			            this.trackInfoTask = task;
						try {
							String assetFilename = item.getUri();
							// Assets are looked up under the playlist folder: folder audio and URI
							// a.mp3 open audio/a.mp3, while a null or empty folder opens the URI
							// as it is.
							String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								assetFilename = audioFolder + "/" + assetFilename;
							}
							task.execute(getAssets().openFd(assetFilename));
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new ErrorItemRunnable(this, item));
							}
						}
					} else {
	                    StreamInfoTask task = new StreamInfoTask(listener);
	                    this.trackInfoTask = task;
	                    task.execute(item.getUri());
					}
				}
			} else {
				// With no item, Radio48653NullItemRunnable is posted and an error event is sent.
				if (handler != null) {
					handler.post(new Radio48653NullItemRunnable(this));
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_COPYRIGHT) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists re-sync on restart: EXPANDED status expands again, SAVED
		// reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48653_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 3600 * 1000);  // 1 day
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, where the list applies it once and the field is cleared.
		listState = state.getParcelable(KEY_LIST_STATE);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {

		super.onSaveInstanceState(state);
		
		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		state.putParcelable(KEY_LIST_STATE, listState);
		
		if (this.trackInfoItem != null) {
			state.putParcelable(KEY_GETTING_TRACK_INFO, this.trackInfoItem);
		}
		state.putBoolean(KEY_SHOWING_TRACK_INFO, this.showingTrackInfo);

		// The dialog's scroll offset is captured only while the dialog is showing; otherwise no
		// offset is written, and onCreate reads 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View sv = this.trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				this.trackInfoScrollY = sv.getScrollY();
				state.putInt(KEY_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
			}
		}

		state.putString(KEY_TRACK_INFO_TITLE, this.trackInfoTitle);
		state.putString(KEY_TRACK_INFO_ALBUM, this.trackInfoAlbum);
		state.putString(KEY_TRACK_INFO_ARTIST, this.trackInfoArtist);
		state.putString(KEY_TRACK_INFO_YEAR, this.trackInfoYear);
		state.putString(KEY_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		state.putString(KEY_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
		state.putBoolean(KEY_PROGRESS_RUNNING, this.progressRunning);
		state.putBoolean(KEY_NEED_REFRESH_ACTION, this.needRefreshAction);
		state.putBoolean(KEY_PLAYLIST_EXPANDABLE, this.playlistExpandable);
		state.putString(KEY_STATUS_TEXT, this.statusText);
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeIndex);

		playbackMode = PodcastPreferences.getPlayerType(this);
		
		// Binds the audio service once. serviceBindRequested stays set until onStop clears it
		// after a completed bind, so repeated onStart calls do not bind again.
		if (!this.serviceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever serviceReady is false.
		if (!this.serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only if it is absent, and onStop unregisters and nulls all
		// three, so registrations pair up across start and stop.
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio48653$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
    	
		if (this.ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		this.ringtoneReceiver = new Radio48653$SetRingtoneReceiver(this);
    		if (this.ringtoneReceiver != null) {
    			registerReceiver(this.ringtoneReceiver, filter);
    		}
    	}
    	
		if (this.playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		this.playlistReceiver = new Radio48653$PlaylistManagerReceiver(this);
    		if (this.playlistReceiver != null) {
    			registerReceiver(this.playlistReceiver, filter);
    		}
    	}

		// Runs last so the screen reflects a service that is already attached.
		updateNowPlaying();
		
		Analytics.activityStart(this, "Radio");

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless a save is already running.
		if (this.playlistExpandable && !Radio48653_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		// Unbind only what was bound, and reset the flags so the next onStart binds again.
		if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
		}
		if (this.serviceReady) {
			unbindService(this.audioCacheConnection);
			this.serviceReady = false;
		}
		
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Views are dropped so the next lookups find fresh ones, and the spinner is cleared along
		// with its pending flag.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
		
		Analytics.activityStop(this);
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
}
