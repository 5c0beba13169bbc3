/*
 * Activity that shows a radio playlist in a list and controls a bound AudioService for it. In
 * onStart it binds the audio and cache services and registers receivers for audio, ringtone and
 * playlist-manager broadcasts; onStop saves the playlist, unbinds the services and unregisters the
 * receivers. The receivers call back into its package methods to update title, time, seek bar and
 * buttons. When the track files are expandable, the playlist comes from the playlist manager
 * service, which loads a saved JSON copy or expands the resource arrays and reports back by
 * broadcast; otherwise it is built straight from those arrays. The playlist, audioService and
 * display fields are shared with the receivers and static helpers, and code that uses the service
 * first checks it for null, because binding completes asynchronously.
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

public class Radio48618 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int PROGRESS_INDICATOR_DIALOG_ID = 3;

    /**
     * Context-menu group ids. The group picks the action in onContextItemSelected, while each
     * item's id carries the clicked list position.
     */
    private static final int RINGTONE_ITEM_GROUP_ID = 1;
    private static final int NOTIFICATION_SOUND_ITEM_GROUP_ID = 2;
    private static final int ALARM_SOUND_ITEM_GROUP_ID = 3;
    private static final int SHARE_ITEM_GROUP_ID = 4;
    private static final int AUDIO_ITEM_GROUP_ID = 6;
    private static final int DOWNLOAD_AND_PLAY_ITEM_GROUP_ID = 11;
    private static final int DOWNLOAD_ITEM_GROUP_ID = 12;
    private static final int CANCEL_DOWNLOAD_ITEM_GROUP_ID = 13;
    private static final int PLAY_ITEM_GROUP_ID = 14;
    private static final int PLAY_AND_PAUSE_ITEM_GROUP_ID = 15;
    private static final int PAUSE_ITEM_GROUP_ID = 16;
    private static final int STOP_ITEM_GROUP_ID = 17;
    private static final int RESET_ITEM_GROUP_ID = 18;
    private static final int DELETE_FILE_ITEM_GROUP_ID = 19;

    private static boolean autoPlayEnabled = true;
    /**
     * Shared theme helper; onCreate uses it to pick the action-bar style for the list screen.
     */
    private static ThemeHelper trackInfoHelper = new ThemeHelper();

    /**
     * Builds the share sentence for one item. With a title, the non-empty artist, album and year
     * follow in parentheses, comma-separated: title "Song", artist "Band", empty album and year
     * "Y" give "Song (Band, Y)". If the item shares its URI, a space and the URI are added after
     * that. Without a title the URI alone is used, or "" if there is none. The result is always
     * wrapped in the listening_to string, even for a null item.
     */
    private String buildTrackText(final AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                final String url = item.getUri();
                if (url != null && url.length() > 0) {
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
     * Starts SetRingtoneService for the item at the position after checking, in turn, that
     * external storage is mounted, a playlist exists, the index is valid and the item is not a
     * live stream. Each failed check shows its own toast instead. The ringtone type also requires
     * isNotGsmPhone; the notification and alarm types do not.
     */
    private void setAsSound(final int position, final int type) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                final AudioItem sound = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
                if (sound != null) {
                    if (sound.getSource().isLiveStream()) {
                        Toast.makeText(Radio48618.this,
                                       getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    } else {
                        if (isNotGsmPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            final Intent ringtoneIntent = new Intent(Radio48618.this, SetRingtoneService.class);
                            // The service gets the item itself, the playlist's folder and the
                            // RingtoneManager type; its outcome comes back as a RINGTONE_SET or
                            // ERROR broadcast.
                            ringtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", sound);
                            ringtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        } else {
                            Toast.makeText(Radio48618.this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Radio48618.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio48618.this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio48618.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum age in
     * milliseconds as an extra. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMilliseconds) {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.LOAD",
                null, Radio48618.this, Radio48618_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48618_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Shows the current playlist. The adapter is created on first use, and later calls swap the
     * playlist into the existing adapter. The scroll offset that savePlaybackPosition stored is
     * then restored. Nothing happens when the list view is null.
     */
    void updateList(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48618));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Both keys default to 0, which puts the first row at the top when nothing was
                // saved.
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // One-shot sync. If the service is idle, or is active on a different playlist,
            // playback restarts at track 0 of this playlist.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                final boolean sameAs = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !sameAs)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, then stores its
     * name under PLAYLIST_MODE. A null or empty message skips the toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist p;
        if (audioService != null) {
            p = audioService.getPlaylist();
        } else {
            p = null;
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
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
     * Follows the same pattern as setPlaylistMode, but the service itself is told and the name is
     * stored under REPEAT_MODE. commit writes synchronously.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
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
     * One Toast is reused so that quick repeated messages, such as toggling shuffle twice, replace
     * the shown text instead of queueing two toasts.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio48618.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is made visible. Pause shows only when the caller reports
     * playing and the service is on this playlist. The buttons are looked up lazily in case the
     * views were not found earlier.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean isPlaybackActive = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaybackActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaybackActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and the cache file for it
     * exists on disk.
     */
    static boolean isCached(final Radio48618 activity, final String url) {
        return activity.audioCacheService != null && url != null && url.length() > 0
                && new File(activity.audioCacheService.getPath(url)).exists();
    }

    /**
     * Plays the given index of this playlist. It marks the index current and hands the playlist to
     * the service before sending the play intent, so the service plays this list from that index
     * with auto-play off. Nothing happens when the adapter has no item there or the service is not
     * connected.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
	    final AudioItem item = (AudioItem) getListAdapter().getItem(index);
	    if (item != null) {
		    if (audioService != null) {
                audioService.setPlaylist(playlist);
			    audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
			    final Intent playAction = new Intent(audioService.getPlayAction(), null, Radio48618.this, audioService.getClass());
			    playAction.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
			    startService(playAction);
                // Clearing titleView makes the next updateNowPlaying set the title from the
                // service, since that method writes the title only when titleView is null.
                titleView = null;
			    // Without a binding, the play intent itself is used to bind; when already bound,
			    // the now-playing display is refreshed at once.
			    if (!serviceBound) {
				    serviceBinding = true;
				    bindService(playAction, audioServiceConnection, Context.BIND_AUTO_CREATE);
			    } else {
                    updateNowPlaying();
			    }
		    }
	    }
    }

    /**
     * Makes the service use the given playlist while keeping its playback position. If the
     * service's playlist no longer matches the activity's but isSameAs the given one, the current
     * index is recovered. The service's own index is used if its item is still the playing item;
     * otherwise the playing item is searched for in the new list, first by item and then by URI.
     * The player state is copied across before the service switches.
     */
    static void syncServicePlaylist(Radio48618 activity, Playlist playlist) {
        if ((activity.audioService != null) && (playlist != null)) {
            final Playlist servicePlaylistLocal = activity.audioService.getPlaylist();
            if (servicePlaylistLocal != null) {
                Playlist.checkState();
                if (!servicePlaylistLocal.matches(activity.playlist)) {
                    if (!servicePlaylistLocal.isSameAs(playlist)) {
                        // A service playlist that is not the same playlist at all is left
                        // untouched, and the service is not switched.
                        return;
                    }
                    int currentIndex = servicePlaylistLocal.getCurrentIndex();
                    // Example: the service was at index 4, but index 4 no longer holds the playing
                    // item; indexOf or indexOfUri finds where that item is now, and a result of -1
                    // leaves the current index unchanged.
                    if ((currentIndex == -1) || !AudioItem.isSame(servicePlaylistLocal.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        final AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = playlist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                playlist.setPlayerState(activity.audioService.getState());
            }
            // This is also reached when the service had no playlist, so a fresh service adopts
            // this one.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
    }

    /**
     * The current-time view is looked up lazily; the text is dropped if the layout has no such
     * view.
     */
    void setTimeText(final String s) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(s);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        final String typeName;

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * statusText is updated even without a view, because it is saved in the instance state and the
     * audio receiver compares it with the no-track text.
     */
    void setTitleText(final String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the playlist manager. A new named
     * playlist with no tracks set is registered as the manager's current one. The EXPAND request
     * then names the file, title, description and type arrays and asks for a save afterwards. The
     * refresh spinner runs until PLAYLIST_EXPANDED or an expansion error arrives.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio48618_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Radio48618/radio_playlist_311032_315366_48618")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio48618_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio48618_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio48618_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio48618_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio48618_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME",
                    "Radio48618_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder fails, the existing playlist is shown again after the toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Mode precedence is the activity's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists.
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
     * Stores the first visible row and its pixel offset, plus the player state and current track
     * when a playlist exists. For example, row 12 scrolled 30 px up gives listIndex 12 and listTop
     * -30.
     */
    private void savePlaybackPosition() {
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only while the bound service's playlist isSameAs the activity's. The receivers and
     * buttons use it to choose between driving the service and moving the local cursor.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Runs timeBlinker and shows the time text; does nothing until both the blinker and the time
     * view exist.
     */
    static void stopTimeBlink(final Radio48618 activity) {
        if (activity.timeBlinker != null && activity.timeView != null) {
            activity.timeBlinker.start();
            activity.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when no telephony service is available or the device reports any phone type other than
     * none; ringtone entries are offered and set only then.
     */
    private boolean isNotGsmPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text precedence: first the service's now-playing text (unless it is the no-track
     * text), plus the URI when the item shares it. Next comes the activity playlist's current item
     * through buildTrackText. When both give nothing, the text is listening_to with the action-bar
     * title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildTrackText(playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor)) : text;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Shows the spinner when the refresh item exists. Otherwise refreshInProgress records the
     * request so onCreateOptionsMenu can show the spinner once the item is created.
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
     * Looks up the seek bar lazily and resets both it and the time text to zero; the audio
     * receiver uses this on stop.
     */
    static void resetSeekPosition(final Radio48618 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Clears both the spinner and any pending request, so a later menu creation does not start it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes title, time and buttons only when the service is playing this playlist. A position
     * of -1 shows 0:00. While playing, updateTimeRunnable is posted on the time view to run one
     * second later for the next time update.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                final int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(updateTimeRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager receives the playlist through its static current playlist rather than the
     * intent, so it is set before the SAVE request starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.action.SAVE",
                null, this, Radio48618_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48618_playlist.json");
        Radio48618_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(final Radio48618 activity) {
        if (activity.timeBlinker != null) {
            activity.timeBlinker.stop();
        }
    }

    /**
     * Track-info dialog contents and scroll offset, kept so the dialog can be refilled after the
     * activity is recreated from its instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before the progress dialog is shown and cleared
     * on failure or destroy.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask2 trackInfoTask;
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * -1 means not yet resolved; onCreate then takes the theme id from ActionBarHelper.
     */
    int accentColor = -1;
	TextView timeView;
	SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView titleView;
    private ImageView backgroundImage;
    private PlayerType playerType = PlayerType.STREAM;
    private int listOffset;
    private MenuItem refreshMenuItem;
    private Toast toast = null;
	AudioService audioService;
    AudioCacheService audioCacheService;
	/**
	 * serviceBinding is set while a bindService call is pending, so onStart does not bind twice
	 * before the connection reports back; onStop resets both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
    private boolean configChanging;
	/**
	 * True while the cache service connection is bound; onStart binds when it is false and onStop
	 * unbinds when it is true.
	 */
	boolean serviceStarted;
	private boolean refreshInProgress;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private Parcelable listState;
    /**
     * Decides whether the options menu keeps the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean refreshNeeded;
    private boolean showShareAction = false;
    private Radio48618$AudioServiceReceiver audioServiceReceiver;
	private Radio48618$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Last title text, saved and restored with the instance state.
	 */
	String statusText;
    boolean blinkVisible = false;
    Playlist playlist;
    /**
     * One-shot flag consumed by updateList.
     */
    boolean needsPlaylistSync;
    private boolean playlistExpandable;
	PlaylistLoader pendingPlaylistTask;
	Radio48618PlaylistLoadTask playlistLoadTask;
    private Radio48618$PlaylistManagerReceiver playlistManagerReceiver;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The connections are created once per activity and reused for every bind and unbind, since
     * unbindService needs the same connection object that was bound.
     */
    private ServiceConnection audioServiceConnection = new Radio48618AudioServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new Radio48618AudioCacheServiceConnection(this);
    ProgressTimer timeBlinker = new ProgressTimer(new TimeBlinkCallback(this));
    Runnable updateTimeRunnable = new UpdateTimeRunnable(this);

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override public void onClick(final View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play hands the playlist to the service and asks it to play the playlist's
                // current index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    Analytics.sendEvent("Radio", "Play", "Radio48618");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next go to the service.
                // Otherwise only the local cursor moves and the list is redrawn so the highlighted
                // row changes.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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

    @Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate playback controls
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated layout keep its own id.
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default color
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
        if (accentColor == -1) {
            accentColor = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, trackInfoHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, accentColor);
        }
        final ListView list = getListView();
        registerForContextMenu(list);

        boolean loadTrackInfo = false;
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48618_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // These keys mirror those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	        // A track-info dialog that was showing or still loading counts as needing track info,
	        // which makes the playlist load below pass 0 as the maximum age.
	        loadTrackInfo = showingTrackInfo || (pendingTrackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =  savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTitleText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // While the manager is already loading, no new request is sent, and the playlist arrives
        // through the manager's broadcast.
        if (!Radio48618_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio48618_track_types,
                    R.array.Radio48618_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // The maximum age is one day (1000*60*60*24 = 86,400,000 ms) normally, and 0 when
                // track info is being restored.
                long maxAge = (!showingTrackInfo && !loadTrackInfo) ? (1000*60*60*24) : 0;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48618/radio_playlist_311032_315366_48618")
                        .setTracks(this,
                                R.array.Radio48618_track_files,
                                R.array.Radio48618_track_titles,
                                R.array.Radio48618_track_descriptions,
                                R.array.Radio48618_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(list);
            }
        } else {
            // A fresh start recomputes expandability; after recreation the restored value is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio48618_track_types,
                        R.array.Radio48618_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio48618_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers track info only for a non-null item, then optional ringtone, notification, alarm and
     * share entries according to the enable flags. Each entry stores the raw list position as its
     * id, and onContextItemSelected adds listOffset to it.
     */
    @Override public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int selectedIndex = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(selectedIndex)) {
                final AudioItem selectedItem = playlist.getItem(selectedIndex);
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(AUDIO_ITEM_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Ringtones also need isNotGsmPhone to hold.
                if (ringtoneEnabled && isNotGsmPhone()) {
                    menu.add(RINGTONE_ITEM_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(NOTIFICATION_SOUND_ITEM_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(ALARM_SOUND_ITEM_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_ITEM_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;

        switch (id) {
        case ABOUT_DIALOG_ID:
            dialog = DialogFactory.createDialog(this);
            break;
        case TRACK_INFO_DIALOG_ID:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                                       new Radio48618OkListener(this))
                    .setOnCancelListener(new Radio48618CancelListener(this))
                    .create();
	        break;
        case PROGRESS_INDICATOR_DIALOG_ID:
	        final ProgressDialog progressDialog = new ProgressDialog(Radio48618.this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio48618DialogCancelListener(this));
            dialog = progressDialog;
	        break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	/**
	 * The share item gets a history file and the current share intent only when showShareAction is
	 * set; otherwise it is removed.
	 */
	@Override public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) share.getActionProvider();
                shareProvider.a("share_history.xml");
                shareProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item exists only when refreshNeeded is set; if a refresh was requested
        // before the menu existed, its spinner is shown now.
        if (refreshNeeded) {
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
     * Cancels any running track-info task and drops the service and image references; unbinding is
     * left to onStop.
     */
    @Override protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        final AudioService temp = audioService;

        // Stop background tasks
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        // Release view references
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * listOffset shifts the clicked row to a playlist index; negative results are ignored.
     */
    @Override protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final int selectedIndex = listOffset + position;
        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
	        Analytics.sendEvent("Radio", "Play", "Radio48618");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items return false after applying the mode, so the item still reaches
     * ActionBarHelper and the superclass. The repeat items count as handled only when a playlist
     * exists.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so updateList can restore it once
                // the new playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio48618");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The item id is the list row set in onCreateContextMenu, so the playlist index is listOffset
     * plus that row. INVALID_POSITION and any group not listed go to the superclass; every listed
     * group returns true.
     */
    @Override public boolean onContextItemSelected(final android.view.MenuItem item) {
        final boolean returnValue;
        final int selectedIndex = item.getItemId();
        if (selectedIndex != AdapterView.INVALID_POSITION) {
            final int index = listOffset + selectedIndex;
            switch (item.getGroupId()) {
            case AUDIO_ITEM_GROUP_ID:
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // The result of isLiveStream is ignored; track info is requested for both live
                        // and stored items.
                        selectedItem.getSource().isLiveStream();
                        // onPrepareDialog for the progress dialog starts the fetch for this item.
                        pendingTrackInfoItem = selectedItem;
                        showDialog(PROGRESS_INDICATOR_DIALOG_ID);
                    }
                }
	            break;
            case CANCEL_DOWNLOAD_ITEM_GROUP_ID:
	            if (playlist != null && audioCacheService != null) {
                    final AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
	            break;
            case DELETE_FILE_ITEM_GROUP_ID:
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // With the cache service bound it is called directly; otherwise the same
                        // request goes out as a DELETE intent that starts the service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(selectedItem.getUri());
                        } else {
                            final Intent deleteFileIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteFileIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                            startService(deleteFileIntent);
                        }
                    }
                }
                break;
            case DOWNLOAD_ITEM_GROUP_ID:
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // Live streams and items that are not downloadable are skipped without a
                        // message.
                        if (selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
            case DOWNLOAD_AND_PLAY_ITEM_GROUP_ID:
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        if (selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Unlike the plain download, the third argument is true here,
                                // which matches the AUTOPLAY extra of the intent fallback.
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
	                        Analytics.sendEvent("Radio", "Play", "Radio48618");
                        }
                    }
                }
                break;
            case PAUSE_ITEM_GROUP_ID:
                if ((audioService != null) && (playlist != null)) {
                    // Pause and stop act only if the row is the current track of the playlist the
                    // service is playing; other rows are ignored.
                    final boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (currentlyPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        final Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, Radio48618.this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case STOP_ITEM_GROUP_ID:
                if ((audioService != null) && (playlist != null)) {
                    final boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (currentlyPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        final Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, Radio48618.this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case PLAY_ITEM_GROUP_ID:
                playTrack(index);
	            Analytics.sendEvent("Radio", "Play", "Radio48618");
            break;
            case PLAY_AND_PAUSE_ITEM_GROUP_ID:
                playTrack(index);
	            Analytics.sendEvent("Radio", "Play", "Radio48618");
            break;
            // Reset clears the cache progress for the row, and for the current track it also
            // resets the service's playback position. The list is redrawn only if something
            // changed.
            case RESET_ITEM_GROUP_ID:
                if ((audioService != null) && (playlist != null)) {
                    boolean listNeedsUpdate = false;
                    final boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (currentlyPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        listNeedsUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            listNeedsUpdate = true;
                        }
                    }
                    if (listNeedsUpdate) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case RINGTONE_ITEM_GROUP_ID:
                if (ringtoneEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_SOUND_ITEM_GROUP_ID:
                if (notificationEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_SOUND_ITEM_GROUP_ID:
                if (alarmEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case SHARE_ITEM_GROUP_ID:
                // Shares the chosen row's text, falling back to listening_to with the action-bar
                // title. A missing playlist or item shows a toast and sends nothing.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String trackPlayingText = buildTrackText(selectedItem);
                            if (trackPlayingText.length() == 0) {
                                trackPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackPlayingText);
                        } else {
                            Toast.makeText(Radio48618.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Radio48618.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            returnValue = true;
        } else {
            returnValue = super.onContextItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Saves the scroll and playback position each time the activity leaves the foreground, and
     * clears configChanging, which onRetainNonConfigurationInstance sets.
     */
    @Override protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        configChanging = false;
    }

    /**
     * The track-info dialog shows a row (heading, divider line and text) for each non-empty field
     * and hides the row otherwise. The progress dialog starts the info fetch for
     * pendingTrackInfoItem.
     */
    @Override protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && (trackInfoView != null)) {
                final TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // A missing title shows the track_has_no_title text instead of hiding the row.
                    if ((trackInfoTitle != null) && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the restored scroll offset is applied after the dialog has
                            // laid out its text.
                            scrollView.post(new Radio48618ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
	        }
        } else if (id == PROGRESS_INDICATOR_DIALOG_ID) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams use RemoteInfoTask on the URI, assets use AssetInfoTask on an asset
                // file descriptor, and other items use StreamInfoTask on the URI. Each task is
                // stored in trackInfoTask so onDestroy can cancel it.
                if (item.getSource().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    final Radio48618RemoteInfoCallback callback =
                            new Radio48618RemoteInfoCallback(Radio48618.this, item);
                    final RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    final InfoCallback callback =
                            new InfoCallback(Radio48618.this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String filename = item.getUri();
                            // The asset path gets the playlist folder as a prefix when there is
                            // one: folder "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            assetTask.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are
                            // cleared, and the error is reported from a posted runnable rather
                            // than during dialog preparation.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PostErrorRunnable(Radio48618.this, item));
                            }
                        }
                    } else {
                        final StreamInfoTask streamTask = new StreamInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // A null pending item is reported through a posted runnable as well and is also
                // sent as a tracker event.
                if (handler != null) {
                    handler.post(new PostNullRunnable(Radio48618.this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ABOUT_DIALOG_ID) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When an expandable playlist returns to view, the manager status decides what to refresh:
     * EXPANDED expands again, SAVED reloads a copy up to a day old, and any other status does
     * nothing.
     */
    @Override protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            final PlaylistStatus status = Radio48618_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000*60*60*24);
            }
        }
    }

    /**
     * The list's scroll state is held until onResume, which applies it to the list and then
     * discards it.
     */
    @Override protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    /**
     * Marks a configuration change in progress; onPause resets the flag.
     */
    @Override public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * These keys must match the reads in onCreate and onRestoreInstanceState. The track-info
     * scroll offset is read from the dialog while it is showing.
     */
    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless it is already bound or binding, and binds
     * the cache service. Each receiver is registered once, and onStop nulls them so the next
     * onStart registers them again. updateNowPlaying then refreshes the display for any playback
     * already running.
     */
    @Override protected void onStart() {
		super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), accentColor);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
			// initialize and start/restart the service
			final Intent serviceIntent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, Radio48618.this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceStarted) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48618$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48618$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48618$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateNowPlaying();
	    Analytics.activityStart(this, "Radio");
    }

    @Override protected void onStop() {
		super.onStop();
        // An expandable playlist is saved on each stop unless the manager is already saving it.
        if (playlistExpandable && !Radio48618_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
	    // Unbinding here pairs with the binds in onStart; both flags are cleared so the next start
	    // binds again.
	    if (serviceBound) {
		    unbindService(audioServiceConnection);
		    serviceBound = false;
            serviceBinding = false;
	    }
	    if (serviceStarted) {
		    unbindService(audioCacheServiceConnection);
		    serviceStarted = false;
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
	    // Nulling these views makes the lazy lookups fetch them again, and hiding progress clears
	    // any pending spinner request.
	    titleView = null;
	    seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
	    Analytics.activityStop(this);
    }

    @Override protected void onUserLeaveHint() {
	    AudioService as = audioService;
    }
    
}
