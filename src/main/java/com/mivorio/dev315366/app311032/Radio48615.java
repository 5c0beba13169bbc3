/*
 * A list activity that shows a fixed radio playlist and drives an AudioService to play it.
 * onCreate either builds the playlist from resource arrays or, when the tracks are expandable, has
 * Radio48615_PlaylistManager load or expand a cached JSON copy that arrives later by broadcast.
 * onStart binds AudioService and AudioCacheService and registers three receivers; onStop saves the
 * playlist, unbinds the services and unregisters the receivers. Buttons, list clicks and menus
 * become intents started on the service, and the receivers feed its broadcasts back into the
 * title, time, seek bar and buttons.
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

public class Radio48615 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; supplies the action bar style looked up under "list" in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means no accent yet; onCreate replaces it with ActionBarHelper.getThemeId, and the value
	 * is then passed to ActionBarHelper's theming and title calls.
	 */
	int accentColor = -1;

	/**
	 * Null until onCreate builds it or the playlist-manager receiver installs a loaded or expanded
	 * one; most handlers check it for null before use.
	 */
	Playlist playlist;
	private ImageView backgroundImage;		// So we can free it when we finish

	/**
	 * Last text given to setTrackTitle; saved as "StatusText" across recreation and compared with
	 * the no_track string by the audio receiver before blanking the title.
	 */
	String statusText;
	private TextView trackTitleView;
	/**
	 * Found lazily by setTimeText; the receivers show it and start the ticker only after it has
	 * been found.
	 */
	TextView timeCurrentView;
	/**
	 * Set to null in onStop; the audio receiver's Stopped case looks it up again, and the other
	 * cases skip the seek bar while it is null.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackSource = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * onCreate resets it to false; when it is true, updateList may restart playback at track 0 and
	 * then clears it.
	 */
	boolean needsListRefresh;			// Need to refresh the list when the playlist exists

	private Parcelable listState;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Non-null only after onCreateOptionsMenu kept the refresh item, which happens when
	 * needRefreshAction is true; showing and hiding the spinner both go through it.
	 */
	private MenuItem refreshMenuItem;

	private boolean refreshProgressPending;		// Set when progress display pending
	private boolean needRefreshAction;			// Set when the refresh action is shown
	/**
	 * Computed by Playlist.isExpandable from the track type and file arrays on a fresh start and
	 * restored from the bundle otherwise. It decides whether the playlist goes through the
	 * manager, is reloaded on restart and is saved on stop.
	 */
	private boolean playlistExpandable;

	// Set to true when audio service is bound to this activity
	boolean serviceBound = false;

	/**
	 * Set before each bindService call for the audio connection, so onStart does not bind a second
	 * time while a bind is pending; onStop clears it only when serviceBound is true.
	 */
	private boolean serviceBinding = false;

	/**
	 * Set to true when ringtone menu should be enabled.
	 */

	private boolean ringtoneMenuEnabled = false;
	/**
	 * Together with ringtoneMenuEnabled above, these flags gate both adding the matching context
	 * menu entries and acting on them in onContextItemSelected.
	 */
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled  = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item from the options menu.
	 */
	private boolean	shareProviderEnabled = false;

	private static boolean showHints = true;

	boolean blinkVisible = false;

	/**
	 * Created while the activity is constructed, so tasks posted from onPrepareDialog run on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Example: with offset 0, list row 3 maps to playlist index 3; both context menu callbacks and
	 * onListItemClick add it.
	 */
	private int listOffset = 0;		// Add this to list position numbers when needed

	/** The current display rotation, as returned by Display.getRotation() */
	private int displayRotation = -1;


	/**
	 * Checked for null before most uses here and in the receivers; onDestroy sets it to null.
	 */
	AudioService audioService;				// Non-null if we are using AudioService
	AudioCacheService cacheService;		// Non-null if we are using AudioCacheService

	/**
	 * The receiver linking us to the service.
	 */
	private Radio48615$AudioServiceReceiver audioReceiver;

	private Radio48615$SetRingtoneReceiver setRingtoneReceiver;

	private Radio48615$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and dropped in onStop.
	 */
	CacheSyncTask48615 playlistLoadTask;

	/**
	 * Used for the bind in onStart and in playTrack, and unbound in onStop only when serviceBound
	 * is true.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection48615(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection48615(this);

	// Items for the Track Info dialog
	TrackInfoTask2 trackInfoTask;
		/**
		 * Item whose details are being fetched. It is saved under "GettingTrackInfo" so a
		 * recreated activity knows a fetch was pending, and cleared when an asset cannot be opened
		 * or in onDestroy.
		 */
		AudioItem trackInfoItem;
		String trackInfoTitle;
		String trackInfoAlbum;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;
		private View trackInfoView;
		/**
		 * Restored from the bundle; while it or a pending fetch is set, the load in onCreate
		 * passes a zero maximum age.
		 */
		boolean showingTrackInfo;
		int trackInfoScrollY;
		/**
		 * onStart binds the cache service only while it is false, and onStop unbinds only while it
		 * is true and then resets it.
		 */
		boolean cacheEnabled;

	TrackInfoTask2 pendingAction;

	/**
	 * Started by the audio receiver on Preparing, Stopped and Playing, and stopped on Paused or by
	 * the playlist receiver when the service is paused.
	 */
	ProgressTimer progressTicker = new ProgressTimer(
				new BlinkRunnable48615(this));
	/**
	 * Posted once with a one-second delay each time updatePlaybackUi runs while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable48615(this);

	/**
	 * Builds the share text for an item: the title, then any album, artist and year in parentheses
	 * joined by ", ", then the URI when the item asks to share it. An item with no title falls
	 * back to its URI. The result is always wrapped in the listening_to format, so even a null
	 * item yields that format applied to "".
	 */
	private String getTrackDescription(AudioItem item) {
		String title = "";

		if (item != null) {

			title = item.getTitle();

			if (title != null && title.length() > 0) {

				// If there is album, artist or year information
				// then add it

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum =
						album != null && album.length() > 0;
				boolean hasArtist =
						artist != null && artist.length() > 0;
				boolean hasYear =
						year != null && year.length() > 0;

				// Example: title "Song", no album, artist "Band" and year "1999" give "Song (Band,
				// 1999)"; an album alone gives "Song (Album)".
				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist) {
							title = title + ", " + artist;
						}
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasArtist) {
						title = title + artist;
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}
					title = title + ")";
				}
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title = title + " ";
					}
					title = title + item.getUri();
				}
			} else {
				// Without a title the URI alone is used, with no parentheses and no second copy of
				// the URI.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}

		title = getString(R.string.listening_to, title);

		return title;
	}

	/**
	 * Sets the item at offset as a ringtone, notification or alarm sound by starting
	 * SetRingtoneService with the item, the playlist folder and the type. It refuses with a long
	 * toast when external storage is not mounted, there is no playlist, the index is invalid or
	 * the item is null, the item is a live stream, or a ringtone is requested while isPhoneIdle is
	 * false.
	 */
	private void setItemAsSound(int offset, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(offset)) {
					item = playlist.getItem(offset);
					if (item != null) {
						// getSoundTypeName throws IllegalArgumentException for a type other than
						// ringtone, notification or alarm, and the context menu passes only those
						// three.
						if (item.getSource().isLiveStream()) {
							String format = getString(
									R.string.unable_to_set_live_stream,
									getSoundTypeName(type));
							Toast.makeText(
									Radio48615.this, format, Toast.LENGTH_LONG
									).show();
						} else if (!isPhoneIdle() &&
									type == RingtoneManager.TYPE_RINGTONE) {

							// A device without telephony can't have its ringtone set

							Toast.makeText(
								Radio48615.this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();

						} else {
							Intent intent = new Intent(Radio48615.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());

							intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					item = null;
				}
				// An invalid index and a null item both end here with a single error toast.
				if (item == null) {
					Toast.makeText(Radio48615.this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG
							).show();
				}
			} else {
				Toast.makeText(Radio48615.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();

			}
		} else {
			Toast.makeText(
					Radio48615.this,
					getString(
						R.string.unable_to_set_no_external_storage,
						getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the cached playlist file, passing
	 * ifOlderThanMilliSecs as its maximum age. onCreate passes 86400000 (24 × 60 × 60 × 1000, one
	 * day) or 0, and onRestart passes one day. Loading is asynchronous: the receiver registered in
	 * onStart handles the LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long ifOlderThanMilliSecs) {
		Intent intent = new Intent(
			"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.LOAD", null,
			Radio48615.this,
            Radio48615_PlaylistManager.class);

        // Fixed filename for the cached list

        intent.putExtra(
            "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
            "Radio48615_playlist.json");
        intent.putExtra(
            "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
            ifOlderThanMilliSecs);
		startService(intent);
	}

	/**
	 * Attaches the playlist to the list. The first call creates a PlaylistAdapter, and later calls
	 * swap the playlist into the existing adapter. The listView argument is only checked for null;
	 * the list itself comes from getListView().
	 */
	void updateList(ListView listView) {
		if (listView != null) {

			// Provide a list adapter

			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio48615.this,
						playlist, R.layout.audio_list_row_radio48615);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the last viewed position, if available.

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the row and pixel offset written by saveListState; with nothing saved both
			// default to 0, the top of the list.
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}

			if (needsListRefresh && playlist != null && audioService != null) {

				// Check if rebinding to the correct playlist.
				// A service can outlive the activity and its playlist

				Playlist servicePlaylist = audioService.getPlaylist();
				boolean serviceHasSavedPlaylist = playlist.isSameAs(
						servicePlaylist);

				// Example: if the service still has an older playlist active, isSameAs fails and
				// track 0 of this playlist starts. A service already active on this same playlist
				// is left alone.
				if (audioService.isIdle() ||
						(audioService.isActive() && !serviceHasSavedPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Applies the mode both to this activity's playlist and to the service's playlist, which may
	 * be different objects. It then stores mode.name() under PLAYLIST_MODE in the "AudioActivity"
	 * preferences file. Toast text that is null or empty shows nothing.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist =
			audioService != null ? audioService.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		// Store the new mode in preferences so it can be restored

		SharedPreferences prefs =
			getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, for repeat: the service, the local playlist and the
	 * REPEAT_MODE preference are each updated, and a null service or playlist is skipped.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Store the new mode in preferences so it can be restored

		SharedPreferences prefs =
			getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * A single Toast is kept and its text replaced, so quick repeated mode changes update one
	 * toast instead of queueing several.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Makes play visible and pause gone, or the reverse, and skips either button if its view
	 * cannot be found. Example: updatePlayButtons(true) while the service holds a different
	 * playlist still shows play and hides pause.
	 */
	void updatePlayButtons(boolean playing) {
		// If playing is true then we also see if the audio service
		// is playing the current playlist.

		if (playing) {
			playing = isPlayingPlaylist();
		}

		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service holds a file for the specified URL.
	 */
	final boolean isCached(String url) {
		// The test is whether a file exists at the path the cache service maps the URL to; with
		// cacheService null or an empty URL the answer is false.
		return cacheService != null && url != null && url.length() > 0 &&
				new File(cacheService.getPath(url)).exists();
	}

	/**
	 * Start playing the track at the specified offset in the playlist.
	 *
	 * @param offset the offset within the playlist of the track to play.
	 */
	void playTrack(int offset) {
		// playTrack assumes getListAdapter() is non-null, which holds once updateList has run; the
		// playlist index is moved before the service is given the playlist.
		if (playlist != null) {
			playlist.setCurrentIndex(offset);
		}

		// Get current selection so we'll know what to play

		AudioItem item = (AudioItem) getListAdapter().getItem(offset);

		// Without a bound service nothing is started, but the playlist index set above still
		// stands.
		if (item != null && audioService != null) {

			// Set up service to start playback when the Play intent is broadcast.

			audioService.setPlaylist(playlist);

			audioService.refreshPlaylist(); // Advance to selected track

			audioService.setAutoPlay(false);	// Use play button to play again

			// Start the service and issue play command.

			Intent i = new Intent(audioService.getPlayAction(),
				null, Radio48615.this, audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", offset);
			startService(i);

			// Clearing the cached title view makes the next updatePlaybackUi fetch the now-playing
			// text again.
			trackTitleView = null;

			// The same play intent is used for binding, so the service is both started and bound;
			// once it is bound, the screen is refreshed immediately.
			if (!serviceBound) {

				// Bind to the service and get updates from it.

				serviceBinding = true;
				bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Set updated playlist to audio service.
	 */
	static void syncPlaylist(Radio48615 player, Playlist updatedPlaylist) {
		// Hands updatedPlaylist to the service while keeping the service on the track it is
		// playing. If the service already holds a playlist that neither matches the activity's
		// playlist nor isSameAs updatedPlaylist, the method returns and the service keeps its own.
		// The receivers assign updatedPlaylist to player.playlist before calling, so the matches
		// check then compares against the new playlist itself.
		if (player.audioService != null && updatedPlaylist != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			if (servicePlaylist != null) {

				// Called before the comparisons below.
				Playlist.checkState();

				if (!servicePlaylist.matches(player.playlist)) {

					// The service playlist must be compatible with the newly
					// loaded playlist, else nothing can be done with it.

					if (!servicePlaylist.isSameAs(updatedPlaylist)) {
						return;
					}

					/*
					 * We can use the current service track if it's still the
					 * one being played, else we look for the track being played
					 * in the newly loaded playlist (by item, then by URL).
					 */

					int index = servicePlaylist.getCurrentIndex();
					// -1 means "no current track". It is also the not-found result of indexOf and
					// indexOfUri, which isValidIndex rejects below.
					boolean presetTrackIndexValid = index != -1;

					// The service's preset index is trusted only if the item at that index is the
					// one the service reports as current.
					if (presetTrackIndexValid) {
						AudioItem item = servicePlaylist.getItem(index);
						AudioItem sourceItem = player.audioService.getCurrentItem();
						presetTrackIndexValid = AudioItem.isSame(item, sourceItem);
					}

					// Example: the service was on index 4, but its current item now sits at index
					// 6 of the new playlist. indexOf finds 6, or indexOfUri finds it when the item
					// differs but shares the URI.
					if (!presetTrackIndexValid) {
						AudioItem currentItem = player.audioService.getCurrentItem();

						index = -1;
						if (currentItem != null) {
							index = updatedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = updatedPlaylist.indexOfUri(currentItem.getUri());
							}
						}

					}

					// An index still at -1 is rejected, leaving the new playlist's own current
					// index.
					if (updatedPlaylist.isValidIndex(index)) {
						updatedPlaylist.setCurrentIndex(index);
					}
				}

				// The player state is copied whether or not the index was remapped; when the
				// service had no playlist this step is skipped.
				updatedPlaylist.setPlayerState(player.audioService.getState());
			}

			player.audioService.setPlaylist(updatedPlaylist);
			player.audioService.refreshPlaylist();
		}

	}

	/**
	 * Set the current playback time text.
	 *
	 * @param current The text to display for the specified position in the track.
	 */
	void setTimeText(String current) {
		// The view is looked up once and reused; if the layout lacks it, the text is dropped.
		if (timeCurrentView == null) {
			timeCurrentView =
					((TextView)findViewById(R.id.time_current));
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(current);
		}
	}

	/**
	 * Get the display name associated with the specified ringtone type.
	 *
	 * @param ringtoneType The ringtone type to convert to a name.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundName;

		// Callers pass one of the three RingtoneManager types from context menu groups 1 to 3.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				soundName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundName = getString(R.string.alarm_sound);
				break;
			default:
				// Fail early on an unknown type.

				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}

		return soundName;
	}

	/**
	 * statusText is saved even when the title view cannot be found, so the text survives
	 * recreation.
	 */
	void setTrackTitle(String title) {

		// Save the title text so we can restore after orientation change

		statusText = title;

		if (trackTitleView == null) {
			trackTitleView =
					((TextView)findViewById(R.id.track_title));
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}


	/**
	 * Send an Intent to expand the playlist and notify us of changes when it's done.
	 */
	final void expandPlaylist() {
		// Starts an EXPAND request carrying the track resource array IDs, the cached file name and
		// a save-afterwards flag, then shows the refresh spinner. Beforehand, a new playlist with
		// this activity's fixed name, current mode and repeat OFF is registered with the manager
		// through setCurrentPlaylist. The receiver reads it back with getCurrentPlaylist on
		// PLAYLIST_EXPANDED. The local variable shadows the playlist field, which stays unchanged
		// until that broadcast.
		Intent intent = new Intent(
				"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
	            Radio48615_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(Radio48615.this)
				.setName("Radio48615/radio_playlist_311032_315366_48615")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (playlist != null) {
            Radio48615_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra(
		          "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
		          R.array.Radio48615_track_files);

			intent.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
		        R.array.Radio48615_track_titles);

			intent.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		        R.array.Radio48615_track_descriptions);

			intent.putExtra(
				"com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	            R.array.Radio48615_track_types);

			// Fixed filename for the cached list

            intent.putExtra(
                "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                "Radio48615_playlist.json");

            // Save the playlist once it has been expanded

            intent.putExtra(
	            "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	            true);

            startService(intent);
            showRefreshProgress();
		} else {
			// If the builder yields null, no request is sent and the list is redrawn with the
			// existing playlist.
			Toast.makeText(
					Radio48615.this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;

		if (mode == null) {
			// The order gives the activity's playlist priority over the service, so a loaded
			// playlist keeps its own mode.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Save the current position in the track listing.
	 */
	private void saveListState() {
		// Example: if row 12 is at the top with 30 pixels scrolled off, listIndex is 12 and
		// listTop is -30, which updateList feeds to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int offset = listItem == null ? 0 : listItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);

				// Save the player state and the current track
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * "Playing" here means the service holds a playlist that isSameAs this one, whatever its
	 * player state; the receivers and updatePlaybackUi act only when this is true.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());

	}

	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available or the device reports any phone type
		// other than PHONE_TYPE_NONE. On a device without a phone radio it is false, so setting a
		// ringtone is refused and hidden from the context menu.
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent describing what is playing. An active service
	 * supplies its now-playing text, skipped when it is the no_track string, plus the item URI
	 * when that is shareable. Otherwise getTrackDescription describes the playlist's current item,
	 * and with neither the action bar title is used. Example: now-playing "Morning Show" with an
	 * unshared URI gives the listening_to text for "Morning Show".
	 */
	private Intent buildShareIntent() {

		// Create a sharable text message describing what's playing.

		String title = "";

		if (audioService != null && audioService.isActive()) {
			String state = audioService.getNowPlayingText();
			if (state != null && state.length() > 0 &&
					!state.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, state);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (title.length() > 0) {
					title = title + " ";
				}
				title = title + item.getUri();
			}
		} else if (playlist != null) {
			int offset = playlist.getCurrentIndex();
			if (offset != -1) {
				title = getTrackDescription(playlist.getCurrentItem());
			}
		}

		if (title.length() == 0) {
			title = getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, accentColor));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, title);

		return sendIntent;
	}

	/**
	 * If the menu has not been created yet, the request is remembered in refreshProgressPending
	 * and replayed by onCreateOptionsMenu; the flag is also saved in the bundle so it survives
	 * recreation.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Clears the pending flag even without a menu item, so a spinner requested before the menu
	 * existed is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

    /**
     * Refreshes title, time and buttons only while the service holds this playlist. The title is
     * fetched only when trackTitleView is null, as after playTrack or onStop cleared it. A
     * position of -1 shows "0:00", and progressUpdater is posted a second later while the service
     * is playing.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = -1;

                position = audioService.getPosition();

                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

	/**
	 * Registers the current playlist with the manager and starts a SAVE to the fixed cached file;
	 * the receiver's PLAYLIST_SAVED branch does nothing.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.action.SAVE", null,
			Radio48615.this,
            Radio48615_PlaylistManager.class);

		// Fixed filename for the cached list

        intent.putExtra(
            "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
            "Radio48615_playlist.json");

        Radio48615_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			default:
				// No results are handled here.
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Respond to clicks in the layout for the activity.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Handles the transport buttons and mode boxes. Play hands this playlist to the service
		// and starts it at the current index, or 0 without a playlist, with the same PLAYER_TYPE
		// value 3 that onStart sends. Prev and next go through the service only when it holds this
		// playlist; otherwise the local playlist moves and the list is redrawn. Shuffle toggles
		// between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, starting
		// from OFF when there is no playlist.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play does nothing until the service is bound.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					// Start the service at the current track

					Intent i = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					i.putExtra(
							"com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra(
							"com.mivorio.dev315366.app311032.extra.PLAYER_TYPE",
							3);
					startService(i);

					Analytics.sendEvent("Radio", "Play", "Radio48615");
				}

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {

                	startService(new Intent(audioService.getPreviousAction(),
                			null, this, audioService.getClass()));

                } else if (playlist != null) {
                	playlist.previous();
                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
                } else {
            		Toast.makeText(this,
            			R.string.error_no_playlist,
            			Toast.LENGTH_LONG).show();
            	}
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                	startService(new Intent(audioService.getNextAction(),
                			null, this, audioService.getClass()));
                } else if (playlist != null) {
                	playlist.moveToNext(AdvanceMode.MANUAL);
                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
            	} else {
           			Toast.makeText(this,
           				R.string.error_no_playlist,
           				Toast.LENGTH_LONG).show();
           	}
        } else if (id == R.id.indicator_shuffle_box) {
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        	} else {
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        	}
        } else if (id == R.id.indicator_repeat_box) {
        	switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
        	case OFF:
        		setRepeatMode(RepeatMode.ONE_TRACK,
        				getString(R.string.repeating_current_song));
        		break;
    		case ONE_TRACK:
        		setRepeatMode(RepeatMode.ALL_TRACKS,
        				getString(R.string.repeating_all_songs));
        		break;
    		case ALL_TRACKS:
        		setRepeatMode(RepeatMode.OFF,
        				getString(R.string.repeat_is_off));
          		break;
    		default:
    			break;
        	}
        }
		}
	}

	/**
	 * Runs a context menu command. onCreateContextMenu stores the raw list position as the item id
	 * and the command as the group id, and the position is shifted by listOffset here. Groups this
	 * switch does not know return super's result directly. Known groups always report handled,
	 * even when their guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// Determine which menu entry is selected
		boolean handled = false;

		int groupId = item.getGroupId();
		int offset = item.getItemId();

		/*
		 * The item id is the list position; the group id specifies the
		 * menu operation.
		 */

		if (offset != -1) {
			offset += listOffset;

			switch (groupId) {
			case 1:		// Ringtone
				if (ringtoneMenuEnabled) {
					setItemAsSound(offset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:		// Notification sound
				if (notificationMenuEnabled) {
					setItemAsSound(offset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:		// Alarm sound
				if (alarmMenuEnabled) {
					setItemAsSound(offset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:		// Share
				if (shareMenuEnabled) {
					Intent sendIntent = null;

					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(offset);
						if (selectedItem != null) {
							String title = getTrackDescription(selectedItem);

							if (title.length() == 0) {
								title = getString(R.string.listening_to,
									ActionBarHelper.getTitle(
											this, accentColor));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, title);

						} else {
							Toast.makeText(Radio48615.this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio48615.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:		// Track info
				// Track info shows progress dialog 3, whose onPrepareDialog starts the fetch for
				// trackInfoItem.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(offset);
					if (selectedItem != null) {
						selectedItem.getSource().isLiveStream();

						// Show dialog with wait message while track info is retrieved

						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			case 14:	// Play
				playTrack(offset);
				Analytics.sendEvent("Radio", "Play", "Radio48615");
				break;
			case 15:	// Play
				playTrack(offset);
				Analytics.sendEvent("Radio", "Play", "Radio48615");
				break;

			case 11: {	// Play and cache
				AudioItem selected;
				// Play-and-cache applies only to downloadable, non-live items. With cacheService
				// set it is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true goes
				// to AudioCacheService.
				if (playlist != null &&
						(selected = playlist.getItem(offset)) != null &&
						selected.isDownloadable() && !selected.getSource().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(selected.getUri(), false, true);
					} else {

						// Get AudioCacheService to handle the request.

						Intent i = new Intent(
								"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
						i.putExtra(
								"com.mivorio.dev315366.app311032.extra.FROM_URI",
								selected.getUri());
						i.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
						startService(i);
					}

					Analytics.sendEvent("Radio", "Play", "Radio48615");

				}
				break;
			}
			case 12: {	// Cache
				// Same as play-and-cache, but with autoplay false.
				AudioItem selected;
				if (playlist != null &&
						(selected = playlist.getItem(offset)) != null &&
						selected.isDownloadable() && !selected.getSource().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(selected.getUri(), false, false);

					} else {

						// Get AudioCacheService to handle the request.

						Intent i = new Intent(
							"com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(),
							AudioCacheService.class);
						i.putExtra(
								"com.mivorio.dev315366.app311032.extra.FROM_URI",
								selected.getUri());
						i.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
						startService(i);
					}
				}
				break;
			}
			case 13:	// Cancel caching
				// Cancelling needs cacheService to be set; without it the command is ignored.
				if (playlist != null && cacheService != null) {
					AudioItem selected = playlist.getItem(offset);
					if (selected != null) {
						cacheService.cancelDownload(selected.getUri());
					}
				}
				break;
			case 19: {	// Delete from cache
				AudioItem selected;
				if (playlist != null &&
						(selected = playlist.getItem(offset)) != null) {
					// Deletion goes through cacheService when set, otherwise through a DELETE
					// intent to AudioCacheService.
					if (cacheService != null) {
						cacheService.deleteItem(selected.getUri());
					} else {
						// Get AudioCacheService to handle the request.

						Intent i = new Intent(
							"com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null,
							getApplicationContext(),
							AudioCacheService.class);
						i.putExtra(
								"com.mivorio.dev315366.app311032.extra.FROM_URI",
								selected.getUri());
						startService(i);
					}
				}
				break;
			}
			case 16:	// Pause

				// Only acts when the service is playing this playlist

				if (audioService != null && playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(offset)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 17:	// Stop

				// Only acts when the service is playing this playlist

				if (audioService != null && playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(offset)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 18:	// Clear position
				// Clear position: for the service's current track, both the service position and
				// the cached progress are reset. For any other row only the cached progress is
				// reset, which needs cacheService. The list is redrawn only when something was
				// reset.
				if (audioService != null && playlist != null) {
					boolean update = false;
					if (playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(offset)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(offset), 0);
						}
						update = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(offset), 0);
							update = true;
						}
					}
					if (update) {
						BaseAdapter adapter =
							(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen, wires play, pause and stop, restores state from the bundle and starts
	 * getting the playlist. There are three paths. If the manager is already loading or expanding,
	 * nothing new starts and the receiver finishes the job. An expandable playlist is loaded from
	 * the cached file. Otherwise the playlist is built at once from the resource arrays and shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Define the contents of the transport control view

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The stub becomes the radio_controls layout; setInflatedId(View.NO_ID) leaves the
		// inflated view's own ID in place.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)
					inflated.findViewById(R.id.track_title);

				if (trackTitle != null) {
					// If the color string fails to parse, the exception is swallowed and the
					// default text color stays.
					try {
						trackTitle.setTextColor(
							ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}

		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = ((ImageButton) findViewById(R.id.stop));
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.initTracking(this);

			if (accentColor == -1) {
				accentColor = ActionBarHelper.getThemeId(this);
			}

	    	ActionBar afActionBar = getSupportActionBar();
	        if (afActionBar != null) {
		    	ActionBarHelper.setupActionBar(afActionBar, false,
		    			themeHelper.getStyle(this, "list"));
	        	ActionBarHelper.applyTheme(this, afActionBar, accentColor);
	        }

		// Long presses on rows open the context menu built by onCreateContextMenu.
		ListView listView = getListView();

		// Handle context menu selection

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio48615_background_image);
		}

		View frosting =
				findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Example: 255 / 2 is 127 (0x7F); shifted into the alpha byte and combined with
			// 0x333333, it gives 0x7F333333, a grey at about half opacity.
			int color = 255 / 2;
			color = (color << 24) | 0x00333333;
			frosting.setBackgroundColor(color);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was under way and a dialog that was open both count as pending track
			// info.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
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

			refreshProgressPending =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");

		} else {
			trackInfoPending = false;
		}

		needsListRefresh = false;

		// After recreation the manager may still be busy; then no new request starts, and the
		// playlist receiver sets up the list when the broadcast arrives.
		if (Radio48615_PlaylistManager.isLoadingOrExpanding(this)) {

			// The receiver will set up the view once loading or expansion has
			// completed

			if (savedInstanceState == null) {
				// The bundle already restored both values when it exists, so they are computed
				// only on a fresh start.
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio48615_track_types,
						R.array.Radio48615_track_files);
				needRefreshAction = playlistExpandable;
			}

			 if (Radio48615_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio48615_track_types,
					R.array.Radio48615_track_files);

			if (playlistExpandable) {

				// Load the playlist, refreshing it when over a day old unless
				// track info is being shown.

				needRefreshAction = true;
				// Example: a fresh start with no track info pending passes 86400000 ms, one day;
				// any pending or shown track info passes 0 instead.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ?
    				86400000L :
    				0L);

			} else {
				// Non-expandable tracks need no manager: the playlist is built here synchronously
				// from the four resource arrays.
				playlist = new PlaylistBuilder(Radio48615.this)
						.setName("Radio48615/radio_playlist_311032_315366_48615")
						.setTracks(Radio48615.this,
								R.array.Radio48615_track_files,
								R.array.Radio48615_track_titles,
								R.array.Radio48615_track_descriptions,
								R.array.Radio48615_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				updateList(listView);
			}
		}

		// Route volume control keys to our media stream

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);

		ServiceHelper.init(this);

		// Rotation is recorded only when a default display is reported.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries for a valid row only. Each item id is the raw list position, which
	 * onContextItemSelected shifts by listOffset, and the group id names the command: 6 track
	 * info, 1 ringtone, 2 notification, 3 alarm, 4 share. The ringtone entry also needs
	 * isPhoneIdle to be true, and track info needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offset = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem item = playlist.getItem(offset);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && isPhoneIdle()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialogs created here are reused by showDialog, and onPrepareDialog refreshes them on every
	 * showing. Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState. Dialog 3 is an indeterminate progress dialog with a cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch(id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:		// Track info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView =
					factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickDismissListener48615(this))
				.setOnCancelListener(new DismissListener48615(this))
				.create();
			break;
		case 3:		// Getting track info
			ProgressDialog pdialog =
				new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new CancelTaskListener48615(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share item is removed unless shareProviderEnabled is set. The refresh item is kept only
	 * when needRefreshAction is set, and a spinner requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider myShareActionProvider =
					(ShareActionProvider) shareItem.getActionProvider();

				myShareActionProvider.a("share_history.xml");

				// set sharing intent values
				myShareActionProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Common menu options

		ActionBarHelper.addMenuItems(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Restore progress if it was running

			if (refreshProgressPending) {
				showRefreshProgress();
			}

		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task and drops the references to it, its item and the
	 * service. The background view's image and background are cleared, so it no longer holds what
	 * onCreate loaded.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		// Cancel any running track info task

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Release current background image

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		int offset = position + listOffset;

		// Negative offsets are ignored for playback but still passed to super.
		if (offset >= 0) {
			playTrack(offset);
			Analytics.sendEvent("Radio", "Play", "Radio48615");
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expandPlaylist, so updateList can restore it once
	 * the rebuilt playlist arrives. Repeat items count as handled only when there is a playlist,
	 * and go-to-current-track always shows the no_current_track toast. Anything not handled falls
	 * through to ActionBarHelper and then super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:

			if (audioService	!= null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:

			saveListState();
			expandPlaylist();
			Analytics.sendEvent("Radio", "Refresh", "Radio48615");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// Shuffle cases leave handled false, so ActionBarHelper and super also see these items.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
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
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this,
					R.string.no_current_track, Toast.LENGTH_LONG
					).show();
			handled = true;
			break;
		}

		if (!handled) {

			// If we didn't find this menu item then let the
			// superclass handle it.

			handled = ActionBarHelper.handleMenuItem(this, item) ||
					super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {

		LifecycleTracker.onPause(this);

		super.onPause();

		// Saving the list position on every pause lets updateList restore it later, since
		// preferences persist beyond this activity instance.
		saveListState();

		retainingInstance = false;
	}

	/**
	 * Dialog 2 fills the track info view from the trackInfo fields. The title falls back to
	 * track_has_no_title, and artist, album, year, shoutcast and description each show their
	 * heading, line and text only when non-empty. Dialog 3 starts the fetch for trackInfoItem with
	 * a task chosen by source: remote info for live streams, asset info for assets, stream info
	 * otherwise. Dialog 0 is prepared by DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView =
						(TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomTask48615(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoCallback48615 streamCallback =
						new StreamInfoCallback48615(this, item);
					RemoteInfoTask streamTask =
						new RemoteInfoTask(streamCallback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					TrackInfoCallback48615 trackCallback =
						new TrackInfoCallback48615(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask =
							new AssetInfoTask(trackCallback);

						trackInfoTask = assetTask;

						try {
							String url = item.getUri();

							// Asset paths are relative to the playlist folder when one is set; for
							// example, folder "audio" and URI "one.mp3" open "audio/one.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}

							AssetFileDescriptor afd = getAssets().openFd(url);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							TrackInfoErrorTask48615 unableTask;

							e.printStackTrace();

							// When the asset cannot be opened, the pending state is cleared and
							// the error task is posted to the handler rather than run inline.
							trackInfoTask = null;
							trackInfoItem = null;

							unableTask = new TrackInfoErrorTask48615(this, item);
							if (handler != null) {
								handler.post(unableTask);
							}
						}
					} else {
						StreamInfoTask streamTask =
							new StreamInfoTask(trackCallback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// A null item shows an error toast through the handler and records an analytics
				// event instead of starting any task.
				if (handler != null) {
					handler.post(new UnableTrackInfoToast48615(this));
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info",
						"Error (AudioItem null)");
			}
 		} else if (id == 0) {
 			DialogFactory.prepareDialog(dialog);
 		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart. An EXPANDED status expands again, a
		// SAVED status reloads the cached file with a one-day maximum age, and other statuses do
		// nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus state = Radio48615_PlaylistManager.loadStatus(this);
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The list state is only stored here; onResume, which runs after this callback, applies it
	 * once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Restore the list if possible

		listState = state.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here must match those read in onCreate and onRestoreInstanceState. The
	 * track-info scroll offset is written only while that dialog is showing and its scroll view is
	 * found.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list if possible

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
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

		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless it is already bound or a bind is pending,
	 * and binds the cache service while cacheEnabled is false. Each of the three receivers is
	 * registered when its field is null, the state onStop leaves it in. updatePlaybackUi then runs
	 * with whatever service reference is present and does nothing without one.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(
				this.getSupportActionBar(), accentColor);

		playbackSource = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {

			// Connect to AudioService to make sure it's running

			serviceBinding = true;
			Intent i =
				new Intent("com.mivorio.dev315366.app311032.audio.action.START",
				null, this, AudioService.class);
			i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE",
					3);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheEnabled) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio48615$AudioServiceReceiver(Radio48615.this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {

			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio48615$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Track changes to the playlist

		if (playlistManagerReceiver == null) {

			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio48615$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();

		Analytics.activityStart(this, "Radio");

	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding it, then cancels the
	 * load task and unbinds both services. Each receiver is unregistered and its field nulled, so
	 * onStart registers fresh ones. The cached title view and seek bar are dropped, so they are
	 * looked up again when the activity returns.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Radio48615_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheEnabled) {
			unbindService(cacheConnection);
			cacheEnabled = false;
		}


        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
