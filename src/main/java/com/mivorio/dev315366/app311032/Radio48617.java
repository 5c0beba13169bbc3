/*
 * Drives a list screen for a radio playlist: it shows the playlist's tracks, controls playback
 * through a bound AudioService and keeps a bound AudioCacheService for downloads and cached
 * copies. The playlist either comes from resource arrays or, when expandable, from a playlist
 * manager service. Requests go out as LOAD, EXPAND or SAVE intents, with the Playlist object
 * handed over through a static setter or getter, and the results come back as broadcasts to
 * PlaylistManagerReceiver. Fields such as playlist and audioService are shared with the nested
 * receivers, which update the UI. onStart binds both services and registers three receivers, and
 * onStop undoes each of those steps.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

public class Radio48617 extends SherlockListActivity implements OnClickListener{

	private static boolean sFirstRun = true;
	/**
	 * Static, so one theme helper serves every instance; onCreate asks it for the "list" style
	 * when setting up the action bar.
	 */
	private static ThemeHelper sThemeProvider = new ThemeHelper();

	// Theme
	int themeColor = -1;

	// Background Task
	Radio48617CacheRefreshTask backgroundTask = null;

	// Playback
	AudioService audioService = null;
	/**
	 * Re-read from PodcastPreferences on every onStart, so the STREAM default only holds until the
	 * first start.
	 */
	private PlayerType playbackType = PlayerType.STREAM;

	// Audio Cache
	AudioCacheService audioCacheService = null;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds and resets it,
	 * so binds and unbinds stay paired.
	 */
	boolean cacheBound = false;

	// Playlist Manager
	Playlist playlist = null;
	PlaylistLoader playlistLoadTask = null;

	// Controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// UI
	private Toast toast = null;
	/**
	 * Looked up lazily with findViewById on first use; onStop sets seekBar back to null so the
	 * next use looks it up again.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageView backgroundImage;
	/**
	 * playTrack and onStop set this to null on purpose: updatePlaybackUi only writes the
	 * now-playing text when this view is null, so clearing it forces one fresh title read.
	 */
	private TextView trackTitleView;

	// Ringtones
	private SetRingtoneReceiver ringtoneReceiver;

	// Playlist Manager
	private PlaylistManagerReceiver playlistReceiver;

	// Audio Receiver
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * serviceBinding marks a bindService call still in flight, so onStart and playTrack do not
	 * bind a second time before the connection reports; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	// Context Menu
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * These four flags gate both the entries that onCreateContextMenu adds and the handlers in
	 * onContextItemSelected, so a disabled action stays off even if its group id arrives.
	 */
	private boolean shareEnabled = true;

	// Options Menu
	private boolean showShareAction = false;

	// Refresh
	private MenuItem refreshMenuItem;
	boolean blinkVisible = false;
	/**
	 * Set when refresh progress is requested before refreshMenuItem exists; onCreateOptionsMenu
	 * replays showRefreshProgress, and the value survives recreation as
	 * "StartProgressWhenActionReady".
	 */
	private boolean progressVisible;

	// Track Info Dialog States
	boolean showingTrackInfo;
	/**
	 * Item whose details are being fetched. It is set before showDialog(3), read by
	 * onPrepareDialog to start the fetch, saved as "GettingTrackInfo", and cleared on destroy or
	 * when an asset cannot be opened.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Fetched details shown by dialog 2; onPrepareDialog hides each section whose value is null or
	 * empty, and all of them round-trip through the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	/**
	 * Task that is fetching details right now; onDestroy cancels it so it does not outlive the
	 * screen.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * Vertical scroll of the details dialog, read from its scroll view in onSaveInstanceState and
	 * restored in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated once in onCreateDialog(2) and reused by onPrepareDialog and onSaveInstanceState to
	 * find the detail views.
	 */
	private View trackInfoView;

	// Timer
	ProgressTimer timeUpdater = new ProgressTimer(new Radio48617BlinkRunnable(this));

	// Dynamic Playlist
	private boolean playlistExpandable = false;
	/**
	 * Decides whether the refresh menu item is kept; it is true only for an expandable playlist
	 * and is saved as "NeedRefreshAction".
	 */
	private boolean needsRefreshAction = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configRetained;

	// Status text
	String statusText;

	// Resume
	private Parcelable listState;
	/**
	 * When true, the next updateList may start track 0 and then clears the flag, so the check runs
	 * at most once per setting; onCreate resets it to false.
	 */
	boolean pendingSync = false;

	/**
	 * Added to list positions to get playlist indices; this private field is never reassigned
	 * here, so a row position equals its playlist index.
	 */
	private int listOffset = 0;

	/**
	 * Used by onPrepareDialog to post error handling so that it runs after dialog preparation has
	 * returned.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Rotation of the default display, captured at the end of onCreate; -1 means it could not be
	 * read.
	 */
	private int displayRotation = -1;

	/**
	 * The same connection instances must be passed to bindService and unbindService, because
	 * Android matches an unbind to its bind by the connection object.
	 */
	private ServiceConnection playbackConnection = new Radio48617AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio48617CacheServiceConnection(this);

	/**
	 * Posted on timeCurrentView with a 1000 ms delay by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable timeUpdateRunnable = new Radio48617ProgressRunnable(this);

	/**
	 * Builds share text as "Title (Artist, Album, Year)", leaving out empty parts, and appends the
	 * URI when the item asks for it. For example, title "Song", no artist, album "Alb", year
	 * "1999" gives "Song (Alb, 1999)". An untitled item falls back to its bare URI.
	 */
	private String describeItem(AudioItem item) {
		String displayText = "";
		if(item != null) {
			displayText = item.getTitle();
			if(displayText != null && displayText.length() > 0) {
				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();
				boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
				boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
				boolean hasYear = (trackYear != null && trackYear.length() > 0);
				// The parentheses are added only when at least one of artist, album or year is
				// non-empty, so a title with no extras stays bare.
				if(hasArtist || hasAlbum || hasYear) {
					displayText += " (";
					if(hasArtist) {
						displayText += trackArtist;
						if(hasAlbum) {
							displayText += (", " + trackAlbum);
						}
						if(hasYear) {
							displayText += (", " + trackYear);
						}
					}
					else if(hasAlbum) {
						displayText += trackAlbum;
						if(hasYear) {
							displayText += (", " + trackYear);
						}
					}
					else if(hasYear) {
						displayText += trackYear;
					}
					displayText += ")";
				}
				// The URI is appended only in the titled branch; for an untitled item the URI is
				// already the whole text, and shouldShareUri is not checked.
				if(item.shouldShareUri()) {
					if(displayText.length() > 0) {
						displayText += " ";
					}
					displayText += item.getUri();
				}
			}
			else {
				// A null or empty URI leaves the text empty, and the item still goes through the
				// listening_to format below.
				String uri = item.getUri();
				if(uri == null || uri.length() <= 0) {
					displayText = "";
				}
				else {
					displayText = item.getUri();
				}
			}
		}
		else {
			displayText = "";
		}

		// Every path, including a null item, is wrapped in the listening_to format string.
		return getString(R.string.listening_to, displayText);

	}

	//
	// Dialogs and Menus
	//

	// Ask the ringtone service to set the item as ringtone, notification or alarm sound
	private void setAsRingtone(int listIndex, int ringtoneType) {
		// Checks run in order: external storage must be mounted, the playlist and index must give
		// an item, live streams are refused, and a ringtone type is refused on devices without
		// telephony. Only then is SetRingtoneService started with the item, the playlist folder
		// and the type.
		String extStorageState = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			AudioItem selectedItem = null;
			if(playlist != null) {
				if(playlist.isValidIndex(listIndex)) {
					selectedItem = playlist.getItem(listIndex);
				}
				if(selectedItem != null) {
					StreamMode playerType = selectedItem.getSource();
					// A live stream has no fixed file to copy, so it cannot become a sound; the
					// toast names the requested sound kind through getRingtoneLabel.
					if(playerType.isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else if(!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The work happens in the service; its outcome arrives as RINGTONE_SET or
						// ERROR broadcasts to SetRingtoneReceiver.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", selectedItem);
						ringtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	// Command service to (re)load playlist
	private void requestPlaylistLoad(long maxAgeMillis) {
		// Sends LOAD for the saved JSON playlist file, and the manager answers with
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass 86400000 ms, which is 24 × 60 × 60
		// × 1000, one day, or 0 when track info is pending.
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.action.LOAD",
				null, this, Radio48617_PlaylistManager.class);
		serviceIntent.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
				"Radio48617_playlist.json");
		// The same file name is used by savePlaylist and by the expand request, so loads read what
		// earlier saves wrote.
		serviceIntent.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * The first call creates the adapter; later calls swap the new playlist into the existing
	 * adapter, which keeps the list view's adapter object stable.
	 */
	private void updateList(ListView lv) {
		if(lv != null) {

			// getListAdapter returns null only before setListAdapter has run, so this branch runs
			// once per activity instance.
			if(getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48617);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll that savePosition stored; missing keys default to row 0 with
			// offset 0, which is the top of the list.
			SharedPreferences savedPosition = getPreferences(Context.MODE_PRIVATE);
			if(savedPosition != null) {
				int listIndex = savedPosition.getInt("listIndex", 0);
				int listTop = savedPosition.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if(pendingSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSameAs(servicePlaylist);
				// Playback restarts from track 0 when the service is idle, or when it is active
				// on a different playlist.
				if(audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so a later playlist update cannot start
				// track 0 again.
				pendingSync = false;
			}
		}
	}

	/**
	 * The mode goes to both the activity's playlist and the service's playlist, because they can
	 * be different objects. It is then stored by name under PLAYLIST_MODE, and a toast is shown
	 * only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if(playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if(audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		// The service may not be bound yet or may have no playlist; in that case only the local
		// playlist and the preference change.
		if(servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev315366.app311032.AudioActivity", 0);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the repeat mode to the service itself, not to its playlist, and to the local
	 * playlist, then stores the mode by name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev315366.app311032.AudioActivity", 0);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * One Toast is reused, so rapid messages replace one another instead of queuing one after
	 * another; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			// Created with empty text and filled by setText on each call.
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Play and pause are shown one at a time, never both.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// A playing service counts only when it plays this screen's playlist; if it plays another
		// playlist, the play button stays visible.
		isPlaying = isPlaying && isServicePlayingPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the audio cache holds a local copy of the given uri
	boolean isCachedLocally(String uri) {
		// Maps the URI to its cache file path with getPath and checks that the file exists; it
		// returns false while the cache service is unbound or the URI is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * The playlist's current index moves first. The service then gets the playlist, a refresh and
	 * autoplay off before the play intent with TRACK_INDEX is sent, so the service starts from the
	 * chosen row of this playlist.
	 */
	void playTrack(int trackIndex) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read from the adapter, not the playlist; if it is null or the service is
		// unbound, nothing is sent, although the current index has already moved.
		AudioItem selectedItem = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if (selectedItem != null && this.audioService != null) {
			this.audioService.setPlaylist(playlist);
			this.audioService.refreshPlaylist();
			this.audioService.setAutoPlay(false);
			Intent i = new Intent(this.audioService.getPlayAction(), null,
					this, this.audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
			startService(i);
			// Clearing the cached view makes the next updatePlaybackUi read the new now-playing
			// text.
			this.trackTitleView = null;
			// While unbound, the play intent is also used to bind; the UI refresh then waits until
			// the connection is made.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(i, playbackConnection,
						Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}

	// Hand the given playlist to the service, keeping the service's current track selected
	private void syncServicePlaylist(Playlist currentPlaylist) {
		// Without a playlist in the service, the new one is simply handed over. With one, the
		// current index is carried across only when the old and new playlists are the same
		// playlist but do not match the activity's copy. If the service plays a different
		// playlist, the method returns and leaves it alone.
		if(audioService != null && currentPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			// The player state is copied only when the service already had a playlist to copy it
			// from.
			if(oldPlaylist != null) {
				Playlist.checkState();
				// If they aren't the same...
				if(!oldPlaylist.matches(playlist)) {
					// The service is on some other playlist, so the service is left untouched.
					if(!oldPlaylist.isSameAs(currentPlaylist)) {
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if it still points at the service's current
					// item; otherwise that item is looked up in the new playlist, first as an
					// object and then by URI.
					if(currentIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if(selectedItem != null) {
							currentIndex = currentPlaylist.indexOf(selectedItem);
							if(currentIndex == -1) {
								// The URI lookup covers an item rebuilt as a different object; if
								// both lookups give -1, the index is left unchanged below.
								currentIndex = currentPlaylist.indexOfUri(selectedItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					if(currentPlaylist.isValidIndex(currentIndex)) {
						currentPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes the service's live state, so row decorations match what
				// the service is doing.
				currentPlaylist.setPlayerState(audioService.getState());
			}
			// A refresh follows every handover so the service picks up the replaced playlist.
			audioService.setPlaylist(currentPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The view is looked up lazily; if the layout has no time_current view, the call does nothing.
	 */
	void setCurrentTime(String time) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted, and any other value throws
	 * IllegalArgumentException; the callers in this class pass only those three.
	 */
	private String getRingtoneLabel(int ringtoneType) {
		String label;
		switch(ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * statusText is updated even when the view is missing, because it is saved as "StatusText" and
	 * compared with no_track by the receiver.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts only once timeCurrentView has been looked up, for example by setCurrentTime; before
	 * that, nothing starts and the view stays as it is.
	 */
	private void startTimeUpdater() {
		if(timeUpdater != null && timeCurrentView != null) {
			timeUpdater.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void stopTimeUpdater() {
		if(timeUpdater != null) {
			timeUpdater.stop();
		}
	}

	/**
	 * Sets the seek bar to 0 and the time label to "0:00" together, so the two never disagree
	 * after a stop.
	 */
	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}



	//
	// Activity Level
	//

	final void expandPlaylist() {
		// Builds an empty playlist shell (no tracks) with the same name as onCreate uses, and
		// gives it to the manager through the static setter. It then sends EXPAND with the
		// resource array ids. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
		// broadcast hides it.
		Intent serviceIntent = new Intent(
				"com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio48617_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		// Shuffle mode is kept from the current state through getPlaylistMode, while repeat always
		// starts OFF.
		Playlist playlist = builder.setName("Radio48617/radio_playlist_311032_315366_48617")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(this.getClass().getName())
		.build();
		if(playlist != null) {
			// The intent does not carry the playlist, so it must be registered with the manager
			// before startService.
			Radio48617_PlaylistManager.setCurrentPlaylist(playlist);
			serviceIntent.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio48617_track_files);
			serviceIntent.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio48617_track_titles);
			serviceIntent
			.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48617_track_descriptions);
			serviceIntent
			.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48617_track_types);
			serviceIntent
			.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
					"Radio48617_playlist.json");
			serviceIntent
			.putExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			// SAVE_AFTER_EXPANDING tells the manager to persist the result, so the
			// expanded-broadcast handler does not save again.
			startService(serviceIntent);
			showRefreshProgress();
		}
		else {
			// When the builder returns null, the list is redrawn with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Precedence is the activity's playlist, then the bound service, then SEQUENTIAL. With no
	 * playlist loaded and no service bound, the result is SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top edge in pixels, which is negative when the row is
	 * partly scrolled off, for example -40. updateList passes both to setSelectionFromTop. The
	 * player state and current track are stored as well.
	 */
	private void savePosition() {
		int pos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();   
		SharedPreferences savedPosition = getPreferences(Context.MODE_PRIVATE);
		if(savedPosition != null) {
			SharedPreferences.Editor editor = savedPosition.edit();
			if(editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * This checks only identity through isSameAs, not whether audio is playing; it gates most UI
	 * updates so that another playlist's playback does not alter this screen.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean isServicePlayingPlaylist = false;
		if(audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(playlist.isSameAs(servicePlaylist)) {
				isServicePlayingPlaylist = true;
			}
		}
		return isServicePlayingPlaylist;
	}

	/**
	 * A missing TelephonyManager counts as having a phone, so only an explicit PHONE_TYPE_NONE
	 * blocks ringtone actions.
	 */
	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasPhone = tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasPhone;
	}

	/**
	 * Share text comes first from an active service's now-playing text, skipped when it is the
	 * no_track placeholder, plus the URI if the item asks for it. Next comes the playlist's
	 * current item through describeItem. Last comes the listening_to line with the action bar
	 * title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if(audioService != null && audioService.isActive()) {
			shareText = audioService.getNowPlayingText();
			// The no_track placeholder is not worth sharing, so it becomes empty and may trigger
			// the fallback below.
			if(shareText == null || shareText.length() <= 0 || shareText.equals(getString(R.string.no_track))) {
				shareText = "";
			}
			else {
				shareText = getString(R.string.listening_to, shareText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if(audioItem != null && audioItem.shouldShareUri()) {
				if(shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			// Reached only when the service is inactive or unbound and the playlist has a current
			// index other than -1.
			AudioItem item = playlist.getCurrentItem();
			shareText = describeItem(item);
		}
		// An empty text falls back to the screen's own title, so the shared intent always carries
		// some text.
		if(shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is remembered in progressVisible and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			progressVisible = true;
		}
	}

	/**
	 * Clears the spinner and the pending flag together, so a later menu rebuild does not bring the
	 * spinner back.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Does nothing unless the service plays this playlist. The title is written only when
	 * trackTitleView is null; a position of -1 shows as "0:00"; the per-second ticker is scheduled
	 * only while playing.
	 */
	final void updatePlaybackUi() {
		if(audioService != null) {
			boolean isServicePlayingPlaylist = isServicePlayingPlaylist();
			if(isServicePlayingPlaylist) {
				if(audioService.isActive()) {
					// Calls made at other times keep the current title text rather than
					// overwriting it.
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int savedPosition = audioService.getPosition();
					// The service reports -1 when it has no position.
					if(savedPosition != -1) {
						setCurrentTime(TimeFormatter.format(savedPosition));
					}
					else {
						setCurrentTime("0:00");
					}
					// The first tick runs one second later, then continues through
					// timeUpdateRunnable.
					if(audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(timeUpdateRunnable, 1000);
					}
				}
				else {
					setCurrentTime("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Registers the current playlist with the manager before sending SAVE, because the intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.action.SAVE",
				null, this, Radio48617_PlaylistManager.class);
		serviceIntent.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
				"Radio48617_playlist.json");
		// This static handoff is also what the load and expand handlers read back with
		// getCurrentPlaylist.
		Radio48617_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}



	//
	// Activity Overrides
	//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if(this.audioService != null) {
					Intent i;
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					i = new Intent(this.audioService.getPlayAction(),
							null,
							this,
							this.audioService.getClass());
					// Without a playlist, the play request asks for index 0.
					int selectedIndex = 0;
					if(this.playlist != null) {
						selectedIndex = this.playlist.getCurrentIndex();
					}
					i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", selectedIndex);
					i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(i);
					Analytics.sendEvent("Radio", "Play", "Radio48617");
				}
			}
			else if(id == R.id.pause) {
				if(this.audioService != null) {
					Intent i = new Intent(this.audioService.getPauseAction(),
							null,
							this,
							this.audioService.getClass());
					startService(i);
				}
			}
			else if(id == R.id.stop) {
				if(this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(),
							null,
							this,
							this.audioService.getClass());
					startService(i);
				}
			}
			else if(id == R.id.prev) {
				// While another playlist or none is playing, prev and next only move the
				// highlighted row and redraw the list, without sending anything to the service.
				boolean isServicePlayingPlaylist = isServicePlayingPlaylist();
				if(isServicePlayingPlaylist) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				boolean isServicePlayingPlaylist = isServicePlayingPlaylist();
				if(isServicePlayingPlaylist) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box acts as a
				// two-state toggle.
				if(mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist the mode counts as
				// OFF, so the first tap selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(mode) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		// An item id of -1 did not come from this list's menu and goes straight to the superclass.
		if(itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int listIndex = itemId + listOffset;
		AudioItem selectedItem;
		switch (item.getGroupId()) {
		case 1:
			// The enable flags are checked again here, so a disabled group id does nothing.
			if(ringtoneEnabled) {
				setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if(notificationEnabled) {
				setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if(alarmEnabled) {
				setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			// Shares the long-pressed row, not the track now playing, which is why describeItem is
			// used instead of createShareIntent.
			if(shareEnabled) {
				Intent shareIntent = null;
				if(playlist != null) {
					selectedItem = playlist.getItem(listIndex);
					if(selectedItem != null) {
						String shareText = describeItem(selectedItem);
						if(shareText.length() == 0) {
							shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
						}
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
						.show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if(shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case 6:
			if(playlist != null) {
				selectedItem = playlist.getItem(listIndex);
				if(selectedItem != null) {
					boolean isStreaming = selectedItem.getSource().isLiveStream();
					// The item must be stored before showDialog(3), because onPrepareDialog for
					// that id reads pendingTrackItem to choose and start the fetch task.
					pendingTrackItem = selectedItem;
					showDialog(3);
				}
			}
			break;
		// Only downloadable items that are not live streams are fetched. The bound cache service
		// is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts the cache
		// service.
		case 11:
			if(playlist != null) {
				selectedItem = playlist.getItem(listIndex);
				if(selectedItem != null && selectedItem.isDownloadable()) {
					boolean isStreaming = selectedItem.getSource().isLiveStream();
					if(!isStreaming) {
						if(audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						}
						else {
							Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
						Analytics.sendEvent("Radio", "Play", "Radio48617");
					}
				}
			}
			break;
		// Same as the previous case, but the fallback intent sets AUTOPLAY false and no analytics
		// event is sent.
		case 12:
			if(playlist != null) {
				selectedItem = playlist.getItem(listIndex);
				if(selectedItem != null && selectedItem.isDownloadable()) {
					boolean isStreaming = selectedItem.getSource().isLiveStream();
					if(!isStreaming) {
						if(audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						}
						else {
							Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
			}
			break;
		case 13:
			// Cancelling a download needs the bound cache service; there is no intent fallback.
			if(playlist != null && audioCacheService != null) {
				selectedItem = playlist.getItem(listIndex);
				if(selectedItem != null) {
					audioCacheService.cancelDownload(selectedItem.getUri());
				}
			}
			break;
		case 19:
			if(playlist != null) {
				selectedItem = playlist.getItem(listIndex);
				if(selectedItem != null) {
					if(audioCacheService != null) {
						audioCacheService.deleteItem(selectedItem.getUri());
					}
					else {
						Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
						startService(serviceIntent);
					}
				}
			}
			break;
		case 14:
			playTrack(listIndex);
			Analytics.sendEvent("Radio", "Play", "Radio48617");
			break;
		case 15:
			playTrack(listIndex);
			Analytics.sendEvent("Radio", "Play", "Radio48617");
			break;
		// Pause acts only when the row is the current track of the playlist the service is
		// playing; on any other row it does nothing.
		case 16:
			if(audioService != null && playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean currentTrackInPlaylist = (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(listIndex));
				if(currentTrackInPlaylist) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			break;
		case 17:
			if(audioService != null && playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean currentTrackInPlaylist = (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(listIndex));
				if(currentTrackInPlaylist) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			break;
		// For the service's current track, the service position and the cached progress both go
		// back to zero. For any other row, only the cached progress is reset, and only when the
		// cache is bound. The list is redrawn so the row's progress display updates.
		case 18:
			if(audioService != null && playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean currentTrackInPlaylist = (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(listIndex));
				boolean listDirty = false;
				if(currentTrackInPlaylist) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					audioService.resetPosition();
					if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(listIndex), 0);
					}
					listDirty = true;
				}
				else if(audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(listIndex), 0);
					listDirty = true;
				}
				if(listDirty) {
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Inflates the list and controls, wires the buttons, applies the theme and background,
	 * restores the details dialog and refresh state, then either builds the playlist from
	 * resources or asks the manager to load the saved one.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The control bar is a ViewStub filled with the radio controls layout.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID as the inflated id, the inflated layout keeps its own view ids, which
			// later findViewById calls for play, pause and track_title depend on.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color string that fails to parse leaves the title at its default color.
					try {
						int textColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					}
					catch(IllegalArgumentException e) {
					}
				}
			}
		}
		playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);

		// -1 marks the theme as not yet resolved.
		if(themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeProvider.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48617_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or an open dialog counts as pending, which changes the load
			// request below.
			trackInfoPending = (pendingTrackItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored title is pushed into the view at once, so it shows before any service
			// broadcast arrives.
			if((statusText = savedInstanceState.getString("StatusText")) != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared on every create, so a stale request cannot start playback from track 0.
		pendingSync = false;
		// The manager's state outlives this instance; if a load is already running, no new request
		// is sent and the pending broadcast delivers the result.
		boolean firstRun = !Radio48617_PlaylistManager.isLoading(this);
		if(firstRun) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48617_track_types, R.array.Radio48617_track_files);
			if(playlistExpandable) {
				needsRefreshAction = true;
				// A saved playlist up to a day old is reused unless track info is being shown
				if(!showingTrackInfo && !trackInfoPending) {
					requestPlaylistLoad(86400000L);
				}
				else {
					// When the details dialog is involved, 0 is passed as the maximum age instead
					// of one day.
					requestPlaylistLoad(0);
				}
			}
			else {
				// A fixed playlist is built from the four resource arrays and shown right away,
				// with no manager involved.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setName("Radio48617/radio_playlist_311032_315366_48617")
						.setTracks(this, R.array.Radio48617_track_files, R.array.Radio48617_track_titles,
								R.array.Radio48617_track_descriptions, R.array.Radio48617_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(this.getClass().getName())
								.build();
				updateList(lv);
			}
		}
		else {
			// On recreation the bundle has already restored these flags, so they are recomputed
			// only on a fresh start.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48617_track_types, R.array.Radio48617_track_files);
				needsRefreshAction = playlistExpandable;
			}
			// A running expansion gets its spinner back, which PLAYLIST_EXPANDED or an expand
			// error later hides.
			if(Radio48617_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);

		ServiceHelper.init(this);

		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		// An AdapterContextMenuInfo cast is assumed, since the menu is registered only for the
		// list view.
		int listIndex = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem selectedItem = playlist.getItem(listIndex);
			if(selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the check in setAsRingtone.
			if(ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 3: {
			// The spinner is indeterminate because the fetch reports no progress amount.
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio48617TaskCancelListener(this));
			dialog = progress;
			break;
		}
		case 2:
			// The view is stored so onPrepareDialog can fill it each time the dialog is shown.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new Radio48617DialogClickListener(this))
					.setOnCancelListener(
							new Radio48617DialogCancelListener(this))
							.create();
			break;
		case 0: {
			dialog = DialogFactory.createDialog(this);
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// showShareAction is private and false here, so the share item is removed.
		if(showShareAction) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if(shareMenu != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareMenu.getActionProvider();
				shareProvider.a("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareProvider.a(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// refreshMenuItem is captured here, so a spinner requested earlier through progressVisible
		// can be shown now.
		if(needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService servicePlayer = audioService;
		// Cancelling with true lets the task's thread be interrupted.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Both drawables are detached before the view reference is dropped.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listIndex = position + listOffset;
		if(listIndex >= 0) {
			playTrack(listIndex);
			Analytics.sendEvent("Radio", "Play", "Radio48617");
		}
		super.onListItemClick(l, v, position, id);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		// The scroll is saved first, so updateList can restore it when the expanded playlist
		// arrives.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48617");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if(playlist != null) {
				AudioService servicePlayer = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Menu items added by ActionBarHelper.addMenuItems are handled by the same helper.
		if(!handled) {
			if(ActionBarHelper.handleMenuItem(this, item)) {
				handled = true;
			}
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		savePosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 2) {
			if(showingTrackInfo && trackInfoView != null) {
				// The title always shows, using track_has_no_title when empty. Each other section
				// shows or hides its heading, divider and text together.
				TextView titleLabel = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleLabel != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleLabel.setText(trackInfoTitle);
					}
					else {
						titleLabel.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist, album, year, shoutcast and description follow the same rule: visible
				// only for a non-empty value.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistLabel = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if(artistLabel != null) {
						artistLabel.setText(trackInfoArtist);
						artistLabel.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if(artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumLabel = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if(albumLabel != null) {
						albumLabel.setText(trackInfoAlbum);
						albumLabel.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if(albumLabel != null) {
						albumLabel.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearLabel = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if(yearLabel != null) {
						yearLabel.setText(trackInfoYear);
						yearLabel.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if(yearLabel != null) {
						yearLabel.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastLabel = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if(shoutcastLabel != null) {
						shoutcastLabel.setText(trackInfoShoutcast);
						shoutcastLabel.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if(shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionLabel = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if(descriptionLabel != null) {
						descriptionLabel.setText(trackInfoDescription);
						descriptionLabel.setVisibility(View.VISIBLE);
						// The scroll is posted so the saved offset is applied after the text has
						// been laid out.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new Radio48617ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if(descriptionLabel != null) {
						descriptionLabel.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == 3) {
			// Live streams use RemoteInfoTask on the URI. Assets are opened as a file descriptor
			// for AssetInfoTask. Anything else uses StreamInfoTask on the URI.
			if(pendingTrackItem != null) {
				AudioItem trackItem = pendingTrackItem;
				if(trackItem.getSource().isLiveStream()) {
					pendingTrackItem = trackItem;
					Radio48617TrackInfoListener listener = new Radio48617TrackInfoListener(this, trackItem);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					trackInfoTask = task;
					task.execute(trackItem.getUri());
				}
				else {
					pendingTrackItem = trackItem;
					Radio48617MediaMetadataListener listener = new Radio48617MediaMetadataListener(this, trackItem);
					// An asset path is prefixed with the playlist folder when the folder is
					// non-empty; folder "audio" and URI "a.mp3" open "audio/a.mp3".
					boolean isAsset = trackItem.isAsset();
					if(isAsset) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String trackUri = trackItem.getUri();
							String trackFolder = playlist != null ? playlist.getFolder() : null;
							if(trackFolder != null && !"".equals(trackFolder)) {
								trackUri = trackFolder + "/" + trackUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(trackUri);
							task.execute(afd);
						}
						catch(IOException e) {
							e.printStackTrace();
							// When the open fails, the task and the pending item are cleared first
							// so nothing waits on a fetch that never started; the error is then
							// reported through the handler.
							trackInfoTask = null;
							pendingTrackItem = null;
							if(mainHandler != null) {
								mainHandler.post(new Radio48617AssetErrorRunnable(this, trackItem));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(trackItem.getUri());
					}
				}
			}
			else {
				// With no pending item, nothing is fetched; an error runnable is posted and an
				// analytics event is sent.
				if(mainHandler != null) {
					mainHandler.post(new NoTrackErrorRunnable(this));
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if(id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react here. An EXPANDED status starts a new expansion, and a SAVED
	 * status reloads the file with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48617_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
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
		if(listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list view's own state is stored alongside the listIndex and listTop values in the
		// preferences.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the open dialog; when no dialog is showing, no offset is
		// written, and restore falls back to 0.
		if(showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
		playbackType = PodcastPreferences.getPlayerType(this);
		// Binding is asynchronous, so audioService may still be null at the updatePlaybackUi call
		// below, which then does nothing.
		if ((!serviceBound) && (!serviceBinding)) {
			this.serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev315366.app311032.audio.action.START",
					null,
					this,
					AudioService.class);
			i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache bind does not use a pending flag; only cacheBound guards it.
		if(!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// A null check prevents a second registration; onStop unregisters the receiver and nulls
		// it so the next start registers again.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// This covers the case where the service was already connected from an earlier start.
		updatePlaybackUi();
		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving happens on every stop, so the next load finds the current list.
		if (playlistExpandable) {
			boolean isSaving = Radio48617_PlaylistManager
					.isSaving(this);
			if (!isSaving) {
				savePlaylist();
			}
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// serviceBinding is cleared as well, so the next onStart can bind again.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clearing these forces a fresh lookup and title read after the next start.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
		return;
	}



	//
	// Static Classes
	//

	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The owning activity, whose fields and package-private methods the receiver updates
		 * directly.
		 */
		final Radio48617 activity;

		public AudioServiceReceiver(Radio48617 owner) {
			super();
			this.activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service plays this screen's playlist.
			boolean isServicePlayingPlaylist = this.activity.isServicePlayingPlaylist();
			if(isServicePlayingPlaylist) {
				if("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
					// The STATE extra must name a PlayerState constant, because valueOf accepts
					// nothing else.
					PlayerState state = PlayerState.valueOf(stateName);
					switch(state) {
					case Preparing:
						if(this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.startTimeUpdater();
						if(this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					// A stop resets the seek bar, shows the play button and blanks the title
					// unless it already shows no_track.
					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.startTimeUpdater();
						if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					// Playing re-runs updatePlaybackUi, which also schedules the per-second
					// ticker.
					case Playing:
						this.activity.updatePlaybackUi();
						this.activity.updatePlayPauseButtons(true);
						this.activity.startTimeUpdater();
						break;
					// Pause stops the ticker but keeps the shown time.
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTimeUpdater();
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so the row markers follow the
					// player state.
					BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
					// The position updates the seek bar when it exists and the time label in
					// either case; a missing SEEK_POSITION extra counts as 0.
					if(this.activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(position);
						this.activity.setCurrentTime(TimeFormatter.format(position));
					}
					else {
						int offset = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						this.activity.setCurrentTime(TimeFormatter.format(offset));
					}
				}
				else if("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder.
					if(nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = this.activity.getString(R.string.no_track);
					}
					else if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
							&& this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						// After a stop, a new now-playing text blanks the title rather than
						// showing the stopped track's name.
						nowPlayingText = "";
					}
					this.activity.setTrackTitle(nowPlayingText);
				}
				else if("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
					// The service's error message replaces the track title; a null message is
					// ignored.
					String msg = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
					if(msg != null) {
						this.activity.setTrackTitle(msg);
					}
				}
			}
		}
	};

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio48617 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Listens for the two ringtone service results, and both branches take no action.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio48617 activity;

		public SetRingtoneReceiver(Radio48617 owner) {
			super();
			this.activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the manager's broadcasts: a loaded or expanded playlist replaces the activity's
	 * playlist, a failed load falls back to expanding, and an expand error hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio48617 activity;

		public PlaylistManagerReceiver(Radio48617 owner) {
			super();
			this.activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Checked before the playlist is replaced, because afterwards isSameAs would
				// compare the service's playlist with the new object. A service with no playlist
				// counts as playing this one.
				boolean isServicePlayingPlaylist = false;
				if(this.activity.audioService != null) {
					Playlist servicePlaylist = this.activity.audioService.getPlaylist();
					isServicePlayingPlaylist = (servicePlaylist == null || servicePlaylist.isSameAs(this.activity.playlist));
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				// The mode is read before the playlist is swapped, since getPlaylistMode prefers
				// the activity's current playlist.
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				// The loaded playlist is read from the same static handoff that savePlaylist and
				// expandPlaylist write.
				Playlist newPlaylist = Radio48617_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.updateList(this.activity.getListView());
					this.activity.savePlaylist();
					// true only when audioService was non-null at the check above, so the service
					// calls here are guarded.
					if(isServicePlayingPlaylist) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
					this.activity.updatePlaybackUi();
					// A paused service keeps the ticker stopped even after updatePlaybackUi has
					// run.
					if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
						this.activity.stopTimeUpdater();
					}
				}
			}
			else if("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved file, the playlist is rebuilt from the resource arrays.
				this.activity.expandPlaylist();
			}
			else if("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same replacement as for a loaded playlist, without saving, because the expand
				// request already asked the manager to save.
				boolean isServicePlayingPlaylist = false;
				if(this.activity.audioService != null) {
					Playlist servicePlaylist = this.activity.audioService.getPlaylist();
					isServicePlayingPlaylist = (servicePlaylist == null || servicePlaylist.isSameAs(this.activity.playlist));
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist newPlaylist = Radio48617_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.updateList(this.activity.getListView());
					if(isServicePlayingPlaylist) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
				}
				// The spinner is hidden even when no new playlist was delivered.
				this.activity.hideRefreshProgress();
			}
			else if("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if("com.mivorio.dev315366.app311032.Radio48617.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
				if(statusName != null) {
					// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// causes any action.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
