/*
 * Lists a radio playlist and controls its playback through a bound AudioService, with an
 * AudioCacheService for downloads and a playlist manager service that loads, expands and saves the
 * playlist file. onCreate builds the playlist from resource arrays or requests it from the
 * manager, onStart binds the services and registers three receivers, and onStop saves, unbinds and
 * unregisters them. Buttons, list clicks and both menus become intents sent to the services, while
 * the receivers feed service broadcasts back into the title, time text, seek bar and play/pause
 * buttons. The playlist object is shared between the activity, the service and the manager's
 * static current-playlist slot.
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

/**
 * Audio list activity
 */
public class Radio48627 extends SherlockListActivity implements View.OnClickListener {

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onBackPressed() {
		// The tracker is told before super.onBackPressed(), which may finish the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Play, pause and stop need a bound service and do
	 * nothing without one; previous and next go to the service only when it plays this playlist,
	 * otherwise they just move the local playlist cursor and redraw the list, or toast when there
	 * is no playlist.
	 */
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			if (vid == R.id.play) {
				if (audioService != null) {
					// The service is handed this playlist first so the TRACK_INDEX below refers to
					// its items; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, Radio48627.this, audioService.getClass());
					i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(i);
					Analytics.sendEvent("Radio", "Play", "Radio48627");
				}
			} else {
				if (vid == R.id.pause) {
					if (audioService != null) {
						Intent i = new Intent(audioService.getPauseAction(), null, Radio48627.this, audioService.getClass());
						startService(i);
					}
				} else {
					if (vid == R.id.stop) {
						if (audioService != null) {
							Intent i = new Intent(audioService.getStopAction(), null, Radio48627.this, audioService.getClass());
							startService(i);
						}
					} else {
						if (vid == R.id.prev) {
							if (isPlayingHere()) {
								// isPlayingHere() already guarantees audioService is non-null
								// here.
								Intent i = new Intent(audioService.getPreviousAction(), null, Radio48627.this, audioService.getClass());
								startService(i);
							} else if (playlist != null) {
								playlist.previous();
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
						} else {
							if (vid == R.id.next) {
								if (isPlayingHere()) {
									Intent i = new Intent(audioService.getNextAction(), null, Radio48627.this, audioService.getClass());
									startService(i);
								} else if (playlist != null) {
									playlist.moveToNext(AdvanceMode.MANUAL);
									BaseAdapter adapter = (BaseAdapter) getListAdapter();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
							} else {
								if (vid == R.id.indicator_shuffle_box) {
									// Any mode other than SEQUENTIAL switches back to SEQUENTIAL,
									// so the button toggles between the two.
									if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
										setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
									} else {
										setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
									}
								} else {
									if (vid == R.id.indicator_repeat_box) {
										// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
										// OFF; with no playlist the cycle starts from OFF.
										RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
										switch (repeatMode) {
											case OFF: {
												setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
												break;
											}
											case ONE_TRACK: {
												setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
												break;
											}
											case ALL_TRACKS: {
												setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
												break;
											}
											default: {
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The item id carries the list position set in onCreateContextMenu and the group id selects
	 * the action; listOffset turns the position into a playlist index. Groups without a case go to
	 * the superclass, and an item id of -1 skips the switch. Each handled group returns true even
	 * when its guard (a disabled feature, a missing playlist or service) stops it from doing
	 * anything.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		int videoIndex = item.getItemId();
		if (videoIndex != -1) {
			videoIndex += listOffset;
			int itemId = item.getGroupId();
			switch (itemId) {
				case 1: {
					if (ringtoneEnabled) {
						setItemAs(videoIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setItemAs(videoIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setItemAs(videoIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (shareEnabled) {
						Intent send = null;
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(videoIndex);
							if (item1 != null) {
								// When the built share text comes back empty, the activity title
								// is used instead.
								String text = buildNowPlayingText(item1);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio48627.this, themeColor));
								}
								send = new Intent(Intent.ACTION_SEND);
								send.setType("text/plain");
								send.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (send != null) {
							startActivity(send);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(videoIndex);
						if (item1 != null) {
							item1.getSource().isLiveStream();
							// Stored so onPrepareDialog for dialog 3, DIALOG_GETTING_TRACK_INFO,
							// knows which track to query.
							trackInfoItem = item1;
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(videoIndex);
						if (item1 != null && item1.isDownloadable() && !item1.getSource().isLiveStream()) {
							// Live streams and items that are not downloadable are skipped. With
							// the cache service bound the download starts directly; otherwise an
							// intent carries the uri and AUTOPLAY true. Case 12 is the same
							// request with false in both places.
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, Radio48627.this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.sendEvent("Radio", "Play", "Radio48627");
						}
					}
					break;

				}
				case 12: {
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(videoIndex);
						if (item1 != null && item1.isDownloadable() && !item1.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, Radio48627.this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: {
					// Cancelling needs the bound cache service; unlike download and delete there
					// is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem item1 = playlist.getItem(videoIndex);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrack(videoIndex);
					Analytics.sendEvent("Radio", "Play", "Radio48627");
					break;
				}
				case 15: {
					playTrack(videoIndex);
					Analytics.sendEvent("Radio", "Play", "Radio48627");
					break;
				}

				case 16: {
					// Pause and stop act only when the service plays this playlist and the chosen
					// row is its current track; autoplay is turned off before the intent is sent.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(videoIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getPauseAction(), null, Radio48627.this, audioService.getClass());
						startService(i);
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(videoIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(), null, Radio48627.this, audioService.getClass());
						startService(i);
					}
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						boolean handled = false;
						// For the current track both the service position and the cached progress
						// are reset; for another track only the cached progress is zeroed, which
						// needs the cache service. The list is redrawn only if one of these
						// happened.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(videoIndex)) {
							handled = true;
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(videoIndex), 0);
							}
						} else if (audioCacheService != null) {
							handled = true;
							audioCacheService.setProgress(playlist.getUri(videoIndex), 0);
						}
						if (handled) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(videoIndex);
						if (item1 != null) {
							if (audioCacheService != null) {
								// Deletion goes straight to the bound cache service or, when
								// unbound, through a DELETE intent carrying the item's uri.
								audioCacheService.deleteItem(item1.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The stub is replaced by the radio control layout; NO_ID lets the inflated view keep the
		// id from its own layout. If inflation returns null the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up once and reused; updatePlayPauseButtons repeats the same lazy
		// lookup.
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
		// -1 marks the theme as not yet resolved.
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48627_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB colour with alpha 0x7f, about half opacity, laid over the background image.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;
		// Restores the track-info and status state written by onSaveInstanceState; the keys must
		// stay identical in both methods.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Restoring counts as true when an info lookup was in progress (trackInfoItem was
			// saved) or the info dialog was showing.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingResume = false;
		// If the manager is already loading for this activity no new request is sent; otherwise an
		// expandable playlist is requested from the saved file and a fixed one is built directly
		// from the resource arrays.
		if (!Radio48627_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48627_track_types, R.array.Radio48627_track_files);
			if (playlistExpandable) {
				refreshAvailable = true;
				// 86400000 ms is 24 hours, so a saved playlist up to a day old is accepted; while
				// the track-info dialog is being restored the limit passed is 0.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).
						setName("Radio48627/radio_playlist_311032_315366_48627").
						setTracks(this, R.array.Radio48627_track_files, R.array.Radio48627_track_titles, R.array.Radio48627_track_descriptions, R.array.Radio48627_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwner(getClass().getName()).
						build();
				refreshListView(listView);
			}
		} else {
			// On recreation these flags come from the saved bundle instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48627_track_types, R.array.Radio48627_track_files);
				refreshAvailable = playlistExpandable;
			}
			// showRefreshProgress only records the request if the options menu does not exist yet.
			if (Radio48627_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		ServiceHelper.init(this);
		// Stored in displayRotation, which keeps -1 when no display is returned.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses the row position as its item id and the action as its group id, matching the
	 * switch in onContextItemSelected. Nothing is added for positions outside the playlist; the
	 * ringtone entry also needs telephony, and the info entry needs a non-null item.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int videoIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(videoIndex)) {
			AudioItem item = playlist.getItem(videoIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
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
	 * Dialog 0 comes from DialogFactory. The track-info dialog inflates its view into
	 * trackInfoView, which onPrepareDialog and onSaveInstanceState read; the getting-info dialog
	 * is an indeterminate progress dialog with its own cancel listener.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: {
				dialog = DialogFactory.createDialog(Radio48627.this);
				break;
			}
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(Radio48627.this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Radio48627.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
					.setOnCancelListener(new ResetFlagOnCancelListener(this))
					.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog infoDialog = new ProgressDialog(Radio48627.this);
				dialog = infoDialog;
				infoDialog.setMessage(getString(R.string.getting_track_info));
				infoDialog.setIndeterminate(true);
				infoDialog.setOnCancelListener(new CancelTrackInfoListener3(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share entry is kept only when showShareAction is set; its provider is given a
		// history file name and the intent built from the current track.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.a("share_history.xml");
				provider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// refreshMenuItem is kept for show and hideRefreshProgress; a refresh requested before the
		// menu existed gets its spinner now.
		if (refreshAvailable) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A running track-info task is cancelled and the background drawables are cleared so the image
	 * view no longer holds them once the activity is gone.
	 */
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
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

	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Negative indices after adding listOffset start nothing, but super is still called.
		if (position + listOffset >= 0) {
			playTrack(position + listOffset);
			Analytics.sendEvent("Radio", "Play", "Radio48627");
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Unhandled ids and the shuffle items, which leave result false, fall through to
	 * ActionBarHelper.handleMenuItem and then the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				result = true;
				break;
			}
			case R.id.refresh: {
				// Scroll position and player state are saved first so refreshListView can restore
				// the list position when the expanded playlist arrives.
				savePlaybackState();
				expandPlaylist();
				Analytics.sendEvent("Radio", "Refresh", "Radio48627");
				Analytics.sendTrackerEvent("Radio", "Refresh", null);
				result = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				result = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			// Repeat items are consumed only when a playlist exists.
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}
				// The toast is shown whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}
		}
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saving here covers every way the activity leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the track-info dialog each field (artist, album, year, shoutcast, description) shows its
	 * heading, rule and text when the stored value is non-empty and hides all three otherwise; an
	 * empty title shows the no-title string. For the getting-info dialog a task is chosen by
	 * source: a remote lookup for live streams, an asset task fed an opened file descriptor for
	 * bundled assets, and a stream task for other uris. Dialog 0 is prepared by DialogFactory.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now so the scroll happens on a later pass of
							// the message loop, after the dialog view is in place.
							Runnable scrollAction = new ScrollToPositionRunnable5(this, scrollView);
							scrollView.post(scrollAction);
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					MetadataResultCallback callback = new MetadataResultCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							// A non-empty playlist folder is prefixed: folder "audio" and uri
							// "a.mp3" open "audio/a.mp3".
							String assetsFolder = playlist != null ? playlist.getFolder() : null;
							if (assetsFolder != null && !"".equals(assetsFolder)) {
								path = assetsFolder + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							Handler myHandler = handler;
							if (myHandler != null) {
								Runnable runAction = new TrackInfoErrorRunnable8(this, item);
								myHandler.post(runAction);
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item there is nothing to query; the failure is posted to the handler and
				// sent to analytics.
				Handler myHandler = handler;
				if (myHandler != null) {
					Runnable runAction = new UnableToGetInfoRunnable(this);
					myHandler.post(runAction);
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react: an EXPANDED status requests expansion again, a SAVED
		// one reloads the file with the one-day age limit.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio48627_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys mirror those read in onCreate and onRestoreInstanceState. The info dialog's scroll
	 * offset is written only while that dialog shows; otherwise the key is omitted and onCreate
	 * reads 0.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeColor);
		playerType = PodcastPreferences.getPlayerType(this);
		// serviceBinding blocks a second bind while one is in flight; serviceConnected blocks it
		// once connected. onStop resets both.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheEnabled) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// nulls the field, so there is one registration per start.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48627$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48627$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio48627$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Has effect only if the service is already bound; later changes arrive through the
		// receivers.
		updatePlayerState();
		Analytics.activityStart(this, "Radio");
	}

	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving one.
		if (playlistExpandable && !Radio48627_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioCacheEnabled) {
			unbindService(cacheConnection);
			audioCacheEnabled = false;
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
		// Dropping the cached views forces new lookups, and a null trackTitleView makes
		// updatePlayerState set the title again on the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.activityStop(this);
	}

	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Joins the title with whichever of album, artist and year are non-empty, in that order,
	 * inside parentheses, then appends the uri if the item asks for it; title "Song", album "A",
	 * no artist, year "1999" gives "Song (A, 1999)". Without a title the uri alone is used, or an
	 * empty string. The result is always passed through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			String mainText = item.getTitle();
			if (mainText != null && mainText.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					mainText += " (";
					if (haveAlbum) {
						mainText += album;
						if (haveArtist) {
							mainText += ", " + artist;
						}
						if (haveYear) {
							mainText += ", " + year;
						}
					} else {
						if (haveArtist) {
							mainText += artist;
							if (haveYear) {
								mainText += ", " + year;
							}
						} else {
							if (haveYear) {
								mainText += year;
							}
						}
					}
					mainText += ")";
				}
				if (item.shouldShareUri()) {
					if (mainText.length() > 0) {
						mainText += " ";
					}
					mainText += item.getUri();
				}
				text = mainText;
			} else {
				mainText = item.getUri();
				if (mainText != null && mainText.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Needs mounted external storage and a valid playlist index. Live streams cannot be set for
	 * any type and ringtones need telephony; otherwise SetRingtoneService gets the item, playlist
	 * folder and RingtoneManager type, and answers with the actions SetRingtoneReceiver listens
	 * for.
	 */
	private void setItemAs(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(Radio48627.this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog,
	 * alongside id 0 for the DialogFactory dialog.
	 */
	protected final static int DIALOG_TRACK_INFO = 2;

	protected final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Read by onPrepareDialog before it fills the info view, and saved across recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Item whose info is being fetched; saved so a lookup in progress can be prepared again after
	 * recreation.
	 */
	AudioItem trackInfoItem;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	/**
	 * Last text passed to setTrackTitle; saved and restored with the instance state and compared
	 * with the no-track string by the audio receiver.
	 */
	String statusText;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	String trackInfoImage;

	int trackInfoScrollY;

	/**
	 * Created with the activity, so posted error runnables run on its thread.
	 */
	final private Handler handler = new Handler();

	private TextView trackTitleView;

	TextView currentTimeView;

	SeekBar seekBar;

	private View trackInfoView;

	/**
	 * Display rotation read in onCreate; -1 until then or without a display.
	 */
	private int displayRotation = -1;

	/**
	 * Timer driving BlinkIndicatorTask; stopBlinking starts it and startBlinking stops it.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkIndicatorTask(this));

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private ImageView backgroundImage;

	PlaylistLoader playlistTask;

	/**
	 * Playlist shown in the list; may be null until built or delivered by the manager, so callers
	 * check it.
	 */
	Playlist playlist;

	/**
	 * Bound playback service; null until the connection supplies it and again after onDestroy.
	 */
	AudioService audioService;

	TrackInfoTask2 trackInfoTask;

	CacheRefreshTask3 loadTask;

	AudioCacheService audioCacheService;

	private MenuItem refreshMenuItem;

	private Parcelable listState;

	private boolean retainingConfig;

	/**
	 * Set when refresh progress was requested before refreshMenuItem existed; onCreateOptionsMenu
	 * then shows the spinner.
	 */
	private boolean refreshInProgress;

	/**
	 * Whether the options menu keeps its refresh item.
	 */
	private boolean refreshAvailable;

	private boolean playlistExpandable;

	boolean pendingResume;

	/**
	 * File name sent with every load, save and expand request.
	 */
	public static final String AUDIO_PLAYLIST_FILENAME = "Radio48627_playlist.json";

	private PlayerType playerType = PlayerType.STREAM;

	boolean audioCacheEnabled;

	/**
	 * Added to list positions to get playlist indices.
	 */
	private int listOffset;

	private Toast statusToast = null;

	/**
	 * Posted by updatePlayerState with a one-second delay while playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask3(this);

	/**
	 * Cleared with serviceBinding in onStop after unbinding.
	 */
	boolean serviceConnected = false;

	private boolean serviceBinding = false;

	private Radio48627$AudioServiceReceiver audioServiceReceiver;

	private Radio48627$PlaylistManagerReceiver playlistManagerReceiver;

	private Radio48627$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Feature switches for context menu entries and their handlers; of these only share is on by
	 * default.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean showShareAction = false;

	boolean blinkVisible = false;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 until onCreate resolves the theme id.
	 */
	int themeColor = -1;

	private static boolean sFirstLaunch = true;

	private ServiceConnection playerConnection = new PlaybackServiceConnection5(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the path the
	 * cache service gives for that uri.
	 */
	static boolean isCached(Radio48627 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Stops the blinking of the current time and leaves it visible.
	 */
	static void stopBlinking(Radio48627 radio) {
		// Needs both the timer and the time view; without the view nothing changes.
		if (radio.progressUpdater != null && radio.currentTimeView != null) {
			radio.progressUpdater.start();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking the current time while playback is paused.
	 */
	static void startBlinking(Radio48627 radio) {
		if (radio.progressUpdater != null) {
			radio.progressUpdater.stop();
		}
	}

	/**
	 * Maps the three RingtoneManager types used by setItemAs to display names; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return name;
	}

	void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so onSaveInstanceState still
		// stores the title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Seeds the manager's static current playlist with an empty named playlist carrying the
	 * current shuffle mode and repeat OFF, then sends the resource array ids and file name so the
	 * manager can fill it and save afterwards. The result comes back as PLAYLIST_EXPANDED or ERROR
	 * to the playlist manager receiver, which clears the spinner started here.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48627_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).
				setName("Radio48627/radio_playlist_311032_315366_48627").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(getClass().getName()).
				build();
		if (newPlaylist != null) {
			Radio48627_PlaylistManager.setCurrentPlaylist(newPlaylist);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48627_track_files);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48627_track_titles);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48627_track_descriptions);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48627_track_types);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", Radio48627.AUDIO_PLAYLIST_FILENAME);
			i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Takes the mode from the activity playlist, then from the service, and defaults to SEQUENTIAL
	 * when neither exists.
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
	 * Stores the first visible row and its pixel offset from the list top; row 5 scrolled 12
	 * pixels up stores listIndex 5 and listTop -12, which refreshListView passes to
	 * setSelectionFromTop. Player state and current track are stored only with a playlist, in the
	 * activity's own preferences rather than the AudioActivity file used for modes.
	 */
	private void savePlaybackState() {
		ListView listView = getListView();
		int firstVisible = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingHere() {
		// False while either side is null; otherwise the service's playlist must match the
		// activity's.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only phone type NONE gives false.
		boolean result = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	/**
	 * Prefers the service's now-playing text unless it is the no-track placeholder, plus the
	 * item's uri when shouldShareUri allows. Without a current service track it uses the
	 * playlist's current item; if the text is still empty it names the activity title.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio48627.this, themeColor));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	/**
	 * Shows the spinner on the refresh item if the menu exists; otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service and sends a play intent with
	 * the index. Without an adapter item or bound service only the cursor moves. trackTitleView is
	 * cleared so updatePlayerState writes the new title; if the service is not connected yet the
	 * same intent is used to bind it.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null, Radio48627.this, audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", position);
			startService(i);
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(i, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlayerState();
			}
		}
	}

	/**
	 * Puts newPlaylist on the service and keeps the current track. It reuses the service
	 * playlist's index when that still points to the playing item, otherwise it looks the item up
	 * by identity and then by uri. A playlist with another id than the service's is rejected.
	 */
	static void applyPlaylist(Radio48627 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				if (!audioPlaylist.matches(radio.playlist)) {
					boolean accepted = audioPlaylist.isSameAs(newPlaylist);
					if (!accepted) {
						return;
					}
					// The service's own index is kept when it still points at the playing item;
					// otherwise the item is searched in the new playlist by identity, then by uri,
					// and the index is left unchanged if not found.
					int currentIndex = audioPlaylist.getCurrentIndex();
					if (currentIndex != -1 && AudioItem.isSame(audioPlaylist.getItem(currentIndex), radio.audioService.getCurrentItem())) {
						// Do nothing -- audioPlaylist's currentIndex points to
						// the correct item.
					} else {
						currentIndex = -1;
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								String currentUri = currentItem.getUri();
								currentIndex = newPlaylist.indexOfUri(currentUri);
							}
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes the service's player state whether or not its index was
				// adjusted.
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refreshPlaylist();
		}
	}

	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Asks the manager for the saved playlist file no older than maxAgeMillis; the answer arrives
	 * as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.LOAD", null, this, Radio48627_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", Radio48627.AUDIO_PLAYLIST_FILENAME);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * scroll position saved by savePlaybackState, or 0 and 0 when none was saved. A pending resume
	 * starts track 0 when the service is idle, or paused on another playlist, and is cleared
	 * either way.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48627));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
			if (sharedPref != null) {
				int firstVisible = sharedPref.getInt("listIndex", 0);
				int top = sharedPref.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisible, top);
			}
			if (pendingResume && playlist != null && audioService != null) {
				boolean isSavedPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !isSavedPlaylist)) {
					playTrack(0);
				}
				pendingResume = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity and the service playlists and persists it under
	 * PLAYLIST_MODE; a null or empty message, as from the options menu, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences sharedPref = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the service itself and on the activity playlist, persists it under
	 * REPEAT_MODE and toasts only a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPref = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * One Toast is reused so repeated toggles replace its text instead of queueing new toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean goneIfPlaying) {
		// Pause shows and play hides only when the argument is true and this playlist is playing;
		// otherwise play shows and pause hides.
		boolean showPause = goneIfPlaying && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Does nothing unless the service is bound and playing this playlist. The title is set only
	 * when trackTitleView is null, after onStop or playTrack cleared it. A position of -1 shows
	 * 0:00, and progressRunnable is posted only while playing and with a time view.
	 */
	final void updatePlayerState() {
		if (audioService != null && isPlayingHere()) {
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
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The seek bar is looked up lazily; the time text resets to 0:00 even when no seek bar exists.
	 */
	static void resetSeekBar(Radio48627 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * The manager gets the playlist through its static current slot, set before the SAVE intent
	 * with the file name is sent.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.action.SAVE", null, this, Radio48627_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", Radio48627.AUDIO_PLAYLIST_FILENAME);
		Radio48627_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

}
