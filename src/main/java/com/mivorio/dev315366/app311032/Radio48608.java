/*
 * A list screen for a fixed radio playlist that plays tracks through a bound AudioService.
 * onCreate either builds the playlist from resource arrays or, when the playlist is expandable,
 * asks Radio48608_PlaylistManager to load a saved copy, and expands it instead when loading fails.
 * Results come back as broadcasts to the nested receivers, which call back into package-visible
 * members such as syncServicePlaylist, refreshList and updatePlaybackUi. onStart binds the audio
 * and cache services and registers three receivers, and onStop saves, unbinds and unregisters, so
 * service references are only usable between those calls. Playback commands are startService
 * intents built from actions the service supplies, while shuffle and repeat modes go to both the
 * playlist and the service and are stored in shared preferences.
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

public class Radio48608 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The activity's current playlist; the playlist manager receiver replaces it after a load or
	 * expansion, and isPlayingPlaylist compares it with the service's playlist to decide whether
	 * controls and broadcasts apply.
	 */
	Playlist playlist;
	TrackInfoTask2 playlistLoader;
	/**
	 * Last text passed to setTrackTitle; it is saved in instance state and checked against the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	/**
	 * While true, onPrepareDialog fills the track info dialog, and onCreate requests the saved
	 * playlist with a maximum age of zero.
	 */
	boolean showingTrackInfo;
	/**
	 * Track info values for the dialog, restored from instance state in onCreate; a null or empty
	 * value hides that field's heading, divider and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	RadioCacheSyncTask fileTask;
	/**
	 * Computed from the resource arrays in onCreate; it decides whether the playlist goes through
	 * the playlist manager and whether onStop saves it and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once by
	 * onResume, which then clears it.
	 */
	private Parcelable listState;
	boolean cacheServiceBound;
	/**
	 * bindPending stops onStart from calling bindService again while an earlier bind from onStart
	 * or playTrack is outstanding; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	private boolean retainingInstance;
	/**
	 * Views are looked up lazily and cached; onStop drops the title view and seek bar, and
	 * playTrack drops the title view, so the next use looks them up again.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	AudioItem trackInfoItem;
	private PlayerType sourceType = PlayerType.STREAM;
	private Toast statusToast = null;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private static ThemeHelper actionBarHelper = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate resolves it once and later code reuses the value.
	 */
	int themeId = -1;
	/**
	 * needRefreshAction keeps the refresh item in the options menu; refreshInProgress below
	 * remembers a spinner requested before that item existed.
	 */
	private boolean needRefreshAction;
	boolean needsListRefresh;
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	/**
	 * Added to list and context menu positions to turn them into playlist indices.
	 */
	private int listOffset;
	/**
	 * These flags decide which context menu entries are offered, and onContextItemSelected checks
	 * them again before acting.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of configuring its provider.
	 */
	private boolean shareMenuEnabled = false;
	private static boolean playingAutomatically = true;
	boolean blinkVisible = false;
	private int displayRotation = -1;

	/**
	 * Both connections hold this activity; they are bound in onStart and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new RadioPlayerConnection2(this);

	private ServiceConnection cacheServiceConnection = new RadioCacheConnection2(this);

	/**
	 * The running track info lookup started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_PLAYLIST_LOAD = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * The group id picks the action in onContextItemSelected, while each item's own id carries the
	 * row's list position.
	 */
	private static final int AUDIO_RINGTONE_GROUP_ID = 1;
	private static final int AUDIO_NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int AUDIO_ALARM_SOUND_GROUP_ID = 3;
	private static final int AUDIO_SHARE_GROUP_ID = 4;
	private static final int AUDIO_TRACK_INFO_GROUP_ID = 6;
	private static final int AUDIO_DOWNLOAD_GROUP_ID = 11;
	private static final int AUDIO_TRY_DOWNLOAD_GROUP_ID = 12;
	private static final int AUDIO_CANCEL_DOWNLOAD_GROUP_ID = 13;
	private static final int AUDIO_PLAY_GROUP_ID = 14;
	private static final int AUDIO_PLAY_NO_CELL_GROUP_ID = 15;
	private static final int AUDIO_TRACK_PAUSE_GROUP_ID = 16;
	private static final int AUDIO_TRACK_STOP_GROUP_ID = 17;
	private static final int AUDIO_TRACK_RESET_GROUP_ID = 18;
	private static final int AUDIO_DELETE_CACHED_GROUP_ID = 19;

	/**
	 * Started and stopped by the audio service receiver as the player state changes.
	 */
	ProgressTimer progressController = new ProgressTimer(new VisibilityBlinker2(this));
	/**
	 * Posted to run one second later by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);
	/**
	 * Used to post the track info error runnables so they run after onPrepareDialog has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * Non-null exactly between onStart and onStop, which is how onStart avoids registering a
	 * receiver twice.
	 */
	private Radio48608$SetRingtoneReceiver ringtoneReceiver;
	private Radio48608$AudioServiceReceiver audioServiceReceiver;
	private Radio48608$PlaylistManagerReceiver playlistManagerReceiver;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items left unhandled fall through to ActionBarHelper.handleMenuItem and then to the
		// superclass, in that order.
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					// Stop the service
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio48608");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// The shuffle items change the mode and still report false, so ActionBarHelper and
				// the superclass see them too.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items are passed on unhandled rather than changing
				// only the service.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			// Whatever the playlist state, this item ends by showing the no-current-track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
		}
		
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the mode to the service and the local playlist, each only when present, and stores
	 * the enum name under REPEAT_MODE in the shared AudioActivity preferences. A non-empty message
	 * is then shown as a toast; a null message gives none.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String modeString = mode.name();
				editor.putString("REPEAT_MODE", modeString);
				editor.commit();
			}
		}
		if ((statusMessage != null) && (statusMessage.length() > 0)) {
			showToast(statusMessage);
		}
	}

	/**
	 * Unlike setRepeatMode, this sets the mode on the service's playlist object, which can differ
	 * from the local one, and stores it under PLAYLIST_MODE; getPlaylistMode reads the mode back
	 * from the playlists, not from preferences.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String modeString = mode.name();
				editor.putString("PLAYLIST_MODE", modeString);
				editor.commit();
			}
		}
		if ((statusMessage != null) && (statusMessage.length() > 0)) {
			showToast(statusMessage);
		}
	}

	/**
	 * One Toast is created on first use and reused, so a new message replaces the text of the
	 * previous one; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int position, long id) {
		// Adapter positions are shifted by listOffset; a negative result plays nothing, but the
		// click still reaches the superclass.
		int actualPosition = listOffset + position;
		if (actualPosition >= 0) {
			playTrack(actualPosition);
			Analytics.sendEvent("Radio", "Play", "Radio48608");
		}
		super.onListItemClick(lv, view, position, id);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					// The service gets this playlist before the play intent, so TRACK_INDEX refers
					// to it: the playlist's current index, or 0 without a playlist. The player
					// type extra is the same value 3 that onStart binds with.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();

						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, 
								audioService.getClass());
						int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
						playIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
						startService(playIntent);
						Analytics.sendEvent("Radio", "Play", "Radio48608");
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, 
								audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, 
								audioService.getClass());
						startService(stopIntent);
					}
					break;
				case R.id.prev:
					if (isPlayingPlaylist()) {
						Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, 
								audioService.getClass());
						startService(prevIntent);
					} else if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
						Intent nextIntent = new Intent(audioService.getNextAction(), null, this, 
								audioService.getClass());
						startService(nextIntent);
					} else if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
					}
					break;
				case R.id.indicator_repeat_box:
					// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the mode
					// reads as OFF, so each tap selects ONE_TRACK and only the service and
					// preferences change.
					RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (mode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK, 
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS, 
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
					}
					break;
			}
		}
	}

	/**
	 * Builds each dialog once for its id; the content is filled later in onPrepareDialog, which is
	 * why the inflated track info view is kept in trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_PLAYLIST_LOAD:
				dialog = DialogFactory.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new RadioClickListener(this))
						.setOnCancelListener(new RadioCancelListener(this))
						.create();
				break;
			case DIALOG_GET_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new RadioLoadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Maps a RingtoneManager type to its label; any value other than the three types throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Checks run in order: mounted external storage, then a playlist, then a valid index, then a
	 * track that is not a live stream. Each failure shows its own toast instead of starting
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringTone) {
		// Make sure we have accessible external storage
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Make sure we have a playlist
			if (playlist != null) {
				// Make sure we have a track
				AudioItem track = null;
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				
				if (track != null) {
					// Make sure it's not a live stream
					if (track.getSource().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
										ringtoneTypeName(ringTone)), 
								Toast.LENGTH_LONG).show();
					} else if (isCellularPhone() || (ringTone != 1)) {
						// TYPE_RINGTONE equals 1, so only phone ringtones need a cellular phone;
						// notification (2) and alarm (4) types reach the service on any device.
						Intent ringIntent = new Intent(this, SetRingtoneService.class);
						ringIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", track);
						ringIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						ringIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringTone);
						startService(ringIntent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringTone)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Refills the dialog each time it is shown. For track info, the saved fields are copied into
	 * the view; for the lookup dialog, the task that fetches them is started; the playlist load
	 * dialog is handed to DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {			
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// Unlike the other fields below, the title is never hidden; an empty one shows
					// the track_has_no_title text.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll runnable is posted so it runs after the view has handled the
						// new description text.
						ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new RadioScrollToBottomRunnable(this, scrollView));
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
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Start the task to get track info
			AudioItem track = trackInfoItem;
			if (track != null) {
				// Live streams are queried by URI with RemoteInfoTask. Other tracks report through
				// RadioMetadataCallback, reading assets from a file descriptor and other sources
				// from their URI via StreamInfoTask.
				if (track.getSource().isLiveStream()) {
					trackInfoItem = track;
					RadioTwoTrackInfoListener listener = 
							new RadioTwoTrackInfoListener(this, track);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					trackInfoTask = task;
					task.execute(track.getUri());
				} else {
					trackInfoItem = track;
					RadioMetadataCallback callback = new RadioMetadataCallback(this, track);
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String fileName = track.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset names are relative to the playlist folder: folder "music" and
							// URI "a.mp3" open "music/a.mp3", while a null or empty folder leaves
							// the URI as it is.
							if ((folder != null) && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(fileName);
							task.execute(descriptor);
						} catch (IOException ex) {
							// When the asset cannot be opened, the task and item are cleared and
							// the error runnable is posted rather than run inside onPrepareDialog.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							Handler myHandler = handler;
							if (myHandler != null) {
								RadioErrorTrackInfoTask infoTask = 
										new RadioErrorTrackInfoTask(this, track);
								myHandler.post(infoTask);
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(track.getUri());
					}
				}
			} else {
				// With no track to look up, the toast runnable is posted through the handler and
				// the failure is reported to analytics.
				Handler myHandler = handler;
				if (myHandler != null) {
					// Report the error through the handler
					RadioToastErrorRunnable errorRunnable = 
							new RadioToastErrorRunnable(this);
					handler.post(errorRunnable);
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_PLAYLIST_LOAD) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider is passed the history file name and then an intent built by
		// buildShareIntent from the current track.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider)shareItem.getActionProvider();
				shareProvider.a("share_history.xml");
				Intent shareIntent = buildShareIntent();
				shareProvider.a(shareIntent); 
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// A refresh requested before the menu existed was recorded in refreshInProgress, and its
		// spinner is shown now that the item exists. Without the refresh action, refreshMenuItem
		// is cleared, so later spinner requests are only recorded.
		if (needRefreshAction) {
			// Get the refresh button
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				// Show the progress indefinitely 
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

	/**
	 * Cancels a pending track info lookup and drops references to the service, the lookup item and
	 * the background drawables; unbinding and receiver removal are done in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService myAudioService = audioService;
		
		// Cancel any track info task
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the list index and scroll offset on every pause, so refreshList can restore them when
	 * the list is rebuilt.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();

		// Save the list index and scroll position
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Builds the controls and action bar and restores saved fields. Then, unless a load or
	 * expansion is already running, it either builds the playlist from resource arrays or asks the
	 * playlist manager to load it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The radio controls layout is inflated into the stub; passing -1 (View.NO_ID) lets the
		// inflated root keep its own id, and a null result hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			int layoutId = R.layout.radio_controls;
			stub.setLayoutResource(layoutId);
			stub.setInflatedId(-1);
			View controlsView = stub.inflate();
			if (controlsView != null) {
				TextView trackTitle = 
						(TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the colour string is rejected, the title keeps its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Just use default color
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// Only play, pause and stop are wired to onClick here.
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
		// Set the theme
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, actionBarHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView list = getListView();
		
		// Register as a handler for Context menus
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48608_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7f, about half opacity, over grey 0x333333.
			int color = 0x7f333333;
			frosting.setBackgroundColor(color);
		}
		// True when a track info lookup was in progress before recreation; if the playlist is
		// loaded below, this makes its maximum age zero.
		boolean isInstalled = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				isInstalled = true;
			}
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
			refreshInProgress = 
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Starts false, so the refreshList call made during this creation does not autoplay.
		needsListRefresh = false;
		// See if we need to start the track loader
		if (!Radio48608_PlaylistManager.isLoadingOrExpanding(this)) {
			// We're not already loading or expanding a playlist
			int trackTypesResId = R.array.Radio48608_track_types;
			int filesResId = R.array.Radio48608_track_files;
			int titlesResId = R.array.Radio48608_track_titles;
			int descriptionsResId = R.array.Radio48608_track_descriptions;
			int trackTypesId = R.array.Radio48608_track_types;
			
			// An expandable playlist is loaded through the playlist manager and arrives later as a
			// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the refresh action is enabled for
			// it.
			playlistExpandable = Playlist.isExpandable(this, trackTypesResId, filesResId);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Start loading the saved playlist
				long maxAgeMilliseconds;
				// 24 × 60 × 60 × 1000 gives 86,400,000 ms, one day; a restored dialog or lookup
				// uses zero instead.
				if (!showingTrackInfo && !isInstalled) {
					maxAgeMilliseconds = 24 * 60 * 60 * 1000;
				} else {
					maxAgeMilliseconds = 0;
				}
				loadPlaylist(maxAgeMilliseconds);
			} else {
				// Build the playlist from the resource arrays
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// A non-expandable playlist is built synchronously from the resource arrays with
				// repeat OFF and shown at once, without any manager broadcast.
				builder = builder.setName("Radio48608/radio_playlist_311032_315366_48608");
				PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
				PlaylistMode playlistMode = getPlaylistMode();
				RepeatMode repeatMode = RepeatMode.OFF;
				builder = builder.setTracks(this, filesResId, titlesResId, descriptionsResId, trackTypesId);
				builder = builder.setLoadMode(loadMode).setPlaylistMode(playlistMode).setRepeatMode(repeatMode)
						.setOwner(getClass().getName());
				playlist = builder.build();
				refreshList(list);
			}
		} else {
			
			// A load or expansion is already running; on a fresh start the expandable flag is
			// recomputed, otherwise the restored values stand.
			if (savedInstanceState == null) {
				int trackTypesResId = R.array.Radio48608_track_types;
				int filesResId = R.array.Radio48608_track_files;
				playlistExpandable = Playlist.isExpandable(this, trackTypesResId, filesResId);
				// We'll need to refresh the action bar
				needRefreshAction = playlistExpandable;
			}

			if (Radio48608_PlaylistManager.isExpanding(this)) {
				// Show progress while the playlist is still expanding
				showRefreshProgress();
			}
		}
		
		// Enable the volume control keys
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);
		
		// The current rotation is recorded once per creation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast assumes the menu comes from the list registered in onCreate. Items use the raw
		// adapter position as their id, and onContextItemSelected adds listOffset itself. Entries
		// appear only for a valid playlist index, and the track info entry only when the item
		// exists.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(AUDIO_TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a cellular phone, matching the check in setAsRingtone.
			if (ringtoneAllowed && isCellularPhone()) {
				menu.add(AUDIO_RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(AUDIO_NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(AUDIO_ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(AUDIO_SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
	 * non-cellular.
	 */
	private boolean isCellularPhone() {
		TelephonyManager telephonyManager = 
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isCellular = true;
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				isCellular = false;
			}
		}
		return isCellular;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the adapter position stored by onCreateContextMenu, and listOffset is
		// added once below; an id of -1 and unknown groups go to the superclass.
		int position = item.getItemId();
		boolean handled = true;
		
		if (position != -1) {
			int groupId = item.getGroupId();
			position += listOffset;
			switch (groupId) {
				case AUDIO_RINGTONE_GROUP_ID:
					// The allowed flags are checked again here, not only when building the menu.
					if (ringtoneAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case AUDIO_NOTIFICATION_SOUND_GROUP_ID:
					if (notificationAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case AUDIO_ALARM_SOUND_GROUP_ID:
					if (alarmAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case AUDIO_SHARE_GROUP_ID:
					if (shareAllowed) {
						// The share text comes from describeItem, falling back to listening to the
						// app title; the intent is only started when a track was found.
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
								String status = describeItem(track);
		
								if (status.length() == 0) {
									status = getString(R.string.listening_to, 
											ActionBarHelper.getTitle(this, themeId));
								}
								
								// Launch the share intent
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, status);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
		
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case AUDIO_TRACK_INFO_GROUP_ID:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							track.getSource().isLiveStream();
							trackInfoItem = track;
							// showDialog leads to onPrepareDialog, which starts the lookup for the
							// trackInfoItem set just before.
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case AUDIO_DOWNLOAD_GROUP_ID:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							// Only downloadable, non-live tracks are fetched. A bound cache
							// service is called directly; otherwise a DOWNLOAD intent is sent with
							// AUTOPLAY true. The try-download case below does the same with
							// AUTOPLAY false.
							if (track.isDownloadable()) {
								if (!track.getSource().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(track.getUri(), false, true);
									} else {
										// Not bound - call the cache service directly to download
										Intent downloadIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", 
												null, getApplicationContext(), 
												AudioCacheService.class);
										downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
										downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
										startService(downloadIntent);
									}
									Analytics.sendEvent("Radio", "Play", "Radio48608");
								}
							}
						}
					}
					break;
				case AUDIO_TRY_DOWNLOAD_GROUP_ID:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							if (track.isDownloadable()) {
								if (!track.getSource().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(track.getUri(), false, false);
									} else {
										// Not bound - call the cache service directly to download
										Intent downloadIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", 
												null, getApplicationContext(), 
												AudioCacheService.class);
										downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
										downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				case AUDIO_CANCEL_DOWNLOAD_GROUP_ID:
					// Cancelling needs a bound cache service; unlike download and delete, there is
					// no intent fallback.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case AUDIO_DELETE_CACHED_GROUP_ID:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else {
								// Not bound - call the cache service directly to delete
								Intent deleteIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", 
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", track.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				case AUDIO_PLAY_GROUP_ID:
					{
						playTrack(position);
						Analytics.sendEvent("Radio", "Play", "Radio48608");
					}
					break;
				case AUDIO_PLAY_NO_CELL_GROUP_ID:
					{
						playTrack(position);
						Analytics.sendEvent("Radio", "Play", "Radio48608");
					}
					break;
				case AUDIO_TRACK_PAUSE_GROUP_ID:
					if (audioService != null) {
						Playlist audioServicePlaylist = audioService.getPlaylist();
						// Pause and stop act only when the service holds this playlist and the row
						// is its current track; autoplay is switched off before the intent.
						if ((playlist != null) && playlist.isSameAs(audioServicePlaylist)) {
							if (playlist.isCurrentIndex(position)) {
								audioService.refreshPlaylist();
								audioService.setAutoPlay(false);
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(pauseIntent);
							}
						}
					}
					break;
				case AUDIO_TRACK_STOP_GROUP_ID:
					if (audioService != null) {
						if ((playlist != null) && playlist.isSameAs(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(position)) {
								audioService.refreshPlaylist();
								audioService.setAutoPlay(false);
								Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(stopIntent);
							}
						}
					}
					break;
				case AUDIO_TRACK_RESET_GROUP_ID:
					if ((audioService != null) && (playlist != null)) {
						boolean isSelected = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						// If the row is the service's current track, the service position is reset
						// as well as the cached progress. Any other row only has its cached
						// progress set to 0, which needs a bound cache service.
						if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(position)) {
							isSelected = true;
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
						} else if (audioCacheService != null) {
							isSelected = true;
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						
						// Rows are redrawn only when a reset happened.
						if (isSelected) {
							// Refresh the list
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE request is started,
	 * since the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = 
				new Intent("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.action.SAVE", 
						null, this, Radio48608_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48608_playlist.json");
		// Pass the playlist    
		Radio48608_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Asks the manager to load the saved file, subject to maxAgeMilliseconds; the outcome arrives
	 * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = 
				new Intent("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.action.LOAD", 
						null, this, Radio48608_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48608_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}

	/**
	 * Places a template playlist, built with name, modes and owner but no tracks, in the manager's
	 * static slot. It then asks the manager to expand the resource arrays into it and save the
	 * result. The receiver handles PLAYLIST_EXPANDED or ERROR and hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent expandIntent = 
				new Intent("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.action.EXPAND", null, getApplicationContext(), 
						Radio48608_PlaylistManager.class);
		String assetFolder = "Radio48608/radio_playlist_311032_315366_48608";
		PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
		PlaylistMode playlistMode = getPlaylistMode();
		RepeatMode repeatMode = RepeatMode.OFF;
		PlaylistBuilder templateBuilder = new PlaylistBuilder(this);
		templateBuilder = templateBuilder.setName(assetFolder).setLoadMode(loadMode).setPlaylistMode(playlistMode);
		templateBuilder = templateBuilder.setRepeatMode(repeatMode).setOwner(getClass().getName());
		Playlist template = templateBuilder.build();
		if (template != null) {
			Radio48608_PlaylistManager.setCurrentPlaylist(template);
			int filesResId = R.array.Radio48608_track_files;
			int titlesResId = R.array.Radio48608_track_titles;
			int descriptionsResId = R.array.Radio48608_track_descriptions;
			int trackTypesId = R.array.Radio48608_track_types;
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", filesResId);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResId);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);
			String fileName = "Radio48608_playlist.json";
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", fileName);
			expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If no template can be built, the current playlist is shown as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Update the list with what we have
			refreshList(getListView());
		}
	}

	/**
	 * With a refresh item the spinner appears at once; otherwise the request is stored in
	 * refreshInProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the visible spinner and any stored request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist. It then
	 * restores the position written by saveListPosition, defaulting to index 0 at offset 0. A null
	 * list skips everything, including autoplay.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			// Refresh the list
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48608);
				setListAdapter(adapter);
			} else {
				// The cast assumes the adapter was created by this method.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the list index and scroll position
			int index = 0;
			int top = 0;

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				index = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// needsListRefresh is the only trigger for autoplay. Track 0 starts when the service
			// is idle, or active on a different playlist, and the flag is then cleared.
			if (needsListRefresh && (playlist != null) && (audioService != null)) {
				boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isActive() && !isCurrent) {
					// Start playing the first item
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Hands the playlist to the audio service, carrying over the current track and player state
	 * from the playlist the service already holds.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentAudioServicePlaylist = audioService.getPlaylist();
			if (currentAudioServicePlaylist != null) {
				Playlist.checkState();
				// When the service's playlist matches the activity's current one, the index search
				// is skipped and only the player state is copied. Otherwise the service must hold
				// a playlist that isSameAs the new one, or the method returns and the service
				// keeps its playlist.
				if (!currentAudioServicePlaylist.matches(playlist)) {
					if (!currentAudioServicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Get the previous position
					int selectedTrackIndex = currentAudioServicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item the service
					// reports as current. Otherwise that item is searched for in the new playlist,
					// first with indexOf and then by URI; a track that moved from row 4 to row 2
					// yields 2.
					if ((selectedTrackIndex == -1) || !AudioItem.isSame(
							currentAudioServicePlaylist.getItem(selectedTrackIndex), 
							audioService.getCurrentItem())) {
						// Try to find the current track in the new playlist
						AudioItem selectedTrack = audioService.getCurrentItem();
						if (selectedTrack != null) {
							selectedTrackIndex = newPlaylist.indexOf(selectedTrack);
							if (selectedTrackIndex == -1) {
								selectedTrackIndex = newPlaylist.indexOfUri(selectedTrack.getUri());
							}
						} else {
							selectedTrackIndex = -1;
						}
					}
					// Set the track to resume playing (if any)
					if (newPlaylist.isValidIndex(selectedTrackIndex)) {
						// An index of -1 or out of range leaves the new playlist's own current
						// index untouched.
						newPlaylist.setCurrentIndex(selectedTrackIndex);
					}
				}
				// Player state is copied only when the service already had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at its cache
	 * path; getPath is not reached otherwise.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

    /**
     * Stores the first visible row and its top offset in pixels, 0 when the list has no children,
     * for setSelectionFromTop in refreshList; it also stores the playlist's player state name and
     * current index.
     */
    private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View trackView = getListView().getChildAt(0);
		int pos = (trackView == null) ? 0 : trackView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", pos);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * A list state saved across recreation is applied once and then cleared.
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored list state waits in listState until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * For expandable playlists the manager's status decides the refresh: EXPANDED re-runs the
	 * expansion, SAVED reloads the file with a one-day maximum age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48608_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is written only while the dialog is showing and its scroll view
		// exists; otherwise onCreate restores 0.
		if (showingTrackInfo) {
			// Save scroll view y value
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Saved under StartProgressWhenActionReady so onCreate can show the spinner once the menu
		// item exists.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		sourceType = PodcastPreferences.getPlayerType(this);

		// bindPending blocks a second bind while one is outstanding; the player type extra 3
		// matches the one sent with play intents.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			// Bind to the audio service
			Intent intent = 
					new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop nulls the fields
		// after unregistering, so a receiver is not registered twice.
		if (audioServiceReceiver == null) {
			// Set up the broadcast receiver to get updates from the player
			IntentFilter filter = 
					new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48608$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// Set up the broadcast receiver to get updates from the ringtone manager service
			IntentFilter filter = 
					new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48608$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Set up the broadcast receiver to get updates from the playlist manager service
			IntentFilter receiverFilter = 
					new IntentFilter("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiverFilter.addAction("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			receiverFilter.addAction("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiverFilter.addAction("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiverFilter.addAction("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio48608$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, receiverFilter);
			}
		}
		
		// Does nothing until the service is connected and holds this playlist.
		updatePlaybackUi();

		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio48608_PlaylistManager.isSavingOrExpanding(this)) {
			// Save what we have
			savePlaylist();
		}
		
		if (fileTask != null) {
			fileTask.cancel(true);
			fileTask = null;
		}
		
		// Unbinding resets bindPending too, so the next onStart binds again.
		if (serviceBound) {
			// Unbind from the audio service
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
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

		// The cached title view and seek bar are dropped so they are looked up again after a
		// restart; currentTimeView is kept.
		trackTitleView = null;
		seekBar = null;

		// Hides the spinner and clears any pending spinner request.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Makes position the playlist's current index, hands the playlist to the service with autoplay
	 * off, and sends a play intent for that index.
	 */
	void playTrack(int position) {
		if ((playlist != null) && (playlist != null)) {
			playlist.setCurrentIndex(position);
		}

		// Playback starts only when the adapter has an item at the same position and the service
		// is bound.
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if ((selectedItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			// Start the service at this position
			Intent intent = new Intent(audioService.getPlayAction(), null, this, 
					audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clearing the cached title view makes updatePlaybackUi take the title from the
			// service again.
			trackTitleView = null;
			
			// When unbound, the play intent itself is used for binding, and the UI update waits
			// for the connection.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}
	
	/**
	 * Formats the title, then artist, album and year in parentheses separated by commas, then the
	 * URI when shouldShareUri. For example, title "Song", artist "Band", no album and year "1999"
	 * give "Song (Band, 1999)". Without a title the URI is used, and the text is always wrapped in
	 * the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String status = "";
		String itemTitle;
		if (item != null) {
			itemTitle = item.getTitle();
			if ((itemTitle != null) && (itemTitle.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				status = itemTitle;
				if (hasArtist || hasAlbum || hasYear) {
					status = itemTitle + " (";
					// Optional artist, album, and year info
					if (hasArtist) {
						status += artist;
						if (hasAlbum) {
							status += ", " + album;
						}
						if (hasYear) {
							status += ", " + year;
						}
					} else if (hasAlbum) {
						status += album;
						if (hasYear) {
							status += ", " + year;
						}
					} else if (hasYear) {
						status += year;
					}
					status += ")";
				}
				if (item.shouldShareUri()) {
					if (status.length() > 0) {
						status += " ";
					}
					status += item.getUri();
				}
			} else {
				itemTitle = item.getUri();
				if ((itemTitle != null) && (itemTitle.length() > 0)) {
					status = item.getUri();
				}
			}
		}
		status = getString(R.string.listening_to, status);
		return status;
	}

	/**
	 * True only with a bound service whose playlist isSameAs this activity's playlist; control and
	 * broadcast updates are gated on it.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = ((audioService != null) && (playlist != null) 
				&& playlist.isSameAs(audioService.getPlaylist()));
		return isPlaying;
	}

	/**
	 * The local playlist's mode comes first, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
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
	 * Acts only when the service holds this playlist. The title is taken from the service only
	 * when trackTitleView is null, a position of -1 shows 0:00, and while playing positionUpdater
	 * is posted to run in 1000 ms.
	 */
	final void updatePlaybackUi() {
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// It's playing, start timer
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				} 
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the title survives into instance
	 * state.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Looks up and caches the time view on first use; the text is skipped when the layout has no
	 * such view.
	 */
	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	void updatePlayButtons(boolean isPlaying) {
		// The requested state counts only when the service is on this playlist; play and pause are
		// then shown one at a time.
		isPlaying = isPlaying && isPlayingPlaylist();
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
	 * With a current service track, the share text is the now-playing text unless it is empty or
	 * the no-track string, followed by the URI when allowed. Otherwise it describes the playlist's
	 * current item. An empty result falls back to listening to the app title.
	 */
	private Intent buildShareIntent() {
		String status = "";
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			// React if we're on a track
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) 
					&& !title.equals(getString(R.string.no_track))) {
				status = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (status.length() > 0) {
					status += " ";
				}
				status += item.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				status = describeItem(playlist.getCurrentItem());
			} 
		}
		if (status.length() == 0) {
			status = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, status);
		return shareIntent;
	}
}
