/*
 * Runs a screen for one radio playlist: it lists the tracks, drives a separately bound audio
 * service through start intents, and keeps the controls, title and elapsed time in step with that
 * service's broadcasts. The playlist is either built directly from resource arrays or, when it is
 * expandable, loaded or expanded asynchronously by a playlist manager service that reports back
 * through a receiver. onStart binds the playback and cache services and registers three receivers.
 * onStop saves an expandable playlist, unbinds and unregisters, so all service and receiver work
 * happens between those two calls. Shuffle and repeat choices are stored in shared preferences,
 * and the list position in the activity's own preferences.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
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

public class Radio48634 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog: onCreateDialog builds the filled-in track info dialog for 2 and
	 * the spinner shown while the info is fetched for 3, while id 0 is built and prepared by
	 * DialogFactory.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	private static boolean flagEnabled = true;
	/**
	 * One helper is shared by every instance; onCreate uses it to pick the action bar style for
	 * the list screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means not resolved yet; onCreate asks ActionBarHelper once, and the value is then reused
	 * for theming, for updateActionBar in onStart and for the fallback share text.
	 */
	int themeId = -1;
	
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Created on the first showMessage and then reused, so a new shuffle or repeat message
	 * replaces the text of the visible toast instead of queueing another one.
	 */
	private Toast statusToast = null;
	
    /**
     * AudioService stub used for communication between the activity and the
     * audio service.
     */
    AudioService audioService;
    
    /**
     * Receiver(s) used to update the activity.
     */
    private Radio48634$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it when the field is null, and onStop unregisters it and sets the field back
     * to null.
     */
    private Radio48634$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio48634$SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * Audio cache service used to download and delete audio items to/from the cache.
     */
    AudioCacheService audioCacheService;
    
    /**
     * True when the service is ready.
     */
    boolean audioServiceReady;

    /**
     * True when service is connected.
     */
    boolean serviceConnected = false;
    
    /**
     * True if the a service bind request has been made.
     */
    private boolean bindRequested = false;
    
    /**
     * playlist to play
     */
    Playlist playlist;
    
    TrackInfoTask2 pendingOperation;
    
    /**
     * Option enabling the use of the item as ringtone.
     */
    private boolean ringtoneEnabled = false;
    
    /**
     * Option enabling the use of the item as notification ringtone.
     */
    private boolean notificationEnabled = false;
    
    /**
     * Option enabling the use of the item as alarm sound.
     */
    private boolean alarmEnabled = false;
    
    /**
     * Option enabling sharing to other apps.
     */
    private boolean shareEnabled = true;
    
    /**
     * Option enabling sharing to other apps using new action bar menu item.
     */
    private boolean shareMenuEnabled = false;
    
    /** 
     * Handler for runnables.
     */
    private final Handler handler = new Handler();
    
    /**
     * Offset in list view of first item.
     */
    private int listOffset;
    
    /**
     * List scroll state from the restored bundle; onResume applies it to the list once and clears
     * it.
     */
    private Parcelable listState;

    /**
     * True when the track arrays describe a playlist that the playlist manager loads or expands
     * rather than one built directly. It enables the refresh action, the save in onStop and the
     * reload in onRestart, and it survives recreation through the saved bundle.
     */
    private boolean playlistExpandable;
    
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
     */
    private boolean needRefreshAction;
    
    /**
     * Refresh menu item whose action view becomes a spinner while expanding. It is null before the
     * menu is created or when the item was removed; in that case showRefreshing only records the
     * request.
     */
    private MenuItem refreshItem;
    
    /**
     * Set when a spinner was requested before refreshItem existed; onCreateOptionsMenu calls
     * showRefreshing again when it sees the flag.
     */
    private boolean progressWhenReady;
    
    /**
     * When true, the next setupList that has both a playlist and a service may start track 0 and
     * then clears the flag; onCreate resets it to false.
     */
    boolean restorePending;
    
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean configRetained;
	
	boolean blinkVisible = false;
	
	/**
	 * Display rotation taken in onCreate; stays -1 when no display is returned.
	 */
	private int lastRotation = -1;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheSyncTask9 cacheSyncTask;
	
	/***************************** AudioServiceConnection  ******************************/

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnectionV3(Radio48634.this);
    
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnectionV32(Radio48634.this);
    
	/***************************  Play interface objects ********************************/

    /**
     * Seek bar
     */
    SeekBar seekBar;
    
    /**
     * Elapsed time label.
     */
    TextView timeCurrent;
    
    /**
     * Current track position indicator
     */
    ProgressTimer blinkTimer = new ProgressTimer(new BlinkIndicatorRunnableV3(Radio48634.this));
	
    /**
     * Posted on timeCurrent one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable progressTicker = new ProgressTicker(Radio48634.this);
    
    /**
     * Track title.
     */
    private TextView trackTitleView;
    
    private ImageView backgroundImage;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The receiver
     * compares it with the no-track string, and it is saved with the instance state.
     */
    String statusText;
    
    private ImageButton playButton, pauseButton, stopButton;
    
    // ============================== Track Info ==============================
    
    private View trackInfoView;
    
    /**
     * True while the track info dialog is meant to be showing; onPrepareDialog fills the dialog
     * only when it is set, and it is saved and restored across recreation.
     */
    boolean showingTrackInfo;
    
    /**
     * Lookup that fetches metadata for trackInfoItem; onPrepareDialog replaces it and onDestroy
     * cancels it.
     */
    TrackInfoTask2 trackInfoTask;
    
    /**
     * Item whose details are being fetched. It is saved under GettingTrackInfo, and a non-null
     * value after recreation makes onCreate treat the track info as still pending.
     */
    AudioItem trackInfoItem;
    
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoDescription;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;
    
    /**
     * Vertical scroll of the track info dialog, read from its scroll view when state is saved so
     * it can be restored once the description is laid out.
     */
    int trackInfoScrollY;
    
    // ================================ Methods ===============================

    /**
     * Get descriptive text for an AudioItem.
     * 
     * @param item AudioItem to describe
     * @return a String describing the item
     */
    private String describeItem(AudioItem item) {
    	// Builds Title (Album, Artist, Year) from only the parts that are present, appends the URI
    	// when the item allows sharing it, and wraps the result in the listening_to string. For
    	// example, title Song, no album, artist Band and year 1999 give Song (Band, 1999).
    	String description = "";
		if (item != null) {
			description = item.getTitle();
			// Metadata is added only to a non-empty title. An item without a title is described by
			// its URI alone, or by an empty string when it has no URI either.
			if (description != null && description.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					// ALBUM, ARTIST, YEAR
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					}
					// ARTIST, YEAR
					else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					}
					// YEAR
					else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				// Example: with a shareable URI the text becomes Song (Band, 1999) followed by a
				// space and the URI.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					description = item.getUri();
				}
				else {
					description = "";
				}
			}
		}
		else {
			description = "";
		}
		
		// Even an empty description goes through the format, so callers get the listening_to text
		// with an empty argument rather than a bare empty string.
		return getString(R.string.listening_to, description);
    }

    /**
     * Set sound as the specified sound
     */
    private void setRingtone(int index, int ringtoneType) {
    	// Every failure path ends in a long toast and starts nothing. Checks run in this order:
    	// external storage, playlist, valid index and item, live stream, then phone.
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		AudioItem item = null;
    		if (playlist != null) {
    			int trackIndex = index;
    			// An index outside the playlist leaves item null, which is reported as
    			// could-not-get-selected-item.
    			if (playlist.isValidIndex(trackIndex)) {
    				item = playlist.getItem(trackIndex);
    			}
    			if (item != null) {
    				// Cannot set ringtone on stream
    				if (item.getSource().isLiveStream()) {
    					// getRingtoneLabel throws IllegalArgumentException for anything other than
    					// the ringtone, notification and alarm types, so ringtoneType must be one
    					// of those three.
    					String typeString = getRingtoneLabel(ringtoneType);
    					Toast.makeText(
    							this, 
    							getString(R.string.unable_to_set_live_stream, typeString), 
    							Toast.LENGTH_LONG)
    					.show();
    				}
    				// Cannot set ringtone on a device that does not have a phone
    				else if ((!isPhoneAvailable()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
    					// Only the ringtone type needs telephony; notification and alarm sounds
    					// pass this check on a device without a phone.
    					Toast.makeText(
    							this, 
    							R.string.unable_to_set_ringtone_on_wifi, 
    							Toast.LENGTH_LONG)
    					.show();
    				}
    				// OK
    				else {
    					// The actual work is left to SetRingtoneService. It receives the item as a
    					// Parcelable together with the playlist folder, and its result broadcasts
    					// go to SetRingtoneReceiver.
    					Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
    					intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    					startService(intent);
    				}
    			}
    			else {
    				Toast.makeText(
    						this, 
    						R.string.error_could_not_get_selected_item, 
    						Toast.LENGTH_LONG)
    				.show();
    			}
    		}
    		else {
    			Toast.makeText(
    					this, 
    					R.string.error_no_playlist, 
    					Toast.LENGTH_LONG)
    			.show();
    		}
    		
    	}
    	else {
    		String typeString = getRingtoneLabel(ringtoneType);
    		Toast.makeText(
    				this, 
    				getString(R.string.unable_to_set_no_external_storage, typeString), 
    				Toast.LENGTH_LONG)
    		.show();
    	}
    }
    
    /**
     * Asks the playlist manager service to load the stored playlist file, passing maxAgeMillis.
     * The manager answers with a broadcast that PlaylistManagerReceiver turns into either an
     * installed playlist or an expansion.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
    	Intent loadIntent = 
			new Intent(
	    			"com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.action.LOAD",
	    			null, 
	    			this, 
	    			Radio48634_PlaylistManager.class);
    	loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48634_playlist.json");
    	loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(loadIntent);
    }
    
    /**
     * Points the list at the current playlist, creating the PlaylistAdapter on the first call and
     * only swapping its playlist afterwards, so the same adapter survives reloads. It then
     * restores the saved scroll position and may start pending playback. A null list does nothing
     * at all.
     */
    void setupList(ListView list) {
    	if (list != null) {
            
            // Set up adapter
            if (getListAdapter() == null) {
                setListAdapter(
            		new PlaylistAdapter(
        				this, 
        				playlist, 
        				R.layout.audio_list_row_radio48634));
            }
            else {
                PlaylistAdapter ad = (PlaylistAdapter)getListAdapter();
                if (ad != null) {
                	ad.setPlaylist(playlist);
                }
            }
            
            // Restore position if one was saved
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            // The position comes from saveListPosition in this activity's private preferences;
            // with nothing saved, both values default to 0, the top of the list.
            if (pref != null) {
            	int listIndex = pref.getInt("listIndex", 0);
            	int listTop = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Start playback now if requested
            if (restorePending && playlist != null && audioService != null) {
            	// Playback starts only when the service is idle, or is active on a different
            	// playlist; an active service on this playlist is left alone.
            	boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
            	if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist)) {
            		playTrack(0);
            	}
            	// Cleared whether or not playback was started, so a pending restore is attempted
            	// at most once.
            	restorePending = false;
            }
    	}
    }

    /**
     * Sets the mode on the activity's playlist and, separately, on the playlist the service holds,
     * since the two may be different objects. It then persists the enum name under PLAYLIST_MODE
     * and shows the message when it is non-empty.
     */
    private void changePlaylistMode(PlaylistMode mode, String message) {
		// Set mode for current list
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(mode);
		}
		
		// Store setting for next time (in case service lost)
		SharedPreferences prefs = 
			getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// mode.name() is what gets stored, so renaming a PlaylistMode constant changes
				// what is written; mode must not be null.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showMessage(message);	
		}
    }
    
    /**
     * Same pattern as changePlaylistMode, except that the service receives the mode through
     * setRepeatMode rather than through its playlist, and the key is REPEAT_MODE.
     */
    private void changeRepeatMode(RepeatMode mode, String message) {

    	// Set mode in current audio service
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Store setting for next time (in case service lost)
		SharedPreferences prefs = 
			getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showMessage(message);	
		}
    }
    
	private void showMessage(String msg)
	{
		// Null or empty messages are ignored; otherwise the single shared toast gets the new text
		// and is shown again.
		if (msg != null && msg.length() > 0) {
			if (statusToast == null ) 
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}
    
    /**
     * True only when both the service and a playlist exist and the service's playlist isSameAs
     * this one. The receivers and the prev and next buttons use it to act only on this screen's
     * playlist.
     */
    final boolean isAudioActive()
    {
    	boolean result = false;
    	if (audioService != null && playlist != null) {
        	Playlist audioServicePlaylist = audioService.getPlaylist();
            result = playlist.isSameAs(audioServicePlaylist);
    	}
    	return result;
    }
    
    void setPlayButtons(boolean isPlaying)
    {
    	// Pause replaces play only when playing and active, so a service busy with another
    	// playlist still leaves play visible here. The buttons are looked up lazily, and a missing
    	// view is skipped.
    	boolean showPause = isPlaying && isAudioActive();
    	if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (showPause) {
    			playButton.setVisibility(View.GONE);
    		}
    		else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (showPause) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * True when the cached file for the given URL exists.
     */
    boolean isCached(String url) {
    	// The cheap checks come first, so no cache service or a null or empty URL gives false
    	// without touching the file system; otherwise the file at the cache service's path for the
    	// URL must exist.
    	return audioCacheService != null && url != null && url.length() > 0
    			&& new File(audioCacheService.getPath(url)).exists();
    }
    
    /**
     * Play a track. 
     * 
     * @param index index ot the track to play
     */
    void playTrack(int index) {
    	if (playlist != null) {
    		// The index is set on the playlist even when no service is connected, so the selection
    		// still moves without playback.
    		playlist.setCurrentIndex(index);
    	}
		// The item is read through the list adapter, so setupList must have installed one and
		// index must be valid for it; with no item or no service, nothing is sent.
		AudioItem currentTrack = (AudioItem)getListAdapter().getItem(index);
		if (currentTrack != null && audioService != null) {
			audioService.setPlaylist(playlist);
			// Clear existing status message
			audioService.refreshPlaylist();

			audioService.setAutoPlay(false);
			
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
			startService(playIntent);
			
			// Clearing the cached title view makes the next refreshPlaybackUi rewrite the title
			// from the service's now-playing text, since it only sets the title while this field
			// is null.
			trackTitleView = null;
            // Without a connection, the same play intent is also used to bind; bindRequested stops
            // onStart from issuing a second bind while this one is pending.
            if (!serviceConnected) {
	    		bindRequested = true;
				bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
            	refreshPlaybackUi();
            }
		}
    }
    
    /**
     * Hands the playlist to the audio service, keeping the service's current track selected.
     */
    void syncServicePlaylist(Playlist updatePlaylist) {
    	// With no service or no update nothing happens; when the service holds no playlist, the
    	// update is handed over directly.
    	if (audioService != null && updatePlaylist != null) {
    		Playlist existingPlaylist = audioService.getPlaylist();
    		if (existingPlaylist != null) {
    			Playlist.checkState();
    			// matches compares against the activity's playlist field, which the playlist
    			// receivers set to updatePlaylist just before calling. When it matches, the
    			// current index is left as it is and only the player state is copied.
    			if (!existingPlaylist.matches(playlist)) {
    				if (!existingPlaylist.isSameAs(updatePlaylist)) {
    					// The service is on an unrelated playlist, so it keeps that playlist and
    					// the update is not handed over.
    					return;
    				}
    				int index = existingPlaylist.getCurrentIndex();
    				// The service's index is kept only if its item is still the one playing;
    				// otherwise the playing item is searched for in the update, first as the same
    				// item and then by URI.
    				if (index == -1 
    				|| !AudioItem.isSame(existingPlaylist.getItem(index), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						index = updatePlaylist.indexOf(currentItem);
    						if (index == -1) {
    							// Example: the service has index -1 and is playing item X, which
    							// sits at position 5 in the update, so the update's current index
    							// becomes 5. When X is found neither as an item nor by URI, the
    							// index stays -1 and the update keeps its own index.
    							index = updatePlaylist.indexOfUri(currentItem.getUri());
    						}
    					}
    					else {
    						index = -1;
    					}
    				}
    				if (updatePlaylist.isValidIndex(index)) {
    					updatePlaylist.setCurrentIndex(index);
    				}
    			}
    			// Copied whenever the service held a playlist, including the case where it already
    			// matched.
    			updatePlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(updatePlaylist);
    		audioService.refreshPlaylist();
    	}
    }
    
    /**
     * Looks up the elapsed-time view on first use; a layout without that view silently ignores the
     * text.
     */
    void setTimeText(String s)
    {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(s);
		}    	
    }
    
    /**
     * Maps a RingtoneManager type to its display label for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneLabel(int ringtoneType) {
   		String typeString = "";
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		typeString = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		typeString = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		typeString = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return typeString;
    }
    
    void setTrackTitle(String title) {
    	// statusText is updated before the view check, so the saved state and the receivers see
    	// the text even when the title view is not found.
    	statusText = title;
   		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
    }
    
    /**
     * Starts an expansion of the resource-defined playlist. A new playlist with this screen's
     * name, shuffle mode and repeat off is registered as the manager's current playlist, the four
     * resource arrays are passed by id, and the manager is asked to save the result. The answer
     * arrives as PLAYLIST_EXPANDED or as an ERROR broadcast.
     */
    final void expandPlaylist() {
    	Intent expandIntent = 
			new Intent(
	    			"com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.action.EXPAND",
	    			null, 
	    			getApplicationContext(), 
	    			Radio48634_PlaylistManager.class);
    	
		Playlist expand = 
			new PlaylistBuilder(this)
				.setName("Radio48634/radio_playlist_311032_315366_48634")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		
		if (expand != null) {
			// Set before the service starts; PlaylistManagerReceiver later reads it back through
			// getCurrentPlaylist.
			Radio48634_PlaylistManager.setCurrentPlaylist(expand);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio48634_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio48634_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48634_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48634_track_types);
			expandIntent.putExtra(
	    			"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
	    			"Radio48634_playlist.json");
			expandIntent.putExtra(
	    			"com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	    			true);
	    	startService(expandIntent);
			// The spinner stays until the receiver calls hideRefreshing for an expanded playlist
			// or an ERROR_EXPANDING status, or until onStop.
			showRefreshing();
		}
		else {
			// Without a new playlist, the existing one, possibly null, is shown as before.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
    }
    
    final PlaylistMode getPlaylistMode() {
    	
    	PlaylistMode mode = null;
   		if (mode == null) {
			// Resolution order: the activity's playlist, then the service, then SEQUENTIAL when
			// neither exists.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
   		return mode;
    }
    
    private void saveListPosition()
    {
        // Remember where user was in list
        int listIndex = getListView().getFirstVisiblePosition();
        // Records the first visible row and the pixel offset of its top. Example: row 12 partly
        // scrolled off by 30 pixels gives listIndex 12 and listTop -30, which setupList passes
        // back to setSelectionFromTop. An empty list stores a top of 0.
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists.
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    private boolean isPhoneAvailable() {
    	TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	// A missing telephony service is treated as having a phone; otherwise any phone type other
    	// than NONE counts.
    	if (tm == null) {
    		return true;
    	}
    	return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from the first source that yields one. First is the service's now-playing
     * text, ignored when it is the no-track string, plus the shareable URI; next a description of
     * the playlist's current item; last listening_to with the action bar title. Example: a service
     * with a track, an empty now-playing text and no shareable URI goes straight to the title
     * fallback.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
        	String trackName = audioService.getNowPlayingText();
        	if (trackName != null && trackName.length() > 0 
        	&& !trackName.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackName);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += currentItem.getUri();
			}
        }
        // playback is stopped but the playlist status may have something useful
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeItem(playlist.getCurrentItem());
		}
        if (message.length() == 0) {
			message = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return emailIntent;

    }

    private void showRefreshing() {
    	// Before the options menu exists, the spinner request is only remembered;
    	// onCreateOptionsMenu calls this again once refreshItem is set.
    	if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
    	}
    	else {
    		progressWhenReady = true;
    	}
    }
    
    final void hideRefreshing() {
    	if (refreshItem != null) {
            refreshItem.setActionView(null);
    	}
    	// The pending request is dropped in every case, so a spinner hidden before the menu exists
    	// will not appear later.
    	progressWhenReady = false;
    }
    
    final void refreshPlaybackUi() {
    	// Does nothing unless the service is on this screen's playlist. A position of -1 is shown
    	// as 0:00, and a progress tick is posted one second ahead only while playing and while the
    	// time view exists.
    	if (audioService != null && isAudioActive()) {
        	// set time and time indicator
			if (audioService.hasCurrentTrack()) {
				// The title is fetched only when the cached view was cleared, as by playTrack or
				// onStop, so a title set by the receiver is not overwritten on every refresh.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(progressTicker, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			setPlayButtons(audioService.isPlaying());
        }
    }
    
    final void savePlaylist() {
    	Intent saveIntent = 
			new Intent(
	    			"com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.action.SAVE",
	    			null, 
	    			this, 
	    			Radio48634_PlaylistManager.class);
    	saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48634_playlist.json");
    	// The manager's shared current playlist is replaced by this one, possibly null, before the
    	// save starts.
    	Radio48634_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(saveIntent);
    }
    
	/***************************** ACTIVITY LIFECYCLE *******************************/
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// The tracker is told before the default handling finishes the activity.
    	LifecycleTracker.onBackPressed(this);
    	super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
    	// A null view is ignored, and ids without a branch do nothing.
    	if (view != null) {
    		int id = view.getId();
    		if (id == R.id.play) {
    	    	// Play re-sends the playlist to the service and starts at the playlist's current
    	    	// index, or at 0 without a playlist; nothing happens before the service is
    	    	// connected.
    	    	if (audioService != null) {
    			    audioService.setPlaylist(playlist);
    	    		audioService.refreshPlaylist();
     	    		Intent playIntent = 
    					new Intent(
    						audioService.getPlayAction(), 
    						null, 
    						Radio48634.this, 
    						audioService.getClass());
         	    	playIntent.putExtra(
         					"com.mivorio.dev315366.app311032.extra.TRACK_INDEX", 
         					playlist != null ? playlist.getCurrentIndex() : 0);
         	    	playIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
        	    	startService(playIntent);
    		   		Analytics.sendEvent("Radio", "Play", "Radio48634");
    	    	}
    		}
    		else if (id == R.id.pause) {
    			// Pause and stop need a connected service and act on whatever it is playing, not
    			// only on this screen's playlist.
    			if (audioService != null) {
    				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(pauseIntent);
    			}
    		}
    		else if (id == R.id.stop) {
    			if (audioService != null) {
    				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(stopIntent);
    			}
    		}
    		else if (id == R.id.prev) {
    			// With the service on this playlist, the service moves to the other track;
    			// otherwise only the local cursor moves and the list redraws, without starting
    			// playback.
    			if (isAudioActive()) {
        			Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        			startService(prevIntent);
    			}
    			else if (playlist != null) {
    				playlist.previous();
    				BaseAdapter ca = (BaseAdapter)getListAdapter();
    				if (ca != null) {
    					ca.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.next) {
    			if (isAudioActive()) {
        			Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        			startService(nextIntent);
    			}
    			else if (playlist != null) {
    				playlist.moveToNext(AdvanceMode.MANUAL);
    				BaseAdapter ca = (BaseAdapter)getListAdapter();
    				if (ca != null) {
    					ca.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.indicator_shuffle_box) {
    			PlaylistMode newMode = PlaylistMode.SEQUENTIAL;
    			String message = "";
    			// Toggle: SEQUENTIAL turns shuffle on, and any other mode turns it off.
    			if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    				newMode = PlaylistMode.SHUFFLE;
    				message = "Shuffle is on.";
    			}
    			else {
    				newMode = PlaylistMode.SEQUENTIAL;
    				message = "Shuffle is off.";
    			}
				changePlaylistMode(newMode, message);
    		}
    		else if (id == R.id.indicator_repeat_box) {
    			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
    			// counts as OFF, so the first tap selects ONE_TRACK.
    			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
    			case OFF:
    				changeRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				changeRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				changeRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    				break;
    			default:
    				break;
    			}
    		}
    	}
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        // The item id is the list position stored by onCreateContextMenu, and the group id selects
        // the action. Adding listOffset turns the position into a playlist index; for example,
        // position 3 with offset 0 gives index 3.
        int index = item.getItemId();
        if (index != -1) {
        	index += listOffset;
        	// Handled groups report true even when the option is disabled or a precondition fails
        	// and nothing is done.
        	result = true;
	    	switch (item.getGroupId()) {
	    	case 1: // ringtone
	    		// The enable flags are checked again here, so a disabled option does nothing even
	    		// if its item exists.
	    		if (ringtoneEnabled) {
	    			setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case 2: // notification sound
	    		if (notificationEnabled) {
	    			setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	case 3: // alarm sound
	    		if (alarmEnabled) {
	    			setRingtone(index, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	case 4: // share
	    		if (shareEnabled) {
	                String message = "";
	                // Shares the described item as plain text through ACTION_SEND; a missing item
	                // or playlist is reported by a toast.
	                if (playlist != null) {
		                AudioItem item2 = playlist.getItem(index);
		                if (item2 != null) {
							message = describeItem(item2);
		                	if (message.length() == 0) {
		        				message = getString(R.string.listening_to,
		        						ActionBarHelper.getTitle(this, themeId));
		                	}
		                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		                    emailIntent.setType("text/plain");
		                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		                    startActivity(emailIntent);
		                }
		                else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
	                }
	                else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    		break;
	    	// Remembers the item and shows the progress dialog; onPrepareDialog for that dialog
	    	// starts the actual lookup.
	    	case 6: // track info
	    		if (playlist != null) {
		    		AudioItem trackInfoItem = playlist.getItem(index);
		    		if (trackInfoItem != null) {
		    			trackInfoItem.getSource().isLiveStream();
		    			this.trackInfoItem = trackInfoItem;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
		    		}
	    		}
	    		break;
	    	case 11: // download and play
	    		if (playlist != null) {
		    		AudioItem playItem = playlist.getItem(index);
		    		// Only downloadable items that are not live streams are fetched. The download
		    		// goes through the bound cache service when available; otherwise the service
		    		// is started with a DOWNLOAD intent whose AUTOPLAY extra is true.
		    		if (playItem != null && playItem.isDownloadable() && !playItem.getSource().isLiveStream()) {
		    			if (audioCacheService != null) {
		    				audioCacheService.download(playItem.getUri(), false, true);
		    			}
		    			else {
		    		        Intent intent = 
		    		        	new Intent(						
		    		        		"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", 
		    		        		null, 
		    		        		getApplicationContext(), 
		    		        		AudioCacheService.class);
		    		        intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", playItem.getUri());
		    		        intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
		    			    startService(intent);
		    			}
		    	   		Analytics.sendEvent("Radio", "Play", "Radio48634");
		    		}
		    	}
	    		break;
	    	case 12: // download
	    		if (playlist != null) {
		    		AudioItem downloadItem = playlist.getItem(index);
		    		// Same as download and play, with AUTOPLAY false.
		    		if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getSource().isLiveStream()) {
			  			 if (audioCacheService != null) {
				   		    	audioCacheService.download(downloadItem.getUri(), false, false);
			   		    }
			   		    else {
			   		        Intent intent = 
			   		        	new Intent(						
			   		        		"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", 
			   		        		null, 
			   		        		getApplicationContext(), 
			   		        		AudioCacheService.class);
			   		        intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", downloadItem.getUri());
			   		        intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
			   			    startService(intent);
			   		    }
		    		}
	    		}
	    		break;
	    	case 13: // cancel download
	    		// Cancelling needs the bound cache service; without it the request is dropped.
	    		if (playlist != null && audioCacheService != null) {
	    			AudioItem downloadItem = playlist.getItem(index);
	    			if (downloadItem != null) {
	    				audioCacheService.cancelDownload(downloadItem.getUri());
	    			}
	    		}
	    		break;
	    	case 14: // play
	    		// Play and play now behave the same.
	    		playTrack(index);
		   		Analytics.sendEvent("Radio", "Play", "Radio48634");
	    		break;
	    	case 15: // play now
	    		playTrack(index);
		   		Analytics.sendEvent("Radio", "Play", "Radio48634");
	    		break;
	       	case 16: // pause
	       		if (audioService != null && playlist != null) {
					// Pause, stop and mark as listened act on the service only when the chosen row
					// is the current track of the playlist the service holds.
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
	        		if (isCurrentTrack) {
	        			audioService.refreshPlaylist();
	    				audioService.setAutoPlay(false);
		    			Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    			startService(pauseIntent);
	        		}
	       		}
	       		break;
	    	case 17: // stop
	       		if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
	        		if (isCurrentTrack) {
	        			audioService.refreshPlaylist();
	    				audioService.setAutoPlay(false);
		    			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    			startService(stopIntent);
	        		}
	       		}
	       		break;
	       	case 18: // mark as listened
	       		if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					// Example: for the playing track, the service position and the cached progress
					// are both reset to 0. For another track only the cached progress is reset,
					// and without a cache service nothing changes and the list is not redrawn.
					if (isCurrentTrack) {
        				audioService.refreshPlaylist();
    					audioService.setAutoPlay(false);
    					audioService.resetPosition();
	            		if (audioCacheService != null) {
	            			audioCacheService.setProgress(playlist.getUri(index), 0);
	            		}
    					isCurrentTrack = true;
					}
					else if (audioCacheService != null) {
	        			audioCacheService.setProgress(playlist.getUri(index), 0);
	        			isCurrentTrack = true;
					}
					else {
						isCurrentTrack = false;
					}
					if (isCurrentTrack) {
	    				final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	            		if (adapter != null) {
	            			adapter.notifyDataSetChanged();
	            		}
					}
	       		}
	       		break;
	    	case 19: // delete
	    		if (playlist != null) {
		    		AudioItem deleteItem = playlist.getItem(index);
		    		if (deleteItem != null) {
			    		// Deletes through the bound cache service when available, otherwise by
			    		// starting it with a DELETE intent.
			    		if (audioCacheService != null) {
			    			audioCacheService.deleteItem(deleteItem.getUri());
			    		}
			    		else {
					        Intent intent = 
					        	new Intent(						
					        		"com.mivorio.dev315366.app311032.AudioCache.action.DELETE", 
					        		null, 
					        		getApplicationContext(), 
					        		AudioCacheService.class);
					        intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", deleteItem.getUri());
						    startService(intent);
			    		}
		    		}
	    		}
	    		break;
	    	default:
	    		// Unknown groups, and items whose id is -1, fall back to the default handling.
	    		result = super.onContextItemSelected(item);
	    	}
        }
        else {
        	result = super.onContextItemSelected(item);
        }
    	return result;
    }

    /**
     * Builds the views, restores saved state and starts getting the playlist. That means either a
     * load request to the manager, a direct build from resources, or nothing when the manager is
     * already busy and its broadcast will deliver the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // Radio controls
    	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    	if (stub != null) {
    		stub.setLayoutResource(R.layout.radio_controls);
    		// With NO_ID, the inflated controls keep their own id from the layout.
    		stub.setInflatedId(View.NO_ID);
    		View inflated = stub.inflate();
    		if (inflated == null) {
    			stub.setVisibility(View.GONE);
    		}
    		else {
    			TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
    			if (titleView != null) {
                	// A parse failure is swallowed, and the layout's text colour stays.
                	try {
                		int statusColor = ColorParser.parseColor("#bebebe");
    					titleView.setTextColor(statusColor);
					} 
					catch (IllegalArgumentException e) {}
    			}
    		}
    	}
    	
        // Only play, pause and stop get this activity as their click listener here.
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
        
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
    	
        // Setup action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // set title
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));

            // set background color
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Setup list view to save position and register for context menu
        ListView list = getListView();
        // Long-pressing a row opens onCreateContextMenu.
        registerForContextMenu(list);
        
        // Set background
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	final Resources res = getResources();
        	ImageLoader.loadImage(backgroundImage, res, R.drawable.radio48634_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	frostingView.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfo = false;
        // Restores the track info fields and the title text. A saved GettingTrackInfo item means a
        // lookup was under way, which also counts as showing track info.
        if (savedInstanceState != null) {
        	// Track info
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	showTrackInfo = showingTrackInfo;
        	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		showTrackInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	// Misc
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Load or build the playlist unless the playlist manager is already working on it
        restorePending = false;
        // While the manager is already loading or expanding, no new request is sent, and playlist
        // stays null until its broadcast arrives.
        boolean expanding = Radio48634_PlaylistManager.isLoadingOrExpanding(this);
        if (!expanding) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio48634_track_types, R.array.Radio48634_track_files);
    		if (playlistExpandable) {
            	 needRefreshAction = true;
        		 // The maximum age is 0 while track info is shown or pending, otherwise 86,400,000
        		 // ms, that is 24 hours.
        		 long maxAgeMillis = showingTrackInfo || showTrackInfo ? 0L : 86400000L; 
   	    		 requestPlaylistLoad(maxAgeMillis);
    		}
    		else {
	    		// Non-expandable playlists are built at once from the four resource arrays and
	    		// shown.
	    		playlist = 
	    			new PlaylistBuilder(this)
	    				.setName("Radio48634/radio_playlist_311032_315366_48634")
	    				.setTracks(this, 
	    					R.array.Radio48634_track_files, 
	    					R.array.Radio48634_track_titles, 
	    					R.array.Radio48634_track_descriptions, 
	    					R.array.Radio48634_track_types)
	    				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    				.setPlaylistMode(getPlaylistMode())
	    				.setRepeatMode(RepeatMode.OFF)
	    				.setOwner(this.getClass().getName())
	    				.build();
	            setupList(list);
    		}
        }
        else {
        	// The flags are recomputed only on a fresh start; after recreation the restored values
        	// are kept.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio48634_track_types, R.array.Radio48634_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Radio48634_PlaylistManager.isExpanding(this)) {
        		showRefreshing();
        	}
        }
        
        // Hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       	LifecycleTracker.onCreate(this);
		
		ServiceHelper.init(this);
		
        // Save rotation
        Display display = 
        	((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
       	if (display != null) {
       		lastRotation = display.getRotation();
       	}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // pos adds listOffset for the playlist lookup, but the menu items store the raw position
        // because onContextItemSelected adds the offset itself.
        int pos = info.position + listOffset;
        // An invalid position or a missing playlist adds none of these items; a null item gets the
        // generic header and no track info entry.
        if (playlist != null && playlist.isValidIndex(pos)) {
    		AudioItem contextItem = playlist.getItem(pos);

    		if (contextItem != null) {
	    		menu.setHeaderTitle(contextItem.getTitle());

	    		// Track info
	    		menu.add(
	    				6, 
	    				info.position, 
	    				0,
	                    R.string.audio_context_menu_track_info);
    		}
    		else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}

    		// Setting a ringtone needs a phone
    		if (this.ringtoneEnabled && this.isPhoneAvailable()) {
	    		menu.add(
	    				1, 
	    				info.position, 
	    				0,
	                    R.string.audio_context_menu_ringtone);
    		}
    		
    		if (this.notificationEnabled) {
	    		menu.add(
	    				2, 
	    				info.position, 
	    				0,
	                    R.string.audio_context_menu_notification_sound);
    		}
    		
    		if (this.alarmEnabled) {
	    		menu.add(
	    				3, 
	    				info.position, 
	    				0,
	                    R.string.audio_context_menu_alarm_sound);
    		}
    		
    		if (this.shareEnabled) {
	    		menu.add(
	    				4, 
	    				info.position, 
	    				0,
	                    R.string.audio_context_menu_share);
    		}
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs: each id is built here once, and onPrepareDialog refreshes it before
    	// every showing.
    	Dialog dialog = null;
    	switch (id) {
    	case 0:
    		dialog = DialogFactory.createDialog(this);
    		break;
    	case TRACK_INFO_DIALOG:
    		// The inflated view is kept in a field so onPrepareDialog can fill it and
    		// onSaveInstanceState can read its scroll position.
    		trackInfoView = 
    			LayoutInflater
            		.from(this)
            		.inflate(R.layout.audio_track_info, null);
    		AlertDialog.Builder adb = new AlertDialog.Builder(this);
        	AlertDialog ad = 
        		adb.setTitle(R.string.track_info_dialog_title)
        			.setView(trackInfoView)
        			.setPositiveButton(android.R.string.ok, new ClickFlagReset(this))
        			.setOnCancelListener(new CancelFlagReset(this))
        	.create();
    		dialog = ad;
    		break;
        case TRACK_INFO_PROGRESS_DIALOG:
        	ProgressDialog pd = new ProgressDialog(this);
        	dialog = pd;
        	pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new TrackInfoCancelListener5(this));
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
        // The share item is kept only when shareMenuEnabled is set, which is false here, and is
        // otherwise removed.
        if (this.shareMenuEnabled) {
    		MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
	            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	            provider.a("share_history.xml");
	       		provider.a(buildShareIntent());
        	}
        }
        else {
        	menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // With the refresh action, the item is remembered and a spinner requested earlier is shown
        // now. Without it, refreshItem is null, so showRefreshing and hideRefreshing only touch
        // progressWhenReady.
        if (this.needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
            	showRefreshing();
            }
        }
        else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
    	
    	LifecycleTracker.onDestroy(this);

        super.onDestroy();
        
        AudioService audioService = this.audioService;
        
        // Cancels the running track info lookup, drops the service reference and releases the
        // background drawables.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        
        // Release image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The row position plus listOffset gives the playlist index; negative results are ignored,
    	// but the default handling runs either way.
    	int index = listOffset + position;
    	if (index >= 0) {
    		playTrack(index);
    		Analytics.sendEvent("Radio", "Play", "Radio48634");
    	}
    	super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
        switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
		 	}
        	result = true;
        	break;
        case R.id.refresh:
        	// Saving the position first lets setupList restore the scroll once the expanded
        	// playlist arrives.
        	saveListPosition();
        	expandPlaylist();
        	Analytics.sendEvent("Radio", "Refresh", "Radio48634");
    		Analytics.sendTrackerEvent("Radio", "Refresh", null);
        	result = true;
        	break;
        case R.id.share:
    		startActivity(buildShareIntent());
            result = true;
        	break;
        // The shuffle items leave result false, so ActionBarHelper.handleMenuItem and the default
        // handling also see them.
        case R.id.shuffle_mode_on:
			changePlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
			changePlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
    		// The repeat items count as handled only when a playlist exists.
    		if (playlist != null) {
    			changeRepeatMode(RepeatMode.OFF, null);
    			result = true;
    		}
        	break;
        case R.id.repeat_mode_single:
    		if (playlist != null) {
    			changeRepeatMode(RepeatMode.ONE_TRACK, null);
    			result = true;
    		}
        	break;
        case R.id.repeat_mode_all:
    		if (playlist != null) {
    			changeRepeatMode(RepeatMode.ALL_TRACKS, null);
    			result = true;
    		}
        	break;
        case R.id.goto_current_track:
    		boolean serviceActive = audioService != null;
    		boolean playlistActive = playlist != null;
			if (playlistActive) {
				if (serviceActive) {
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
        }
       	
		// Anything not handled above goes to ActionBarHelper and then to the default handling.
		if (!result) {
       		result |= ActionBarHelper.handleMenuItem(this, item);
        }
        
        return result || super.onOptionsItemSelected(item);
    }
    
	@Override
    protected void onPause() {
		LifecycleTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause so setupList can restore it later.
        saveListPosition();
        configRetained = false;
    }
    
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			// Fills the dialog from the trackInfo fields. Each optional field shows its heading,
			// line and text only when non-empty and hides all three otherwise; an empty title
			// shows the no-title string.
			if (showingTrackInfo && trackInfoView != null) {
	        	TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	if (titleText != null) {
		    		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
		    		}
		    		else {
						titleText.setText(getString(R.string.track_has_no_title));
		    		}
	    		}
	        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        	TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
	    		}
	    		else {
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
	        	TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
		    	}
	    		else {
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
	        	TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
	    		}
	    		else {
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
	        	TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
	    		}
	    		else {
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
	        	TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
		        		// Scroll to saved scroll Y position once laid out
		        		ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		        		if (sv != null) {
			        		sv.post(new ScrollToPosition(this, sv));
		        		}
	        		}
	    		}
	    		else {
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
		case TRACK_INFO_PROGRESS_DIALOG:
       		// Starts the lookup that matches the item's source: a remote info task for live
       		// streams, an asset task over the asset file descriptor for bundled audio, and a
       		// stream info task for other URIs.
       		AudioItem item = trackInfoItem;
    		if (item != null) {
	    		// Stream info
	    		if (item.getSource().isLiveStream()) {
	    			this.trackInfoItem = item;
	    			TrackInfoCallbackV32 callback = 
						new TrackInfoCallbackV32(this, item);
	    			RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
	    			this.trackInfoTask = remoteTask;
	    			remoteTask.execute(item.getUri());
	    		}
	    		// Non-streamed audio
	    		else {
	    			this.trackInfoItem = item;
		    		TrackInfoListener2 listener = 
	    				new TrackInfoListener2(this, item);
	    			// Asset audio
	    			if (item.isAsset()) {
	    		    	AssetManager assets = null;
	    		    	AssetFileDescriptor fd = null;
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						this.trackInfoTask = assetTask;
		                try {
		                	String fileName = item.getUri();
			    			String folderName = playlist != null ? playlist.getFolder() : null;
			    			// Example: folder radio and URI track.mp3 open radio/track.mp3; a null
			    			// or empty folder opens the URI as given.
			    			if (folderName != null && !"".equals(folderName)) {
			    				fileName = folderName + "/" + fileName;
			    			}
		                	assets = getAssets();
							fd = assets.openFd(fileName);
							assetTask.execute(fd);
						} catch (IOException e) {
							// On failure, the task and item are cleared and the error runnable is
							// posted, so it runs after this method returns.
							e.printStackTrace();
		    				this.trackInfoTask = null;
		    				this.trackInfoItem = null;
		        			if (handler != null) {
		        				handler.post(new TrackInfoErrorTask3(this, item));
		            		}
						}
	    			}
	    			// Use remote audio
	    			else {
		    			StreamInfoTask streamTask = new StreamInfoTask(listener);
		    			this.trackInfoTask = streamTask;
		    			streamTask.execute(item.getUri());
	    			}
	    		}
    		}
			else {
    			// Without an item nothing is fetched; a toast runnable is posted and the error is
    			// reported to analytics.
    			if (handler != null) {
    				handler.post(new UnableTrackInfoToast(this));
    			}
    	   		Analytics.sendTrackerEvent(
    	   				"Radio", 
    	   				"Show Track Info", 
    	   				"Error (AudioItem null)");
			}
			break;
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		default:
			break;
		}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
          return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: an EXPANDED status triggers a new expansion,
        // SAVED a reload with the 24-hour maximum age, and any other status nothing.
        if (playlistExpandable) {
        	LifecycleTracker.onRestart();
        	PlaylistStatus playlistStatus = Radio48634_PlaylistManager.getStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED) {
        		// Force list to refresh
            	expandPlaylist();
        	}
        	else if (playlistStatus == PlaylistStatus.SAVED) {
        		requestPlaylistLoad(86400000L);
        	}
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
       	LifecycleTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	configRetained = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is both stored in the field and put in the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Track info
        if (trackInfoItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll position is captured only while the dialog is showing; otherwise no
        // scroll value is written.
        if (showingTrackInfo && trackInfoView != null) {
        	View v = trackInfoView.findViewById(R.id.scrollview);
        	if (v != null) {
        		trackInfoScrollY = v.getScrollY();
            	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        // Null strings are stored as null and restored as null by onCreate.
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        // Misc
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        // Reconnects what onStop released. It binds the playback service unless it is connected or
        // already requested, binds the cache service unless it is ready, and registers the three
        // receivers.
        super.onStart();
       	LifecycleTracker.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        
        // Reconnect to service
        if (!serviceConnected && !bindRequested) {
        	// bindRequested is set before binding, so a bind from playTrack or an earlier onStart
        	// is not repeated.
        	bindRequested = true;
		    Intent playIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
        	bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioServiceReady) {
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        		
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
        	// The default category is added to every filter.
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio48634$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
        	}
        }
        
        if (setRingtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Radio48634$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, filter);
        	}
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48634$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Does nothing unless a service reference and this screen's playlist are already in place.
        refreshPlaybackUi();
    	Analytics.activityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache sync, unbinds the services that are connected or ready, unregisters the
        // receivers and hides the spinner.
        super.onStop();
       
        // Force playlist to save
        if (playlistExpandable && !Radio48634_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        
        if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
        
        // Only a completed connection is unbound, and bindRequested is reset together with it.
        if (serviceConnected) {
        	unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioServiceReady) {
        	unbindService(cacheConnection);
            audioServiceReady = false;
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
           
        // These two views are found again lazily by setTrackTitle and the receiver.
        trackTitleView = null;
        seekBar = null;
        
		hideRefreshing();
        
       	LifecycleTracker.onStop(this);
    	Analytics.activityStop(this);
   }
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
    }
}
