/*
 * Radio list screen that shows a fixed playlist, drives playback through a bound AudioService and
 * handles downloads through a bound AudioCacheService. In onCreate the playlist is either built
 * straight from resource arrays or, when it is expandable, requested from the playlist manager
 * service. The manager answers with LOADED, NOT_LOADED or EXPANDED broadcasts that come back
 * through the receiver classes and replace the playlist field. onStart binds both services and
 * registers three receivers, and onStop saves, unbinds and unregisters, so receiver callbacks
 * arrive only between the two. The shared state is the playlist field and the service's own
 * playlist: isPlayingThisPlaylist compares them, and controls and status updates use it to decide
 * whether to act. A context menu pick sets trackInfoItem and shows dialog 3, which starts a loader
 * task, while onPrepareDialog fills dialog 2 from the trackInfo fields.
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

public class Radio48624 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Validates a track before handing it to SetRingtoneService. External storage must be mounted,
     * a playlist must exist, the position must be a valid index and the item must not be a live
     * stream; for TYPE_RINGTONE, isWifiOnly() must also be true. The first failed check shows its
     * own long toast, and nothing is started. On success the item, the playlist folder and the
     * type travel as intent extras. type must be one of the three types getSoundTypeName knows, or
     * building the storage or live-stream toast throws.
     */
    private void setAsSound(final int position, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;

            if (playlist != null) {
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // toast instead of a failed lookup.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                            Radio48624.this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG
                        ).show();
                    } else {
                        if (!isWifiOnly() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    Radio48624.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG
                            ).show();
                        } else {
                            Intent intent = new Intent(Radio48624.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(
                        Radio48624.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                    ).show();
                }
            } else {
                Toast.makeText(
                    Radio48624.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(
                Radio48624.this,
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the track resource arrays. It
     * first creates an empty shell playlist with the same name, owner, modes and load mode as the
     * one onCreate builds. If the builder returns null, a toast is shown and the list is redrawn
     * with the current playlist. The result arrives as PLAYLIST_EXPANDED or ERROR in the manager
     * receiver, which hides the spinner started here. Called from the refresh menu item, from
     * onRestart when the stored status is EXPANDED, and from the receiver when loading fails.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48624_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist fuller;
        fuller = builder.setName("Radio48624/radio_playlist_311032_315366_48624")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (fuller != null) {
            // The shell is published through the manager's static current-playlist slot before the
            // intent is sent; the receiver later reads the same slot back with getCurrentPlaylist.
            Radio48624_PlaylistManager.setCurrentPlaylist(fuller);
            i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48624_track_files);
            i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48624_track_titles);
            i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48624_track_descriptions);
            i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48624_track_types);
            i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48624_playlist.json");
            i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshSpinner();
        } else {
            Toast.makeText(
                this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG
            ).show();
            updateList(getListView());
        }
    }

    /**
     * Sends a LOAD request for the saved playlist file with an age limit in milliseconds; callers
     * pass 86400000 (24 × 60 × 60 × 1000, one day) or 0. The reply is either PLAYLIST_LOADED,
     * which installs the playlist, or PLAYLIST_NOT_LOADED, which falls back to expandPlaylist. The
     * list stays as it is until a reply arrives.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.LOAD", null, this, Radio48624_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48624_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Removes the progress view from the refresh item and clears refreshInProgress, so a later
     * onCreateOptionsMenu does not bring the spinner back.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The spinner can be shown only once the options menu has set refreshItem. If the item exists,
     * the progress view is set now and the pending flag is cleared. Otherwise refreshInProgress
     * records the request: onCreateOptionsMenu calls back here after finding the item, and
     * onSaveInstanceState keeps the flag across recreation as StartProgressWhenActionReady.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Refreshes title, elapsed time and play/pause buttons from the service, and does nothing
     * unless the service holds this screen's playlist. The title is fetched only while
     * trackTitleView is null, which playTrack and onStop arrange by clearing it. A position of -1
     * shows 0:00, and so does the case with no current track. While playing, positionUpdater is
     * posted once to run 1000 ms later on the time view.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int position = audioService.getPosition();

                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the current playlist into the list. The first call creates the PlaylistAdapter with the
     * radio row layout; later calls swap the playlist into the existing adapter. The scroll
     * position saved by saveListState (listIndex and listTop, both defaulting to 0) is then
     * reapplied. When restoreSelection is set and the service is idle, or active on a different
     * playlist, track 0 starts, and the flag is cleared so this happens once. The list argument is
     * only checked for null; the work itself uses getListView.
     */
    void updateList(final ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48624));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                final int savedIndex = prefs.getInt("listIndex", 0);
                final int savedTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedIndex, savedTop);
            }

            if (restoreSelection && playlist != null && audioService != null) {
                boolean serviceTrackInPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean doPlay = audioService.isIdle() || (audioService.isActive() && !serviceTrackInPlaylist);

                if (doPlay) {
                    playTrack(0);
                }

                restoreSelection = false;
            }
        }
    }

    /**
     * Hands newPlaylist to the audio service while keeping the service's place in it. If the
     * service playlist matches the activity's playlist, only the player state is copied across. If
     * it matches neither the activity's playlist nor newPlaylist (by isSameAs), the method returns
     * without touching the service. Otherwise the service's current index is reused while it still
     * points at the service's current item; if not, that item is searched with indexOf and then
     * indexOfUri. Example: a service index of -1 with the current item found at 5 gives
     * setCurrentIndex(5); not found gives -1, which isValidIndex rejects, so newPlaylist keeps its
     * own index.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.checkState();

                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // Locate the service's current track in the new playlist.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null) {
                            index = newPlaylist.indexOf(current);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The player state is copied whenever the service has a playlist, so a later
                // saveListState records what the service is doing.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // When the service has no playlist yet, newPlaylist is installed as is, with no index
            // or state carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL.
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
     * Applies the repeat mode to both the service and the local playlist, and stores its enum name
     * under REPEAT_MODE in the shared AudioActivity preferences; commit writes synchronously. mode
     * must be non-null because its name is stored. A toast appears only for a non-empty msg, so
     * menu selections, which pass null, change the mode silently, while the repeat indicator
     * announces it.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Only an expandable playlist is refreshed on restart. The manager's stored status decides
     * how: EXPANDED re-expands from resources, SAVED loads the saved file with a one-day limit,
     * and any other status leaves the current playlist in place.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio48624_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Unlike setRepeatMode, the mode is set on the service's own playlist object rather than
     * through the service, so both the local copy and the service copy change even when they are
     * different instances. The name is stored under PLAYLIST_MODE, and a null or empty msg shows
     * no toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String msg) {
        Playlist servicePlaylist = null;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Starts the track at index. It moves the playlist cursor, reads the row item from the list
     * adapter, hands the playlist to the service with autoplay off and sends the service's play
     * action with TRACK_INDEX. The adapter must be set and index must be in its range, since
     * getItem runs before any check. trackTitleView is cleared so updateNowPlaying fetches the
     * title again. When the service is not bound, the same intent is used to bind it; otherwise
     * the display is refreshed at once. With no item or no service nothing is sent, though the
     * cursor has already moved.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(index);

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
            startService(i);
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    private boolean isWifiOnly() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephony == null) {
            return true;
        }

        return (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the text/plain share intent from a fallback chain. With a current service track, the
     * text is the listening-to string for the now-playing title (skipped when the title is empty
     * or equals the no-track string), then a space and the item URI when shouldShareUri allows.
     * Without a current track, the playlist's current item goes through describeItem. Text that is
     * still empty becomes the listening-to string with the action bar title. Example: a title of
     * Morning Show with a shareable URI gives the formatted text, one space, then the URI; with no
     * usable title, the text is the URI alone.
     */
    private Intent buildShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }

                shareText += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
            }
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Looks up the time view lazily and caches it; a layout without that view makes this a no-op.
     */
    void setTimeText(final String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * The pause button is shown only when playing is true and the service holds this playlist;
     * otherwise the play button is shown, so at most one of the two is visible. Both buttons are
     * looked up lazily and cached.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        final String name;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Publishes the current playlist through the manager's static slot, then sends SAVE with the
     * same JSON file name that load and expand use. The manager answers with PLAYLIST_SAVED, which
     * the receiver accepts without acting. Called after a load and from onStop for expandable
     * playlists.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.action.SAVE", null, this, Radio48624_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48624_playlist.json");
        Radio48624_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Records the scroll position as the first visible row plus the pixel top of its view (0 when
     * the list has no children) in the activity's private preferences, for updateList to read
     * back. Example: row 7 first visible with its top 12 px above the list edge stores listIndex 7
     * and listTop -12, and setSelectionFromTop(7, -12) puts it back. When a playlist exists, its
     * player state name and current index are stored too.
     */
    private void saveListState() {
        final int index = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int offset = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Reuses one Toast object so that rapid toggles replace the shown text rather than stacking
     * separate toasts; null or empty messages are ignored.
     */
    private void showToast(final String message) {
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

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * True only when a service is connected, a playlist exists and the service's playlist isSameAs
     * this one. The receivers and controls use it to ignore or redirect actions meant for other
     * playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file path the cache
     * service gives for it exists on disk.
     */
    boolean isCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Task started by onPrepareDialog for dialog 3; it is cleared when an asset fails to open and
     * cancelled with interruption in onDestroy.
     */
    TrackInfoTask2 trackInfoLoader;

    /**
     * Formats an item as the listening-to string. With a title, any non-empty artist, album and
     * year follow in parentheses, and then the URI when shouldShareUri allows. Example: title Jazz
     * Hour, no artist, album Live and year 1999 give Jazz Hour (Live, 1999); with none of the
     * three it is just Jazz Hour. Without a title the URI is used, and with neither, the format
     * receives an empty string.
     */
    private String describeItem(final AudioItem item) {
        String trackName = "";

        if (item != null) {
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;

                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.getUri();
                }

                trackName = title;
            } else {
                title = item.getUri();

                if (title != null && title.length() > 0) {
                    trackName = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackName);
    }

    /**
     * statusText keeps the last title even when the view is missing; the receivers compare it with
     * the no-track string, and onSaveInstanceState stores it.
     */
    void setTrackTitle(final String newTitle) {
        statusText = newTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * Context menu entries carry the list position as item id and an action as group id.
     * listOffset is added to map the row to a playlist index; for example, an offset of 0 and row
     * 3 give index 3. Groups 1 to 3 set sounds when allowed, 4 shares, 6 fetches track info, and
     * 11 to 19 download, play, pause, stop, reset or delete. Unknown groups and an id of -1 go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = true;
        final int index = item.getItemId();

        if (index != -1) {
            final int groupId = item.getGroupId();
            boolean sendIntent = false;
            Intent sharingIntent = null;
            final int realIndex = listOffset + index;

            switch (groupId) {
                case 1: // Ringtone
                    if (ringtoneAllowed) {
                        setAsSound(realIndex, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;

                case 2: // Notification sound
                    if (notificationSoundAllowed) {
                        setAsSound(realIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;

                case 3: // Alarm sound
                    if (alarmSoundAllowed) {
                        setAsSound(realIndex, RingtoneManager.TYPE_ALARM);
                    }

                    break;

                case 4: // Share
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(realIndex);

                            if (selectedItem != null) {
                                String shareText = describeItem(selectedItem);

                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                            ).show();
                        }

                        // sendIntent is set even after the error toasts, but sharingIntent is then
                        // still null, so the check after the switch starts nothing.
                        sendIntent = true;
                    }

                    break;

                case 6: // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realIndex);

                        if (selectedItem != null) {
                            boolean shouldShowInfo = true;

                            if (selectedItem.getSource().isLiveStream()) {
                                shouldShowInfo = true;
                            }

                            if (shouldShowInfo) {
                                // The item must be stored first, because the prepare step for
                                // dialog 3 reads trackInfoItem to choose and start the loader.
                                trackInfoItem = selectedItem;
                                showDialog(3);
                            }
                        }
                    }

                    break;

                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realIndex);

                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            boolean doDownload = !selectedItem.getSource().isLiveStream();

                            if (doDownload) {
                                // Downloads with autoplay, either through the bound cache service
                                // or, when it is not bound, by starting AudioCacheService with a
                                // DOWNLOAD intent carrying the URI and AUTOPLAY true. Live streams
                                // and items that are not downloadable are skipped.
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                    startService(intent);
                                }

                                Analytics.sendEvent("Radio", "Play", "Radio48624");
                            }
                        }
                    }

                    break;

                case 12: // Download only
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realIndex);

                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            boolean doDownload = !selectedItem.getSource().isLiveStream();

                            if (doDownload) {
                                if (audioCacheService != null) {
                                    // Same as the group 11 path, but with autoplay off in both the
                                    // call and the intent, and no analytics event.
                                    audioCacheService.download(selectedItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }

                    break;

                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(realIndex);

                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }

                    break;

                case 14: // Play
                    playTrack(realIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48624");
                    break;

                case 15: // Play
                    playTrack(realIndex);
                    Analytics.sendEvent("Radio", "Play", "Radio48624");
                    break;

                case 16: // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the current track of the
                        // playlist the service is playing; other rows are ignored.
                        boolean doAction = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex));

                        if (doAction) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;

                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        boolean doAction = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex));

                        if (doAction) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;

                case 18: // Reset playback position
                    if (audioService != null && playlist != null) {
                        boolean doAction = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realIndex));
                        boolean reloadList = false;

                        // For the service's current track, the service position is reset as well
                        // as the stored cache progress. Any other row only has its cache progress
                        // set to 0, and the list is redrawn only when something changed.
                        if (doAction) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            reloadList = true;

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(realIndex), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(realIndex), 0);
                                reloadList = true;
                            }
                        }

                        if (reloadList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;

                case 19: // Delete downloaded file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realIndex);

                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                // Without a bound cache service, the delete goes through a DELETE
                                // intent carrying the URI.
                                Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }

            if (sendIntent && sharingIntent != null) {
                startActivity(sharingIntent);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Handles the control bar. Play hands the playlist to the service and plays its current index,
     * or 0 with no playlist. Prev and next go through the service when it plays this playlist;
     * otherwise they only move the local playlist cursor and redraw the list. Shuffle toggles
     * between SEQUENTIAL and SHUFFLE. Play, pause and stop clicks arriving before the service
     * connects are dropped by the null checks.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(i);

                    Analytics.sendEvent("Radio", "Play", "Radio48624");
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Example: a playlist at
                // ONE_TRACK moves to ALL_TRACKS with the repeating-all toast; with no playlist the
                // cycle starts from OFF and sets ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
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
     * The scroll position is saved on every pause so updateList can restore it; retainingInstance,
     * set during a configuration change, is cleared here.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        saveListState();

        retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Track info values shown by dialog 2; onSaveInstanceState and onCreate carry them across
     * recreation, and each empty one hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoImage;
    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState only while
     * the dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * Inflated in onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState;
     * null until that dialog is first created.
     */
    private View trackInfoView;
    boolean showingTrackInfo;

    static private boolean firstRunPending = true;

    /**
     * Static, so every instance shares one helper; onCreate reads the list style from it.
     */
    static private ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Set false in onCreate; updateList plays track 0 and clears it when it is true.
     */
    boolean restoreSelection;
    boolean cacheBound;
    private boolean playlistIsExpandable;
    boolean serviceBound = false;

    /**
     * Set when a bind has been requested, so onStart skips a second bind; onStop clears it
     * together with serviceBound after unbinding.
     */
    private boolean serviceBinding = false;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    boolean blinkVisible = false;
    /**
     * Records a spinner request made before the refresh menu item existed.
     */
    private boolean refreshInProgress;

    /**
     * -1 means the theme is not resolved yet; onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Fills dialogs before each showing. Dialog 2 writes the title, or the no-title string, and
     * shows the artist, album, year, shoutcast and description sections only for non-empty values;
     * each section's heading, separator line and text are shown or hidden together. Dialog 3
     * starts the loader that fetches info for trackInfoItem, and dialog 0 is prepared by
     * DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the scroll view's queue rather than done
                            // inline, so it runs after this prepare pass has set the text.
                            scrollView.post(new ScrollToPositionRunnableV2(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem info = trackInfoItem;

            if (info != null) {
                // Live streams are queried remotely by URI. Other items get their metadata from an
                // asset file descriptor when isAsset is true, or from the URI stream otherwise.
                // trackInfoLoader holds whichever task starts, so onDestroy can cancel it.
                boolean isLiveStream = info.getSource().isLiveStream();

                if (isLiveStream) {
                    trackInfoItem = info;

                    TrackInfoCallbackV2 callback = new TrackInfoCallbackV2(this, info);
                    RemoteInfoTask loader = new RemoteInfoTask(callback);
                    trackInfoLoader = loader;
                    loader.execute(info.getUri());
                } else {
                    trackInfoItem = info;
                    TrackMetadataCallbackV2 callback = new TrackMetadataCallbackV2(this, info);

                    if (info.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        trackInfoLoader = loader;

                        try {
                            String filename = info.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String fullPath;

                            // Asset path example: folder radio and file a.mp3 give radio/a.mp3; a
                            // null or empty folder uses the file name alone.
                            if (folder != null && !"".equals(folder)) {
                                fullPath = folder + "/" + filename;
                            } else {
                                fullPath = filename;
                            }

                            AssetFileDescriptor descriptor = getAssets().openFd(fullPath);
                            loader.execute(descriptor);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnableV2(this, info));
                            }
                        }
                    } else {
                        StreamInfoTask loader = new StreamInfoTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(info.getUri());
                    }
                }
            } else {
                // With no item, no loader starts; an error runnable is posted and an analytics
                // event records the case.
                if (handler != null) {
                    handler.post(new ToastErrorRunnable2(this));
                }

                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Item whose info is being fetched; saved as GettingTrackInfo so that onCreate treats info as
     * pending after recreation, and cleared in onDestroy.
     */
    AudioItem trackInfoItem;
    PlaylistLoader pendingPlaylistTask;
    /**
     * Cancelled and cleared in onStop.
     */
    CacheRefreshTaskV2 pendingTask;

    /**
     * Cached title view; playTrack and onStop null it, and setTrackTitle looks it up again.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    /**
     * Nulled in onStop; the receiver looks it up again on Stopped and otherwise only updates the
     * time text while it is null.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop;
     * null means not registered.
     */
    private Radio48624$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Null while unbound; each use checks for null and falls back to starting AudioCacheService
     * with an intent where one is built.
     */
    AudioCacheService audioCacheService;

    private Radio48624$AudioServiceReceiver audioServiceReceiver;
    private Radio48624$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Null while not connected and after onDestroy; each use here and in the receivers checks for
     * null first, directly or through isPlayingThisPlaylist or autostart.
     */
    AudioService audioService;

    /**
     * The list shown on screen; the manager receiver replaces it after a load or expand, and the
     * receivers read it.
     */
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The ringtone, notification and alarm context entries and actions depend on these flags,
     * which start false.
     */
    private boolean alarmSoundAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private Toast toast = null;

    private Parcelable listState;

    private boolean shareAllowed = true;

    /**
     * Last text passed to setTrackTitle; saved as StatusText and restored in onCreate.
     */
    String statusText;

    private PlayerType sourceType = PlayerType.STREAM;

    private boolean shareMenuEnabled = false;
    /**
     * Added to adapter positions to get playlist indices in the click and menu handlers; 0 unless
     * assigned.
     */
    private int listOffset;
    /**
     * Found in onCreateOptionsMenu when needRefreshAction is set, otherwise null, which makes
     * spinner requests wait.
     */
    private MenuItem refreshItem;
    private boolean needRefreshAction;

    private ServiceConnection audioServiceConnection = new PlayerServiceConnectionV2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV2(this);

    /**
     * Driven by the audio receiver: Playing, Preparing and Stopped start it, and Paused stops it.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkVisibilityRunnableV2(this));
    /**
     * Posted by updateNowPlaying to run 1000 ms later while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnableV2(this);

    /**
     * Created with the activity on the main thread, so runnables posted from the dialog code run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Inflates the layout and controls, wires the buttons, theme, action bar, context menu and
     * background, restores track info dialog state, then chooses the playlist source.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        // Initialize the music controls.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // setInflatedId(-1), the value of View.NO_ID, lets the inflated controls keep the id
            // set in their own layout.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();

            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackName = (TextView) controlsView.findViewById(R.id.track_title);

                if (trackName != null) {
                    try {
                        trackName.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default text color.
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar bar = getSupportActionBar();

        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48624_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved fetch item or a showing dialog both count as pending track info, which
            // changes the load age below.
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

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        restoreSelection = false;

        // When the manager is idle, an expandable playlist is loaded with a one-day limit, or 0
        // when track info is showing or pending, while a plain one is built from the resource
        // arrays and shown at once. When the manager is busy loading or expanding, no new request
        // is sent. In that case a fresh start only recomputes expandability, and an expansion in
        // progress restarts the spinner.
        if (!Radio48624_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48624_track_types, R.array.Radio48624_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio48624/radio_playlist_311032_315366_48624").setTracks(this, R.array.Radio48624_track_files, R.array.Radio48624_track_titles, R.array.Radio48624_track_descriptions, R.array.Radio48624_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Chained assignment: both flags take the isExpandable result.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48624_track_types, R.array.Radio48624_track_files);
            }

            if (Radio48624_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(3);

        LifecycleTracker.onCreate(this);
        ServiceHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu. Item ids are the row position and group ids the action that
     * onContextItemSelected dispatches on, and a row outside the playlist gets no entries. Track
     * info is offered only when the item exists, the ringtone entry needs ringtoneAllowed and
     * isWifiOnly(), and the other sound and share entries follow their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(realIndex)) {
            AudioItem item = playlist.getItem(realIndex);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isWifiOnly()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, dialog 2 inflates the track info layout with OK and
     * cancel listeners, and dialog 3 is an indeterminate progress dialog with its own cancel
     * listener.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            case 2: // Track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListenerV2(this)).setOnCancelListener(new DialogCancelListenerV2(this)).create();
                break;

            case 3: // Getting track info
                ProgressDialog pd;
                dialog = pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CacheTaskCancelListenerV2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * List state from onRestoreInstanceState is applied once and then cleared, so later resumes
     * keep the current scroll.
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
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Marks a configuration change in progress until onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are read back in onCreate and onRestoreInstanceState. The info scroll
     * offset is captured only while the dialog is showing and its view exists; otherwise no
     * TrackInfoScrollY is written, and onCreate's default of 0 applies.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * The share entry is kept only when shareMenuEnabled is set, and the refresh entry only when
     * needRefreshAction is set, which onCreate does for expandable playlists. A refresh requested
     * before this menu existed shows its spinner as soon as refreshItem is found.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.a("share_history.xml");
                provider.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels the info task with interruption and drops the service, item and image references
     * held by the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's playlist index; a negative index is ignored, and the superclass is
     * called in both cases.
     */
    @Override
    protected void onListItemClick(final ListView list, final View view, final int index, final long id) {
        final int realIndex = listOffset + index;

        if (realIndex >= 0) {
            playTrack(realIndex);
            Analytics.sendEvent("Radio", "Play", "Radio48624");
        }

        super.onListItemClick(list, view, index, id);
    }

    /**
     * Handled items set result to true; others fall through to ActionBarHelper and then to the
     * superclass. Repeat entries act only when a playlist exists. Refresh saves the scroll
     * position before expanding, so updateList can restore it when the new list arrives.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                result = true;
                break;

            case R.id.refresh:
                saveListState();
                expandPlaylist();

                Analytics.sendEvent("Radio", "Refresh", "Radio48624");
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
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG
                ).show();
                result = true;
                break;

            default:
                break;
        }

        if (!result) {
            result = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Binds the audio service once per start, skipping the bind while one is pending, and binds
     * the cache service when it is not bound. Each receiver is registered only while its field is
     * null, which onStop restores. The player type preference is read on every start.
     * updateNowPlaying then shows the current state and does nothing while no service is
     * connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48624$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48624$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48624$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateNowPlaying();

        Analytics.activityStart(this, "Radio");
    }

    /**
     * Mirrors onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding, pending work is cancelled, both services are unbound, and the receivers are
     * unregistered and nulled so onStart registers fresh ones. The cached title and seek bar views
     * are dropped so they are looked up again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Radio48624_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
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

        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        LifecycleTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
