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

/**
 * Activity for a single radio playlist: shows its tracks, drives AudioService through start
 * intents, and keeps a playlist loaded by the playlist manager service in step with the service's
 * playlist.
 */
public class Radio48640 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * The progress timer is built with the activity and is only started once currentTimeView has
	 * been found.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new Radio48640BlinkTask(this));
	
	private static boolean enabledByDefault = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means no theme colour yet; onCreate fills it in from ActionBarHelper.
	 */
	int themeColor = -1;
	/**
	 * onStart replaces this with the player type from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	private boolean playlistExpandable;
	SeekBar seekBar;
	TextView currentTimeView;
	
	private Radio48640$PlaylistManagerReceiver playlistReceiver;
	Playlist playlist;
	PlaylistLoader playlistTask;
	CacheSyncTask loadTask;
	
	private Toast toast = null;

	private MenuItem refreshItem;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the spinner.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, the next updateList with a bound service may start track 0 and then clears the
	 * flag.
	 */
	boolean pendingPlaylistSync;
	
	/**
	 * serviceBinding blocks a second bindService call while one is pending. onStop clears both
	 * flags, but only once the service is connected.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean showShareAction = false;
	
	AudioService audioService;
	private Radio48640$AudioServiceReceiver audioReceiver;
	private Radio48640$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause, so it is only true during a
	 * configuration change.
	 */
	private boolean configChanging;
	private Parcelable listState;
	/**
	 * Offset added to every list position to get a playlist index; nothing here changes it from
	 * zero.
	 */
	private int listOffset;
	
	boolean cacheServiceConnected;
	AudioCacheService audioCacheService;
	

	String statusText;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	
	boolean showingTrackInfo;
	AudioItem pendingTrackInfoItem;
	TrackInfoTask2 trackInfoTask;
	
	boolean blinkVisible = false;
	/**
	 * Used to post toasts from onPrepareDialog rather than show them during dialog preparation.
	 */
	private final Handler mainHandler = new Handler();
	private int screenRotation = -1;
	
	// Set up service connection.
	private ServiceConnection audioConnection = new Radio48640AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio48640CacheServiceConnection(this);
	
	/**
	 * updateNowPlaying posts this with a one-second delay while the service is playing.
	 */
	Runnable progressRunnable = new Radio48640ProgressUpdateTask(this);
	
	// ---------------------------------------------------------------------------
	
	private String buildNowPlayingText(AudioItem item)
	{
		// Example: title "Jazz", track title "Song", no album, artist "Band" gives "Jazz (Song,
		// Band)" inside listening_to. A null item passes an empty string to listening_to.
		String s = "";
		
		if (item != null)
		{
			s = item.getTitle();
			// An item without a name falls back to its URI alone, with no track details.
			if (s != null && s.length() > 0)
			{
				String trackTitle = item.getTrackTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasTitle = (trackTitle != null && trackTitle.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				
				if (hasTitle || hasAlbum || hasArtist)
				{
					s += " (";
					
					if (hasTitle)
					{
						s += trackTitle;
						if (hasAlbum)
						{
							s+= ", " + album;
						}
						if (hasArtist)
						{
							s += ", " + artist;
						}
					}
					else if (hasAlbum)
					{
						s += album;
						if (hasArtist)
						{
							s += ", " + artist;
						}
					}
					else if (hasArtist)
					{
						s += artist;
					}
					
					s += ")";
				}
				// The URI follows the details only for items that allow sharing it.
				if (item.shouldShareUri())
				{
					if (s.length() > 0)
					{
						s += " ";
					}
					s += item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					s = item.getUri();
				}
				else
				{
					s = "";
				}
			}
		}
		
		return getString(R.string.listening_to, s);
	}
	
	/**
	 * Hands the item to SetRingtoneService; the result comes back as a RINGTONE_SET or ERROR
	 * broadcast. An unknown ringtoneType throws from getRingtoneTypeName before any check runs.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType)
	{
		final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
		final String externalStorageState = Environment.getExternalStorageState();
		
		// The service copies the track to external storage, so an unmounted card is rejected up
		// front.
		if (!Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			String noExternalStorage = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(this, noExternalStorage, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null)
		{
			AudioItem item = null;
			// An invalid index leaves item null, which shows the could-not-get-item error.
			if (playlist.isValidIndex(itemIndex))
			{
				item = playlist.getItem(itemIndex);
			}
			
			if (item != null)
			{
				if (item.getSource().isLiveStream())
				{
					// Item is a live stream. Display error message and exit.
					String liveStreamError = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
					Toast.makeText(this, liveStreamError, Toast.LENGTH_LONG).show();
					return;
				}
				
				// A phone ringtone is refused only on devices with no telephony; notification and
				// alarm sounds are still allowed.
				if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Start set ringtone service.
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
			else
			{
				String errorMessage = getString(R.string.error_could_not_get_selected_item);
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String noPlaylistError = getString(R.string.error_no_playlist);
			Toast.makeText(this, noPlaylistError, Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------------------------------------------------------------
	// Playlist methods
	// ---------------------------------------------------------------------------
	
	private void loadSavedPlaylist(long maxAgeMillis)
	{
		// Set up intent to load playlist.
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.LOAD", null, this,
				Radio48640_PlaylistManager.class);
		// savePlaylist and expandPlaylist use the same file name, so a load reads what they wrote.
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48640_playlist.json");
		// Age limit in milliseconds. For example, 86400000 = 24 × 60 × 60 × 1000, which is one
		// day.
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		// Start loading playlist.
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, so the list keeps
	 * its adapter across reloads.
	 */
	void updateList(ListView lv)
	{
		if (lv != null)
		{
			// The first playlist creates the adapter; later calls keep that adapter and only swap
			// its playlist.
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48640));
			}
			else
			{
				// Update the list adapter.
				PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
				}
			}
			
			final SharedPreferences config = this.getPreferences(MODE_PRIVATE);
			if (config != null)
			{
				// Missing keys default to 0, which puts the first row flush with the top.
				final int index = config.getInt("listIndex", 0);
				final int top = config.getInt("listTop", 0);
				// Restores the scroll position stored by savePosition; with no saved values it
				// goes to the top.
				this.getListView().setSelectionFromTop(index, top);
			}

			// A pending sync starts the first track once the service reports it should start, or
			// should restart with a playlist other than its own. The flag is cleared either way so
			// this happens at most once.
			if (pendingPlaylistSync && playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist))
				{
					playTrackAt(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}
	
	/**
	 * offset is a playlist index and must also be valid in the adapter; getListAdapter() is not
	 * checked for null.
	 */
	private void playTrackAt(int offset)
	{
		if (playlist != null)
		{
			// The index is set before the service receives the playlist, so the service sees the
			// chosen track as current.
			playlist.setCurrentIndex(offset);
		}
		
		AudioItem item = (AudioItem)this.getListAdapter().getItem(offset);
		
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				
				// Start service and make it foreground.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
						.getClass());
				intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", offset);
				startService(intent);
				
				// Make sure we don't use the old track title view.
				trackTitleView = null;
				
				// Make sure we're connected.
				if (!serviceConnected)
				{
					// serviceBinding is set so that onStart does not bind again while this bind is
					// pending.
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					// Already connected, so the now-playing UI is refreshed at once.
					updateNowPlaying();
				}
			}
		}
	}
	
	// Hands a newly loaded playlist to the audio service, keeping its current track where possible.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			// A service with no playlist takes the new one as it is, with no state copied.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Called before the comparisons below; the calls that follow rely on it.
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist))
				{
					// A service playing a different playlist is left untouched: no state is copied
					// and setPlaylist is not called.
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if it still points at the item being
					// played.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							// The item is looked up first, then its URI; if both return -1 the
							// index stays invalid.
							index = newPlaylist.indexOf(item);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's current index as it was.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// This runs whether or not the track index was synced above.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * True only when the cache service is bound and a cached file for the URI exists on disk; a
	 * null or empty URI is never cached.
	 */
	static boolean isItemProtected(Radio48640 radio, String uri)
	{
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}
	
	// ---------------------------------------------------------------------------
	// Methods for player control buttons
	// ---------------------------------------------------------------------------
	
	final PlaylistMode getPlaylistMode()
	{
		// Order of precedence: this activity's playlist, then the service, then SEQUENTIAL when
		// neither exists.
		PlaylistMode mode = null;
		
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Applies the mode to the activity's and the service's playlists and keeps it in shared
	 * preferences. A null or empty msg shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
		}
		
		// Same preferences file and key style as setRepeatMode.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// mode must be non-null because name() is called on it. It is stored by enum name,
				// for example "SHUFFLE".
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously on the calling thread before returning.
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0)
		{
			showMessage(msg);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, but the repeat mode goes to the service itself rather than
	 * to its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String msg)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0)
		{
			showMessage(msg);
		}
	}
	
	void setCurrentTimeText(String str)
	{
		// The view is found once and cached. Unlike the title view and the seek bar, onStop does
		// not clear it.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null)
		{
			currentTimeView.setText(str);
		}
	}
	
	void setTrackTitle(String msg)
	{
		// statusText is kept even when the view is missing, so it can be saved and restored with
		// the instance state.
		statusText = msg;
		
		// The view is looked up again after onStop or playTrackAt has cleared it.
		if (this.trackTitleView == null)
		{
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null)
		{
			if (trackTitleView != null)
				trackTitleView.setText(msg);
		}
	}
	
	/**
	 * Pause appears only when playing and the service is playing this playlist; otherwise Play
	 * shows.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = (playing && isPlayingThisPlaylist());
		
		if (playButton == null)
		{
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	void startProgressTimer()
	{
		// Nothing starts until currentTimeView has been found, which setCurrentTimeText does.
		if (progressUpdater != null && currentTimeView != null)
		{
			progressUpdater.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void pauseProgressTimer()
	{
		if (progressUpdater != null)
		{
			progressUpdater.stop();
		}
	}
	
	void resetProgress()
	{
		// The seek bar is looked up here because onStop clears it.
		if (seekBar == null)
		{
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	// ---------------------------------------------------------------------------

	final void expandPlaylist()
	{
		// Set up intent for playlist manager service.
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio48640_PlaylistManager.class);
		
		// Create a Playlist object to expand into.
		Playlist pl = new PlaylistBuilder(this)
				.setName("Radio48640/radio_playlist_311032_315366_48640")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		
		if (pl != null)
		{
			// Tell the PlaylistManager about this playlist.
			Radio48640_PlaylistManager.setCurrentPlaylist(pl);
			
			// Send the resource ids of the track lists.
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio48640_track_files);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio48640_track_titles);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48640_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48640_track_types);
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
					"Radio48640_playlist.json");
			
			// Request that the expanded playlist be saved.
			intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			// setCurrentPlaylist above must come before this startService, because the manager
			// reads the playlist from its static field.
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast arrives, or
			// until onStop hides it.
			this.showRefreshProgress();
		}
		else
		{
			String unableExpand = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, unableExpand, Toast.LENGTH_LONG).show();
			
			// Without a playlist to expand, the current list is redrawn instead.
			ListView lv = this.getListView();
			this.updateList(lv);
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		
		// Cleared so that a menu recreated later does not show the spinner again.
		refreshInProgress = false;
	}

	final boolean isPlayingThisPlaylist()
	{
		// False whenever the service is unbound or either side has no playlist.
		return (audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist()));
	}
	
	private boolean hasTelephony()
	{
		TelephonyManager telMan = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so the ringtone option stays
		// available.
		return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text and the remote URI; then the selected track's text;
	 * then "listening to" with the app name when both are empty.
	 */
	private Intent createShareIntent()
	{
		String msg = "";
		
		if (audioService != null && audioService.isActive())
		{
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is skipped, the same as empty text.
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track)))
			{
				msg = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null)
			{
				if (item.shouldShareUri())
				{
					if (msg.length() > 0)
					{
						msg += " ";
					}
					msg += item.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// When the service is not active, the playlist's current track is described instead; a
			// current index of -1 skips this.
			msg = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (msg.length() == 0)
		{
			String thisApp = ActionBarHelper.getTitle(this, themeColor);
			msg = getString(R.string.listening_to, thisApp);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}
	
	/**
	 * With no refresh item yet, refreshInProgress is set so onCreateOptionsMenu shows the spinner
	 * once the menu exists.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared because the spinner is now showing; otherwise onCreateOptionsMenu would
			// request it again.
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}
	
	/**
	 * Does nothing unless the service is playing this playlist. While playing, progressRunnable is
	 * posted after one second.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.isActive())
			{
				// The title is set only when the view was cleared, so a fresher broadcast title is
				// not overwritten.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int position = audioService.getPosition();
				// -1 means the service has no position, which shows as "0:00".
				if (position != -1)
				{
					this.setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					this.setCurrentTimeText("0:00");
				}
				
				if (audioService.isPlaying())
				{
					if (currentTimeView != null)
					{
						// The task is scheduled through the time view, so nothing is posted until
						// that view has been found.
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			}
			else
			{
				this.setCurrentTimeText("0:00");
			}
			
			// The buttons follow isPlaying even when the service is not active.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The manager takes the playlist from a static field, so setPlaylist must come before
	 * startService.
	 */
	final void savePlaylist()
	{
		// Start saving audio items and download list.
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.action.SAVE", null, this,
				Radio48640_PlaylistManager.class);
		// Same file name that loadSavedPlaylist reads.
		intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48640_playlist.json");
		
		// Pass the PlaylistManager the actual Playlist object to save.
		Radio48640_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * The first visible row and its pixel offset are what updateList passes to
	 * setSelectionFromTop.
	 */
	private void savePosition()
	{
		// Save current list position so we can restore it later.
		final ListView lv = this.getListView();
		// Example: row 12 scrolled 30 px up gives index 12 and top -30, and
		// setSelectionFromTop(12, -30) restores it.
		final int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		// An empty list has no child, so the offset is 0.
		final int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					// getPlayerState must return a non-null value here, because name() is called
					// on it.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	private String getRingtoneTypeName(int ringtoneType)
	{
		String ringtoneTypeName = "";
		
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			default:
				// Only the three RingtoneManager types are accepted; anything else throws before
				// setAsRingtone checks storage.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtoneTypeName;
	}

	/**
	 * One toast is reused so rapid messages replace each other instead of queueing.
	 */
	private void showMessage(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
			{
				// The toast is created once with empty text; each later message only replaces its
				// text.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			
			// Play hands the activity's playlist to the service and restarts at its current index,
			// or 0 when there is none.
			if (id == R.id.play)
			{
				// Play does nothing until the service is bound.
				if (audioService != null)
				{	
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
							.getClass());
					intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					// Same player type value that onStart sends with its START intent.
					intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);
					
					Analytics.sendEvent("Radio", "Play", "Radio48640");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			}
    		else if (id == R.id.stop)
        	{
        		// Pause and stop go to the service whichever playlist it is playing.
        		if (audioService != null)
        		{
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
        	}
			else if (id == R.id.prev)
			{
				// Prev and next go to the service only while it plays this playlist; otherwise
				// they move the local selection and redraw the list.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						
						BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						String noPlaylistError = getString(R.string.error_no_playlist);
						Toast.makeText(this, noPlaylistError, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);
						
						BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						String noPlaylistError = getString(R.string.error_no_playlist);
						Toast.makeText(this, noPlaylistError, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as shuffle on, so this toggle turns it
				// off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The cycle is OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist it
				// starts from OFF.
				RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeat)
				{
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
	 * The item id is the list position and the group id selects the action; listOffset converts
	 * the position to a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		
		int index = item.getItemId();
		// An item id of -1 goes to the superclass; any other id is the list position set in
		// onCreateContextMenu.
		if (index != -1)
		{
			// With listOffset at 0 the position is already the playlist index, so row 4 is track
			// 4.
			index += listOffset;
			switch (item.getGroupId())
			{
				// onCreateContextMenu adds items in groups 1 to 4 and 6; each case acts on the
				// group id.
				case 1:
					// Each ringtone action checks its enabled flag again, even though the menu
					// shows only enabled actions.
					if (ringtoneEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareMenuEnabled)
					{
						Intent intent = null;
						
						if (playlist != null)
						{
							// getItem is called without an isValidIndex check.
							AudioItem trackInfo = playlist.getItem(index);
							
							if (trackInfo != null)
							{
								String msg = buildNowPlayingText(trackInfo);
								if (msg.length() == 0)
								{
									String thisApp = ActionBarHelper.getTitle(this, themeColor);
									msg = getString(R.string.listening_to, thisApp);
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msg);
							}
							else
							{
								String errorMessage = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							String noPlaylistError = getString(R.string.error_no_playlist);
							Toast.makeText(this, noPlaylistError, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				case 6:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null)
						{
							// The result of this call is not used.
							item2.getSource().isLiveStream();
							
							// Show progress dialog and start async task to get track info.
							pendingTrackInfoItem = item2;
							// Dialog 3 is the progress dialog; onPrepareDialog starts the lookup
							// for pendingTrackInfoItem.
							this.showDialog(3);
						}
					}
					break;
				}
				case 11:
				{
					if (playlist != null)
					{
						// Downloads proceed only for downloadable items that are not live streams.
						// The last download argument matches the AUTOPLAY extra used by the intent
						// path.
						AudioItem downloadItem = playlist.getItem(index);
						if (downloadItem != null && downloadItem.isDownloadable()
							&& !downloadItem.getSource().isLiveStream())
						{
							if (audioCacheService != null)
							{
								// A bound cache service downloads directly; otherwise an intent
								// starts it with the same request.
								audioCacheService.download(downloadItem.getUri(), false, true);
							}
							else
							{
								// Set up download and play when done.
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", downloadItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
								
								// Start the service.
								this.startService(intent);
							}
							Analytics.sendEvent("Radio", "Play", "Radio48640");
						}
					}
					break;
				}
				case 12:
				{
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(index);
						if (downloadItem != null && downloadItem.isDownloadable()
							&& !downloadItem.getSource().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(downloadItem.getUri(), false, false);
							}
							else
							{
								// Set up download without playing.
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", downloadItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
								
								// Start the service.
								this.startService(intent);
							}
						}
					}
					break;
				}
				case 13:
				{
					// Cancelling needs a bound cache service; unlike download and delete, it has
					// no intent fallback.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem downloadItem = playlist.getItem(index);
						if (downloadItem != null)
						{
							audioCacheService.cancelDownload(downloadItem.getUri());
						}
					}
					break;
				}
				// Groups 14 and 15 both play the item at this index.
				case 14:
					playTrackAt(index);
					Analytics.sendEvent("Radio", "Play", "Radio48640");
					break;
				case 15:
					playTrackAt(index);
					Analytics.sendEvent("Radio", "Play", "Radio48640");
					break;
				case 16:
				{
					if (audioService != null && playlist != null)
					{
						// Pause and stop apply only when the service plays this playlist and the
						// item is its current track.
						boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrentTrack)
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							
							// Pause playback.
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
									.getClass());
							startService(intent);
						}
					}
					
					break;
				}
				case 17:
				{
					if (audioService != null && playlist != null)
					{
						boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrentTrack)
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							
							// Stop playback.
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
									.getClass());
							startService(intent);
						}
					}
					break;
				}
				// Resets saved progress for the track; if it is the current track, the player is
				// also reset first.
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						// With a bound cache service, saved progress is reset for any track.
						// Without one, only the current track's player position is reset.
						boolean needUpdate = false;
						boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrentTrack)
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							
							needUpdate = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
							needUpdate = true;
						}
						if (needUpdate)
						{
							BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19:
				{
					if (playlist != null)
					{
						AudioItem deleteItem = playlist.getItem(index);
						if (deleteItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(deleteItem.getUri());
							}
							else
							{
								// Set up delete.
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
										this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", deleteItem.getUri());
								
								// Start the service.
								this.startService(intent);
							}
						}
					}
					break;
				}
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Order matters: the controls are inflated before the buttons are looked up, and instance
	 * state is read before deciding whether to load a saved playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Inflate the radio controls into the player stub.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default text color.
					}
				}
			}
		}
		
		// The controls must be inflated above first; otherwise these lookups find nothing and no
		// listeners are set.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		Analytics.initTracking(this);
		
		// Only the -1 sentinel is replaced, so a theme colour that is already set is kept.
		if (themeColor == -1)
		{
			themeColor = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48640_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB: alpha 0x7F (127 of 255, about half opaque) over the grey 0x333333.
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			// These keys match the ones onSaveInstanceState writes.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending lookup counts as restoring track info even when the dialog was not
			// showing.
			restoringTrackInfo = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			// Restored so that onCreateOptionsMenu can show the spinner again once the menu is
			// built.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		
		// Always false at creation; updateList acts only when something has set it.
		pendingPlaylistSync = false;
		
		// While the manager is busy its broadcast will deliver the playlist, so none is built
		// here.
		if (!Radio48640_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Expandable playlists come from the manager by broadcast; other playlists are built
			// here at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48640_track_types,
					R.array.Radio48640_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				
				// A saved playlist up to one day old is accepted, unless track info is being restored.
				loadSavedPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// Built synchronously from the resource arrays, so the list can be set up right
				// away.
				playlist = new PlaylistBuilder(this)
						.setName("Radio48640/radio_playlist_311032_315366_48640")
						.setTracks(this, R.array.Radio48640_track_files, R.array.Radio48640_track_titles,
								R.array.Radio48640_track_descriptions, R.array.Radio48640_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Only on a fresh start; a restore already read these flags from the bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio48640_track_types,
						R.array.Radio48640_track_files);
			}
			// If the manager is in the middle of expanding, the spinner shows now and its
			// broadcast hides it later.
			if (Radio48640_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			screenRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The list is registered for context menus in onCreate, so menuInfo is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Menu items carry info.position; onContextItemSelected adds listOffset again.
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			
			if (item != null)
			{
				String name = item.getTitle();
				menu.setHeaderTitle(name);
				
				// The item id is the list position, which onContextItemSelected turns back into a
				// playlist index.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				String title = getString(R.string.audio_context_menu_title);
				menu.setHeaderTitle(title);
			}
			
			// Ringtone is offered only with telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareMenuEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	
	static void resetTrackInfo(Radio48640 radio)
	{
		radio.pendingTrackInfoItem = null;
	}
	
	static void bindTrackInfoViews(Radio48640 radio)
	{
		radio.trackInfoScrollY = 0;
	}
	
	static void prepareTrackInfo(Radio48640 radio)
	{
		radio.trackInfoTask = null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			// Dialog ids: 0 comes from DialogFactory, 2 shows track info, and 3 is the progress
			// dialog shown while the info is fetched.
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				// Kept so that onPrepareDialog can fill it and onSaveInstanceState can read its
				// scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						.setOnCancelListener(new DialogCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new TaskCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (this.showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.a("share_history.xml");
				provider.a(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);
		
		// The refresh item exists only for expandable playlists; refreshInProgress defers the
		// spinner until the menu has been created.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		// A running track info lookup is cancelled and dropped along with the activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		// The background drawables are detached from the view once the activity is destroyed.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final int index = listOffset + position;
		
		// Only a non-negative playlist index starts playback; the superclass is called either way.
		if (index >= 0)
		{
			playTrackAt(index);
			Analytics.sendEvent("Radio", "Play", "Radio48640");
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean handled = false;
		
		switch (menuItem.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			// The list position is saved first so updateList can restore it after the playlist is
			// replaced.
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				
				Analytics.sendEvent("Radio", "Refresh", "Radio48640");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			// handled stays false for the shuffle items, so they are also passed to
			// ActionBarHelper and then to the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists; otherwise they go on
				// to ActionBarHelper.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					AudioService service = this.audioService;
				}
				
				// This case always shows the no-current-track message.
				String error = getString(R.string.no_current_track);
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}
		
		if (!handled)
		{
			if (!ActionBarHelper.handleMenuItem(this, menuItem))
			{
					return super.onOptionsItemSelected(menuItem);
			}
		}
		
		return true;
	}
	
	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
		// Each pause saves the list position and player state for the next updateList.
		savePosition();
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
			case 2:
				// Each empty field hides its heading, divider line and text, so only details that
				// are present are shown.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						// An empty title shows track_has_no_title rather than hiding the title
						// row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleText.setText(trackInfoTitle);
						}
						else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View headingDiv = trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.VISIBLE);
						}
						if (text != null)
						{
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.GONE);
						}
						if (text != null)
						{
							text.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					headingDiv = trackInfoView.findViewById(R.id.album_line);
					text = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.VISIBLE);
						}
						if (text != null)
						{
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.GONE);
						}
						if (text != null)
						{
							text.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.year_heading);
					headingDiv = trackInfoView.findViewById(R.id.year_line);
					text = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.VISIBLE);
						}
						if (text != null)
						{
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.GONE);
						}
						if (text != null)
						{
							text.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					headingDiv = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.VISIBLE);
						}
						if (text != null)
						{
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.GONE);
						}
						if (text != null)
						{
							text.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.description_heading);
					headingDiv = trackInfoView.findViewById(R.id.description_line);
					text = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.VISIBLE);
						}
						if (text != null)
						{
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							
							// Run after the scroll view has been laid out.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted so the scroll happens after layout, when the
								// description's height is known.
								scrollView.post(new ScrollToBottomTask(this, scrollView));
							}
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (headingDiv != null)
						{
							headingDiv.setVisibility(View.GONE);
						}
						if (text != null)
						{
							text.setVisibility(View.GONE);
						}
					}
				}
				break;
			case 3:
				// Live streams are queried remotely; asset tracks open a file descriptor under the
				// playlist folder; other tracks are read from their URI.
				if (pendingTrackInfoItem != null)
				{
					// The item stays pending while the lookup runs, and onSaveInstanceState keeps
					// it so that a recreated activity can resume the lookup.
					final AudioItem item = pendingTrackInfoItem;
					if (item.getSource().isLiveStream())
					{
						pendingTrackInfoItem = item;
						Radio48640TrackInfoCallback callback = new Radio48640TrackInfoCallback(this, item);
						RemoteInfoTask task = new RemoteInfoTask(callback);
						// Kept in trackInfoTask so that onDestroy can cancel the lookup.
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else
					{
						pendingTrackInfoItem = item;
						RadioTrackMetadataCallback callback = new RadioTrackMetadataCallback(this, item);
						
						// Asset tracks are read through an asset file descriptor.
						if (item.isAsset())
						{
							AssetInfoTask task = new AssetInfoTask(callback);
							trackInfoTask = task;
							
							try
							{
								String uri = item.getUri();
								
								// Build full path.
								String folder = playlist != null ? playlist.getFolder() : null;
								String fullUri;
								// An empty folder means the URI is already the asset path;
								// otherwise "folder/uri".
								if (folder == null || "".equals(folder))
								{
									fullUri = uri;
								}
								else
								{
									// Example: folder "radio" and uri "a.mp3" give "radio/a.mp3".
									fullUri = folder + "/" + uri;
								}
								
								task.execute(getAssets().openFd(fullUri));
							}
							catch (IOException e)
							{
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								// On failure the error is posted rather than shown during dialog
								// preparation.
								if (mainHandler != null)
								{
									mainHandler.post(new TrackInfoErrorTask(this, item));
								}
							}
						}
						else
						{
							// Other tracks are read from their URI.
							StreamInfoTask task = new StreamInfoTask(callback);
							trackInfoTask = task;
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					if (mainHandler != null)
					{
						// With no pending item there is nothing to look up, so an error toast is
						// posted instead.
						mainHandler.post(new UnableToGetInfoToast(this));
					}
					Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
				break;
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// After a restart an expanded playlist is expanded again and a saved one reloads if under
		// a day old.
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48640_PlaylistManager.readStatus(this);
			// EXPANDED rebuilds from the resources and SAVED reloads the file; any other status
			// leaves the playlist as it is.
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// Accept a saved playlist up to one day old.
				loadSavedPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Retrieve list state.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Set up list state here so that the adapter is there ready to accept
		// the state.
		if (listState != null)
		{
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Save list state.
		ListView lv = this.getListView();
		listState = lv.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null)
		{
			// Written only while a lookup is pending; onCreate treats a missing key as no pending
			// item.
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// Save scroll position of dialog, if showing it.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// Saved only while the dialog is showing; otherwise the key is absent and onCreate
				// reads 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Save track info fields.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeColor);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// serviceBinding stops a second bind while one is still connecting.
		if (!serviceConnected && !serviceBinding)
		{
			serviceBinding = true;
			
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this,
					AudioService.class);
			// Same player type value that Play sends with its intent.
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceConnected)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Receivers are registered here and unregistered in onStop, so each is registered at most
		// once.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Radio48640$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				this.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio48640$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				this.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio48640$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				this.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		
		// Brings the controls up to date with a service that may have changed while the activity
		// was stopped.
		updateNowPlaying();
		
		Analytics.activityStart(this, "Radio");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio48640_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (loadTask != null)
		{
			// The cache sync task is cancelled with interruption when the activity stops.
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Only a connected binding is released; a bind still in progress is left alone.
		if (serviceConnected)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceConnected)
		{
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}
		if (audioReceiver != null)
		{
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The views are dropped here so that they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// The spinner is cleared on stop whether or not an expansion is still running.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);

		Analytics.activityStop(this);
		
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService svc = this.audioService;
	}
}
