/*
 * Radio list screen that shows a playlist, either built from bundled track arrays or loaded from a
 * saved JSON file by Radio48635_PlaylistManager. It drives a bound AudioService by starting
 * intents for play, pause, stop, previous and next. onStart binds the audio and cache services and
 * registers three receivers, and onStop saves, unbinds and unregisters them, so broadcasts reach
 * the screen only between those calls. Playlists come back asynchronously through the manager's
 * static current-playlist slot, and syncServicePlaylist and updateList reconcile each new list
 * with the service's. A context menu and managed dialogs handle sharing, track info, caching and
 * progress reset.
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

public class Radio48635 extends SherlockListActivity implements View.OnClickListener {
   private static boolean playbackEnabled = true;
   /**
    * Shared by all instances and used only to get the "list" action-bar style in onCreate.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * List shown on screen. It is replaced whole when a loaded or expanded list arrives, and
	 * compared with the service's list through isSameAs to decide whether this screen is the one
	 * playing.
	 */
	Playlist playlist;

   private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * May be null; onDestroy clears it, and callers check for null before using it.
	 */
	AudioService audioService;
	/**
	 * serviceBound and bindingService together stop onStart and playTrack from calling bindService
	 * again while a binding exists or is pending. onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
   private boolean bindingService = false;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection8(this);

   AudioCacheService cacheService;
   private ServiceConnection cacheServiceConnection = new CacheServiceConnection14(this);

   private Radio48635$AudioServiceReceiver audioReceiver;
   private Radio48635$SetRingtoneReceiver ringtoneReceiver;
   private Radio48635$PlaylistManagerReceiver playlistReceiver;

   /**
    * True when the track arrays need expansion by the playlist manager. It decides whether
    * onCreate loads a saved list, whether onRestart reloads, and whether onStop saves.
    */
   private boolean playlistExpandable;
   SyncPlaybackStateTask expandTask;
   /**
    * List scroll state written in onSaveInstanceState, read back in onRestoreInstanceState and
    * applied once in onResume.
    */
   private Parcelable listState;
   /**
    * Added to adapter positions to turn them into playlist indexes in clicks and context-menu
    * handling.
    */
   private int itemOffset;

   private ImageButton playButton;
   private ImageButton pauseButton;
   private TextView titleView;
	TextView timeView;
   SeekBar seekBar;
   private ImageView backgroundImage;

   private ImageButton stopButton;

   /**
    * Records a spinner request made before the options menu exists; onCreateOptionsMenu replays it
    * once refreshMenuItem is found.
    */
   private boolean showProgress;
   /**
    * Decides whether the refresh item stays in the options menu; it is saved and restored across
    * recreation.
    */
   private boolean needRefresh;
   private MenuItem refreshMenuItem;

   /**
    * One reused Toast, so quick mode changes replace the shown text instead of queueing new
    * toasts.
    */
   private Toast toast = null;

   private View trackInfoView;
   TrackInfoTask2 trackInfoTask;
   TrackInfoTask2 trackRequest;

   int themeId = -1;

   /**
    * onStart binds the cache service while this is false, and onStop unbinds only when it is true
    * and then clears it.
    */
   boolean serviceReady;
   /**
    * When set, the next updateList may start track 0 and then clears the flag; onCreate resets it
    * to false.
    */
   boolean pendingSync;
   /**
    * Item whose info the progress dialog is fetching; it is saved under GettingTrackInfo and
    * restored in onCreate.
    */
   AudioItem pendingTrackItem;

   /**
    * Context-menu switches. With these values, only track info and share are added to the menu,
    * and groups 1 to 3 are ignored in onContextItemSelected.
    */
   private boolean ctxMenuRingtoneEnabled = false;
   private boolean ctxMenuNotificationEnabled = false;
   private boolean ctxMenuAlarmEnabled = false;
   private boolean ctxMenuShareEnabled = true;
   private boolean shareActionEnabled = false;
   boolean blinkVisible = false;

   private int lastRotation = -1;
   /**
    * Main-thread handler used to post track-info error messages after onPrepareDialog returns.
    */
   private final Handler handler = new Handler();

   static String formatTime(int position) {
      return TimeFormatter.format(position);
   }

   /**
    * Always OFF, so lists built or loaded by this screen start without repeat until the user
    * changes it.
    */
   static RepeatMode getRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * Builds "title (artist, album, year)" from only the non-empty parts, with commas between them.
    * For example, title T, artist A, no album and year Y give "T (A, Y)". A shareable URI is added
    * after a space, and the whole text is wrapped in the listening_to string.
    */
   private String nowPlayingText(AudioItem item) {
      String result = "";
      if (item != null) {
         String title = item.getTitle();
         if (title != null && title.length() > 0) {
            result = title;
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);
            if (hasArtist || hasAlbum || hasYear) {
               boolean addComma = false;
               result += " (";
               if (hasArtist) {
                  result += artist;
                  addComma = true;
               }
               if (hasAlbum) {
                  if (addComma) {
                     result += ", ";
                  }
                  result += album;
                  addComma = true;
               }
               if (hasYear) {
                  if (addComma) {
                     result += ", ";
                  }
                  result += year;
               }
               result += ")";
            }
            if (item.shouldShareUri()) {
               if (result.length() > 0) {
                  result += " ";
               }
               result += item.getUri();
            }
         } else {
            String uri = item.getUri();
            if (uri != null && uri.length() > 0) {
               result = item.getUri();
            }
         }
      }
      // The format is applied even with a null item, so the result is the listening_to text around
      // an empty string and never an empty string itself.
      return getString(R.string.listening_to, result);
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid and
    * the item is not a live stream. For TYPE_RINGTONE it also needs a phone radio. The first
    * failing check shows its toast; otherwise SetRingtoneService is started with the item, the
    * playlist folder and the type.
    */
   private void setAsRingtone(final int position, final int type) {
      if (Environment.MEDIA_MOUNTED.equals(
              Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
               if (item.getSource().isLiveStream()) {
                  Toast.makeText(this,
                          getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                          Toast.LENGTH_LONG).show();
               } else {
                  boolean phoneAvailable = hasTelephony();
                  // Notification and alarm sounds are allowed without a phone radio; only the
                  // ringtone type needs one.
                  if (phoneAvailable || type != RingtoneManager.TYPE_RINGTONE) {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra(
                             "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM",
                             item);
                     intent.putExtra(
                             "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER",
                             playlist.getFolder());
                     intent.putExtra(
                             "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE",
                             type);
                     startService(intent);
                  } else {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                             Toast.LENGTH_LONG).show();
                  }
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                       Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
         }
      } else {
         // getTypeLabel throws IllegalArgumentException for a type other than the three
         // RingtoneManager types, even on this error path.
         Toast.makeText(this,
                 getString(R.string.unable_to_set_no_external_storage,
                         getTypeLabel(type)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load Radio48635_playlist.json no older than maxAgeMillis.
    * onCreate passes 0 when track info was being shown or fetched, and one day (86400000 ms)
    * otherwise. The playlist receiver handles the loaded and not-loaded broadcasts.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent(
              "com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.action.LOAD",
              null, this, Radio48635_PlaylistManager.class);
      intent.putExtra(
              "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
              "Radio48635_playlist.json");
      intent.putExtra(
              "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS",
              maxAgeMillis);
      startService(intent);
   }

   /**
    * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It then
    * scrolls to the row and pixel offset stored by saveListState under listIndex and listTop,
    * using 0 and 0 when nothing is stored.
    */
   void updateList(ListView list) {
      if (list != null) {
         if (getListAdapter() == null) {
            setListAdapter(
                    new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48635));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int startIndex = prefs.getInt("listIndex", 0);
            int startTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(startIndex, startTop);
         }

         // A pending sync starts track 0 only when the service is idle, or active on a different
         // playlist; it is cleared either way so it fires once.
         if (pendingSync && playlist != null && audioService != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            boolean isCurrentPlaylist = playlist.isSameAs(audioPlaylist);
            // An idle service always gets track 0. An active one gets it only when it is playing
            // another list, so a list that is already playing keeps its track.
            if (audioService.isIdle()) {
               playTrack(0);
            } else if (audioService.isActive() && !isCurrentPlaylist) {
               playTrack(0);
            }
            pendingSync = false;
         }
      }
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and the file the cache maps
    * that URI to exists on disk.
    */
   boolean isCached(String uri) {
      return cacheService != null && uri != null && uri.length() > 0
              && new File(cacheService.getPath(uri)).exists();
   }

   /**
    * Hands newPlaylist to the service and copies the service's player state into it whenever the
    * service already had a list. When the service's list does not match this screen's list,
    * newPlaylist must be the same list as the service's, or the method returns without touching
    * the service. In that case the track the service is playing is made current in newPlaylist.
    */
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist current = audioService.getPlaylist();
         if (current != null) {
            Playlist.checkState();
            if (!current.matches(playlist)) {
               if (!current.isSameAs(newPlaylist)) {
                  return;
               }
               // Keep the service's current track selected in the new playlist.
               int index = current.getCurrentIndex();
               // The service's own index is kept only if it points at the item the service reports
               // as current. For example, index 3 holding a different item starts a search for the
               // playing item in newPlaylist.
               if (index == -1 || !AudioItem.isSame(current.getItem(index),
                       audioService.getCurrentItem())) {
                  AudioItem nowPlaying = audioService.getCurrentItem();
                  if (nowPlaying != null) {
                     index = newPlaylist.indexOf(nowPlaying);
                     // When indexOf finds no equal item, the search falls back to matching by URI.
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(nowPlaying.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1 or one past the end leaves newPlaylist's current index unchanged.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // The state is copied even when the lists matched and the index search was skipped.
            newPlaylist.setPlayerState(audioService.getState());
         }
         // The service also gets newPlaylist when it had no list before, and refreshPlaylist
         // follows each setPlaylist here as everywhere in this class.
         audioService.setPlaylist(newPlaylist);
         audioService.refreshPlaylist();
      }
   }

   /**
    * Applies the mode to this screen's list and to the service's list. It stores the mode name
    * under PLAYLIST_MODE in the shared AudioActivity preferences with a blocking commit, then
    * toasts showMessage when it is non-empty.
    */
   private void setPlaylistMode(PlaylistMode mode, String showMessage) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }
      // This local shadows the playlist field, so the next lines change only the service's list.
      Playlist playlist = (audioService != null ? audioService.getPlaylist() : null);
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }
      SharedPreferences prefs = getSharedPreferences(
              "com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (showMessage != null && showMessage.length() > 0) {
         showToast(showMessage);
      }
   }

   /**
    * Same steps as setPlaylistMode, except that the service is told through setRepeatMode and the
    * name is stored under REPEAT_MODE.
    */
   private void setRepeatMode(RepeatMode mode, String showMessage) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      SharedPreferences prefs = getSharedPreferences(
              "com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (showMessage != null && showMessage.length() > 0) {
         showToast(showMessage);
      }
   }

   /**
    * Null or empty messages are ignored. The first call creates the toast, and later calls only
    * replace its text and show it again.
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
    * Pause is shown only when the player is playing and the service holds this screen's list; in
    * every other case play is shown. Both buttons are looked up on first use.
    */
   void updatePlayPauseButtons(boolean playerIsPlaying) {
      boolean isCurrentList = (playerIsPlaying && isPlayingThisPlaylist());
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setVisibility(isCurrentList ? View.GONE : View.VISIBLE);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setVisibility(isCurrentList ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Makes index current, pushes the whole list to the service and starts the play action with
    * TRACK_INDEX. A list adapter must already be set, because getListAdapter().getItem is called
    * without a null check.
    */
   private void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(index);
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                 index);
         startService(intent);
         // Clearing titleView makes updateNowPlaying take the title from the service on its next
         // call, since it sets the title only when titleView is null.
         titleView = null;
         // Binds if no binding exists; bindingService then keeps onStart from binding a second
         // time. An already bound service gets the screen refreshed right away.
         if (!serviceBound) {
            bindingService = true;
            bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
         } else {
            updateNowPlaying();
         }
      }
   }

   void playFirstTrack() {
      playTrack(0);
   }

   void setTimeText(String text) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

   /**
    * Maps the three RingtoneManager types to their labels; any other value throws
    * IllegalArgumentException.
    */
   private String getTypeLabel(int type) {
      String result = "";
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return result;
   }

   /**
    * Last text passed to setTrackTitle, kept even when the view is missing. Receivers compare it
    * with the no-track string, and it is saved as StatusText across recreation.
    */
   String statusText;
   void setTrackTitle(String title) {
      statusText = title;
      if (titleView == null) {
         titleView = (TextView) findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(title);
      }
   }

   void clearPendingTrackItem() {
      pendingTrackItem = null;
   }

   void resetTrackInfoScroll() {
      trackInfoScrollY = 0;
   }

   void clearTrackInfoTask() {
      trackInfoTask = null;
   }

   /**
    * Builds an empty named playlist, puts it in the manager's static current-playlist slot and
    * starts the EXPAND action. The intent carries the resource ids of the four track arrays, the
    * file name and SAVE_AFTER_EXPANDING. The spinner stays until the receiver gets
    * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
    */
   final void expandPlaylist() {
      // The expansion runs in the playlist manager service.
      Intent intent = new Intent(
              "com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.action.EXPAND",
              null, getApplicationContext(), Radio48635_PlaylistManager.class);
      Playlist toExpand = new PlaylistBuilder(this).setName("Radio48635/radio_playlist_311032_315366_48635")
              .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
              .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      // If the build returns null, an error toast is shown and the current playlist is listed
      // again.
      if (toExpand != null) {
         Radio48635_PlaylistManager.setCurrentPlaylist(toExpand);
         intent.putExtra(
                 "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
                 R.array.Radio48635_track_files);
         intent.putExtra(
                 "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
                 R.array.Radio48635_track_titles);
         intent.putExtra(
                 "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                 R.array.Radio48635_track_descriptions);
         intent.putExtra(
                 "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                 R.array.Radio48635_track_types);
         intent.putExtra(
                 "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                 "Radio48635_playlist.json");
         intent.putExtra(
                 "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                 true);
         startService(intent);
         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist,
                 Toast.LENGTH_LONG).show();
         updateList(getListView());
      }
   }

   /**
    * Returns the playlist's mode, else the service's, else SEQUENTIAL.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode result = null;
      if (result == null) {
         if (playlist != null) {
            result = playlist.getPlaylistMode();
         } else {
            result = audioService != null ?
                    audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
         }
      }
      return result;
   }

   /**
    * Stores the first visible row and its top pixel offset for updateList's setSelectionFromTop.
    * For example, row 5 scrolled 12 px out of view is saved as listIndex 5 and listTop -12. When a
    * list exists, its player state and current track are stored too, in this activity's own
    * preferences file rather than the AudioActivity file.
    */
   private void saveListState() {
      final int startPosition =
              getListView().getFirstVisiblePosition();
      View topView = getListView().getChildAt(0);
      // An empty list has no child view, so the offset defaults to 0.
      final int startTop = topView == null ? 0 : topView.getTop();
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", startPosition);
            editor.putInt("listTop", startTop);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * Compares lists with isSameAs rather than by reference, and is false whenever the service or
    * this list is missing.
    */
   final boolean isPlayingThisPlaylist() {
      return (audioService != null && playlist != null &&
              playlist.isSameAs(audioService.getPlaylist()));
   }

   /**
    * Does nothing until timeView has been looked up, for example by setTimeText; otherwise it
    * starts the ticker and makes the time visible.
    */
   void startTicker() {
      if (ticker != null && timeView != null) {
         ticker.start();
         timeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Assumes a phone when no TelephonyManager is returned; otherwise the result is true unless the
    * phone type is PHONE_TYPE_NONE.
    */
   private boolean hasTelephony() {
      boolean result = true;
      TelephonyManager telephonyManager =
              (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
         result = (telephonyManager.getPhoneType() !=
                 TelephonyManager.PHONE_TYPE_NONE);
      }
      return result;
   }

   /**
    * Prefers the service's now-playing text, skipping the no-track string, and adds the item URI
    * when it is marked shareable. If the service has no current track, it uses this list's current
    * item. If the text is still empty, it uses the action-bar title wrapped in listening_to.
    */
   private Intent buildShareIntent() {
      String shareBody = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String title = audioService.getNowPlayingText();
         if (title != null && title.length() > 0 &&
                 !title.equals(getString(R.string.no_track))) {
            shareBody = getString(R.string.listening_to, title);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null) {
            if (item.shouldShareUri()) {
               if (shareBody.length() > 0) {
                  shareBody += " ";
               }
               shareBody += item.getUri();
            }
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         shareBody = nowPlayingText(playlist.getCurrentItem());
      }
      if (shareBody.length() == 0) {
         String title = ActionBarHelper.getTitle(this, themeId);
         shareBody = getString(R.string.listening_to, title);
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
      return shareIntent;
   }

   /**
    * Before the options menu exists only showProgress is set, and onCreateOptionsMenu calls this
    * again once refreshMenuItem is known.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         showProgress = false;
      } else {
         showProgress = true;
      }
   }

   /**
    * Puts both the seek bar and the time text back to the start, looking up the seek bar first if
    * onStop cleared it.
    */
   void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeText("0:00");
   }

   /**
    * Clears the spinner and any pending request, so a menu created later does not show it.
    */
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      showProgress = false;
   }

   /**
    * Acts only when the service holds this screen's list. The time is taken from the service
    * position, with -1 shown as 0:00. While playing, positionUpdater is posted one second later,
    * and the play/pause buttons are synced at the end.
    */
   final void updateNowPlaying() {
      if (audioService != null && isPlayingThisPlaylist()) {
         if (audioService.hasCurrentTrack()) {
				// The title is refreshed from the service only when titleView was cleared by
				// playTrack or onStop; otherwise the receivers keep it current.
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            } else {
					setTimeText("0:00");
            }
            if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(positionUpdater, 1000);
				}
         } else {
            setTimeText("0:00");
         }
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   /**
    * The manager saves the list held in its static current-playlist slot, so this screen's list is
    * put there just before the SAVE action starts.
    */
   final void savePlaylist() {
      Intent intent = new Intent(
              "com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.action.SAVE",
              null, this, Radio48635_PlaylistManager.class);
      intent.putExtra(
              "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
              "Radio48635_playlist.json");
      Radio48635_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   void pauseTicker() {
      if (ticker != null) {
         ticker.stop();
      }
   }

   void clearPendingSync() {
      pendingSync = false;
   }

   void clearTrackRequest() {
      trackRequest = null;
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

   /**
    * Play pushes this list to the service and plays its current index, or 0 when there is no list.
    * Pause and stop are forwarded as service actions. Previous and next go to the service only
    * when it is playing this list; otherwise they just move this list's selection and redraw the
    * rows.
    */
   @Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
         if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                       playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
					startService(intent);
               Analytics.sendEvent("Radio", "Play", "Radio48635");
            }
         } else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
               if (playlist != null) {
                  // Not playing this playlist: just move the selection.
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
						}
					} else {
                  Toast.makeText(this, R.string.error_no_playlist,
                          Toast.LENGTH_LONG).show();
					}
				}
         } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
               if (playlist != null) {
                  // Not playing this playlist: just move the selection.
                  playlist.moveToNext(AdvanceMode.MANUAL);
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
						}
					} else {
                  Toast.makeText(this, R.string.error_no_playlist,
                          Toast.LENGTH_LONG).show();
					}
				}
         } else if (id == R.id.indicator_shuffle_box) {
				// Sequential -> Shuffle
				// Shuffle -> Sequential
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
         } else if (id == R.id.indicator_repeat_box) {
				// Off -> CurrentTrack
				// CurrentTrack -> AllTracks
				// AllTracks -> Off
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
    * The item id holds the adapter position set in onCreateContextMenu, shifted here by itemOffset
    * to a playlist index, and the group id chooses the action. Handled groups return true, while
    * unknown groups and an item id of -1 go to the superclass.
    */
   @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != - 1) {
			position += itemOffset;
			switch (item.getGroupId()) {
            case 1:
               if (ctxMenuRingtoneEnabled) {
                  setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
               }
               break;
				case 2:
               if (ctxMenuNotificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
               break;
				case 3:
               if (ctxMenuAlarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
               break;
				case 4:
               if (ctxMenuShareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem song = playlist.getItem(position);
						if (song != null) {
                     String shareBody = nowPlayingText(song);
							if (shareBody.length() == 0) {
                        String title = ActionBarHelper.getTitle(this, themeId);
                        shareBody = getString(R.string.listening_to, title);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						} else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item,
                             Toast.LENGTH_LONG).show();
						}
					} else {
                  Toast.makeText(this, R.string.error_no_playlist,
                          Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Remembers the item and opens the progress dialog; onPrepareDialog starts the actual
			// info lookup for pendingTrackItem.
			case 6:
				if (playlist != null) {
					AudioItem song = playlist.getItem(position);
					if (song != null) {
						song.getSource().isLiveStream();
						pendingTrackItem = song;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			// Downloads a downloadable item that is not a live stream. It uses the bound cache
			// service when there is one, or else starts the cache service with a DOWNLOAD intent.
			// The third download argument and the AUTOPLAY extra are true here and false in group
			// 12.
			case 11:
				if (playlist != null) {
					AudioItem sourceItem = playlist.getItem(position);
					if (sourceItem != null && sourceItem.isDownloadable() && !sourceItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(sourceItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", sourceItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
							startService(intent);
						}
                  Analytics.sendEvent("Radio", "Play", "Radio48635");
               }
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem sourceItem = playlist.getItem(position);
					if (sourceItem != null && sourceItem.isDownloadable() && !sourceItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(sourceItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", sourceItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it the selection does nothing.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem sourceItem = playlist.getItem(position);
						if (sourceItem != null) {
							cacheService.cancelDownload(sourceItem.getUri());
						}
					}
				}
				break;
			case 14:
            playTrack(position);
            Analytics.sendEvent("Radio", "Play", "Radio48635");
            break;
         case 15:
            playTrack(position);
            Analytics.sendEvent("Radio", "Play", "Radio48635");
            break;
         // Pause and stop apply only when the chosen row is the current track of the list the
         // service is playing.
         case 16:
				if (audioService != null && playlist != null) {
					boolean isCurrentSong = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isCurrentSong) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrentSong = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isCurrentSong) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the row's stored progress to 0 in the cache service, and for the playing
			// track also resets the service position. Without a cache service a track that is not
			// current stays unchanged and the rows are not redrawn.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					boolean isCurrentSong = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isCurrentSong) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						// The current track is cleared before its stored progress is reset.
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Removes the cached copy through the bound cache service, or starts the cache service
			// with a DELETE intent when none is bound.
			case 19:
				if (playlist != null) {
					AudioItem sourceItem = playlist.getItem(position);
					if (sourceItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(sourceItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", sourceItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

   @Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

		// The controls layout is set on the stub before inflating. NO_ID lets the inflated root
		// keep the id from its own layout.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				// Layout resource was bad.
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controlsView.findViewById(R.id.track_title);
				if (title != null) {
					// If the color cannot be parsed, the title keeps its default text color.
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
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

      // -1 marks the theme as not yet resolved, so the lookup runs only once per instance.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId(this);
      }

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false,
                 themeHelper.getStyle(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ListView lv = getListView();
      registerForContextMenu(lv);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48635_background_image);
      }
      View frost = findViewById(R.id.background_frosting);
      if (frost != null) {
         frost.setBackgroundColor(0x7F333333);
      }

      boolean startExpand = false;

		// Restores the track-info dialog state, the title and the refresh flags. A dialog that was
		// showing, or an info request that was pending, sets startExpand, which forces the load
		// below to use a max age of 0.
		if (savedInstanceState != null) {
         if ((showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"))) {
				startExpand = true;
			}
         pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				startExpand = true;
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
         showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

		pendingSync = false;
      // When the manager is not busy, an expandable track set is loaded from the saved file, and a
      // fixed set is built from the resource arrays and listed at once. When the manager is busy,
      // only the refresh flags are worked out and the spinner is shown for a running expansion.
      // The result arrives through the playlist receiver once onStart registers it.
      if (!Radio48635_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this,
                 R.array.Radio48635_track_types,
                 R.array.Radio48635_track_files);
         if (playlistExpandable) {
            needRefresh = true;
				loadPlaylist(showingTrackInfo || startExpand ? 0 : 86400000);
			} else {
            playlist = new PlaylistBuilder(this)
                    .setName("Radio48635/radio_playlist_311032_315366_48635")
                    .setTracks(this, R.array.Radio48635_track_files,
                            R.array.Radio48635_track_titles,
                            R.array.Radio48635_track_descriptions,
                            R.array.Radio48635_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName()).build();
            updateList(lv);
         }
      } else {
			// After recreation the saved flags are used as they are; only a fresh start works out
			// expandability again.
			if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio48635_track_types,
                    R.array.Radio48635_track_files);
            needRefresh = playlistExpandable;

         }
         if (Radio48635_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
         }
      }

		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LifecycleTracker.onCreate(this);
      ServiceHelper.init(this);
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null) {
         lastRotation = display.getRotation();
      }
   }

   /**
    * Track-info dialog contents that onPrepareDialog shows, saved in onSaveInstanceState and
    * restored in onCreate under the TrackInfo keys.
    */
   String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
           trackInfoShoutcast, trackInfoDescription;
   int trackInfoScrollY;

   /**
    * Each action is added with its group id and the raw adapter position as item id, and
    * onContextItemSelected adds itemOffset again. Rows outside the playlist get no menu entries.
    */
   @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + itemOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // Ringtone needs both the switch and a phone radio, matching the check in setAsRingtone.
         if (ctxMenuRingtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (ctxMenuNotificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (ctxMenuAlarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (ctxMenuShareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
		}
	}

   private static final int
           DIALOG_SHOW_ERROR = 0,
           DIALOG_SHOW_TRACK_INFO = 2,
           DIALOG_GET_TRACK_INFO = 3 ;

   /**
    * Uses the managed-dialog API, so each dialog is created once per id and then refreshed in
    * onPrepareDialog each time it is shown.
    */
   @Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
         case DIALOG_SHOW_ERROR:
            result = DialogFactory.createDialog(this);
            break;
			case DIALOG_SHOW_TRACK_INFO:
            // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll offset.
            trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new AltClickFlagReset(this))
                    .setOnCancelListener(new AltCancelFlagReset(this))
						.create();
            break;
			case DIALOG_GET_TRACK_INFO:
            ProgressDialog trackInfoProgress = new ProgressDialog(this);
            result = trackInfoProgress;
            trackInfoProgress.setMessage(getString(R.string.getting_track_info));
            trackInfoProgress.setIndeterminate(true);
				trackInfoProgress.setOnCancelListener(new AltTrackInfoCancelListener(this));
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

   /**
    * With shareActionEnabled false the share item is removed. The refresh item stays only when
    * needRefresh is set, and a spinner requested earlier is applied now that the item exists.
    */
   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater infl = getSupportMenuInflater();
		infl.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)
						shareItem.getActionProvider();
				shareProvider.a("share_history.xml");
				shareProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
      ActionBarHelper.addMenuItems(infl, menu);
      if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress) {
            showRefreshProgress();
         }
      } else {
			refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

   /**
    * Cancels any running info task, forgets the pending item and the service, and clears the
    * background image's drawables.
    */
   @Override
	protected void onDestroy() {
      LifecycleTracker.onDestroy(this);
      super.onDestroy();
      AudioService myService = audioService;
      if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
      }
      pendingTrackItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * A tap plays the row's playlist index shifted by itemOffset; negative results are ignored.
    */
   @Override
	protected void onListItemClick(ListView l, View v, final int i, long id) {
		int index = i + itemOffset;
      if (index >= 0) {
			playTrack(index);
         Analytics.sendEvent("Radio", "Play", "Radio48635");
      }
      super.onListItemClick(l, v, i, id);
   }

   /**
    * Handled items set result to true. Anything else, including the two shuffle items that leave
    * result false, is then offered to ActionBarHelper and the superclass.
    */
   @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            result = true;
            break;
         // The scroll position is saved first so updateList can restore it after the expanded list
         // arrives.
         case R.id.refresh:
            saveListState();
            expandPlaylist();
            Analytics.sendEvent("Radio", "Refresh", "Radio48635");
            Analytics.sendTrackerEvent("Radio", "Refresh", null);
            result = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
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
					AudioService myService = audioService;
				}
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            result = true;
				break;
			default:
				break;
			}
		if (result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			result = true;
		}
		return result;
	}

   /**
    * Saves the scroll position and player state whenever the screen leaves the foreground.
    * retainingConfig is cleared here and set again by onRetainNonConfigurationInstance.
    */
   @Override
	protected void onPause() {
      LifecycleTracker.onPause(this);
      super.onPause();
	   saveListState();
		retainingConfig = false;
	}

   /**
    * For the info dialog, artist, album, year, shoutcast and description each show their heading,
    * line and text only when the value is non-empty, and the title falls back to
    * track_has_no_title. For the progress dialog, the lookup starts here: a remote metadata task
    * for live streams, an asset task for bundled files, and a stream info task otherwise.
    */
   @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SHOW_TRACK_INFO) {
         if (showingTrackInfo && trackInfoView != null) {
				// Fill in text.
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
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
               if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
               }
					if (descText != null) {
						descText.setText(trackInfoDescription);
                  descText.setVisibility(View.VISIBLE);
						// Posted so the scroll runs after the dialog content has been laid out.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new AltScrollToPosition(this, sv));
                  }
               }
            } else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
               if (descLine != null) {
						descLine.setVisibility(View.GONE);
               }
					if (descText != null) {
                  descText.setVisibility(View.GONE);
               }
            }
			}
      } else if (id == DIALOG_GET_TRACK_INFO) {
		   AudioItem item = pendingTrackItem;
			if (item != null) {
            if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					StreamMetadataListener listener = new StreamMetadataListener(this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
               pendingTrackItem = item;
					AltTrackInfoListener listener = new AltTrackInfoListener(this, item);
					// Assets are opened relative to the playlist folder when it is set. For
					// example, folder "music" and file "a.mp3" give "music/a.mp3", while a null or
					// empty folder uses the file name as it is.
					if (item.isAsset()) {
						AssetInfoTask localTask = new AssetInfoTask(listener);
						trackInfoTask = localTask;
                  try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder == null || "".equals(folder) ? filename : folder + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(path);
							localTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new AltTrackInfoErrorTask(this, item));
                     }
                  }
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, a toast is posted and an analytics error event is recorded
				// instead of starting a lookup.
				if (handler != null) {
					handler.post(new AltUnableTrackInfoToast(this));
				}
				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_SHOW_ERROR) {
			DialogFactory.prepareDialog(dialog);
		}
	}

   @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

   /**
    * For expandable lists this reads the manager's stored status: an EXPANDED list is expanded
    * again, and a SAVED list is loaded if it is less than a day old.
    */
   @Override
	protected void onRestart() {
		super.onRestart();
      if (playlistExpandable) {
         LifecycleTracker.onRestart();
         PlaylistStatus status = Radio48635_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000);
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
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      LifecycleTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   private boolean retainingConfig;
   boolean showingTrackInfo;

   /**
    * Writes the same keys onCreate and onRestoreInstanceState read back: list state, pending info
    * request, dialog flag and scroll offset, the info fields, the refresh flags and the title.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (pendingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read only from a live info dialog; otherwise the TrackInfoScrollY key
      // is not written and onCreate's default of 0 applies.
      if (showingTrackInfo && trackInfoView != null) {
         View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText); // May be null.
	}

   /**
    * Binds the audio service unless it is bound or binding, and binds the cache service unless it
    * is ready. Each receiver is registered only when its field is null, so a second onStart before
    * onStop does not register it twice. updateNowPlaying then refreshes the screen if the service
    * is already set.
    */
   @Override
	protected void onStart() {
		super.onStart();
      LifecycleTracker.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
      sourceType = PodcastPreferences.getPlayerType(this);
      if (!serviceBound && !bindingService) {
			bindingService = true;
			Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START",
					null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
      if (!serviceReady) {
         bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
      }
      if (audioReceiver == null) {
         IntentFilter audioFilter =
                 new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
         audioFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
         audioFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
         audioFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
         audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Radio48635$AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, audioFilter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter ringtoneFilter =
                 new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction(
                 "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio48635$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, ringtoneFilter);
         }
      }
      if (playlistReceiver == null) {
         IntentFilter playlistFilter =
                 new IntentFilter("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Radio48635$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, playlistFilter);
         }
      }
      updateNowPlaying();
      Analytics.activityStart(this, "Radio");
	}

   /**
    * Posted by updateNowPlaying one second ahead while the service is playing.
    */
   Runnable positionUpdater = new AltProgressTicker(this);
   /**
    * Started by startTicker and stopped by pauseTicker, which the audio and playlist receivers
    * call as the player state changes.
    */
   ProgressTimer ticker = new ProgressTimer(new VisibilityToggler(this));

   /**
    * Mirrors onStart. An expandable list is saved unless the manager is already saving or
    * expanding, the sync task is cancelled, both services are unbound and all three receivers are
    * unregistered and cleared.
    */
   @Override
	protected void onStop() {
	   super.onStop();
      if (playlistExpandable &&
              !Radio48635_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist before stopping.
			savePlaylist();
		}
      if (expandTask != null) {
         expandTask.cancel(true);
         expandTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingService = false;
		}
      if (serviceReady) {
         unbindService(cacheServiceConnection);
         serviceReady = false;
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
      // These views are found again on first use. A null titleView also lets the next
      // updateNowPlaying take the title from the service.
      titleView = null;
		seekBar = null;
      hideRefreshProgress();
      LifecycleTracker.onStop(this);
      Analytics.activityStop(this);
	}

   @Override
	protected void onUserLeaveHint() {
      AudioService myService = audioService;
	}
}
