/*
 * Shows one radio playlist in a list and drives an AudioService through start-service intents for
 * play, pause, stop, next and previous. onStart binds the audio and cache services and registers
 * three broadcast receivers; onStop saves the playlist, unbinds and unregisters them, so service
 * updates reach the UI only while the activity is started. Expandable playlists are loaded from,
 * or expanded into, a JSON file by a separate manager service whose answers come back through the
 * playlist receiver. Shuffle and repeat are mirrored into the activity's playlist, the service and
 * shared preferences, and the list position and player state are saved on every pause.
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

public class Radio48629 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean enabled = true;

    /**
     * -1 means not yet resolved; onCreate replaces it with the theme id from ActionBarHelper on
     * first creation.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Posts the fallback and error runnables from onPrepareDialog so they run after the dialog
     * preparation returns.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The playlist shown in the list; null until built in onCreate or delivered by the manager.
     * The receivers replace it after a load or expand, which is why it is package-visible.
     */
    Playlist playlist;
    /**
     * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * then shows it and showRefreshProgress clears the flag.
     */
    private boolean refreshPending = false;

    private ImageView backgroundImage;

    /**
     * Null until onCreateOptionsMenu runs, and null when the menu has no refresh item;
     * showRefreshProgress falls back to refreshPending in that case.
     */
    private MenuItem refreshMenuItem;

    /**
     * When true, refreshList starts track 0 if the service is idle or busy with another playlist,
     * then clears the flag.
     */
    boolean pendingSelection = false;

    /**
     * Whether the refresh action belongs in the options menu; set only for expandable playlists.
     */
    private boolean needsRefreshAction = false;
    /**
     * True when the playlist must be loaded or expanded by the manager; saved across recreation
     * and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Inflated in onCreateDialog for dialog 2 and filled in onPrepareDialog; onSaveInstanceState
     * reads its scroll view.
     */
    private View trackInfoView;
    /**
     * onPrepareDialog fills the info dialog's fields only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info dialog 3 fetches; a non-null value makes onPrepareDialog start a
     * metadata task and makes onCreate load the saved playlist with an age limit of 0.
     */
    AudioItem pendingTrackItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoUrl;
    String trackInfoImage;
    /**
     * Scroll offset of the info dialog's scroll view, written to and read from the instance-state
     * bundle.
     */
    int trackInfoScrollY;
    /**
     * The running metadata task; onDestroy cancels it.
     */
    TrackInfoTask2 infoTask;

    /**
     * A single Toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast = null;

    /**
     * Null until the service connection supplies it and again after onDestroy; every playback
     * action checks it before sending intents.
     */
    AudioService audioService;
    private Radio48629$AudioServiceReceiver audioReceiver;
    private ServiceConnection serviceConnection = new AudioServiceConnectionB(this);
    boolean serviceConnected = false;
    /**
     * Set once bindService has been called, so onStart does not bind a second time while
     * serviceConnected is still false.
     */
    private boolean bindRequested = false;

    private Radio48629$SetRingtoneReceiver ringtoneReceiver;

    private Radio48629$PlaylistManagerReceiver playlistReceiver;

    private boolean retainingConfig;

    /**
     * Feature switches for the context menu and the share action; with these values only the Share
     * context entry is offered and the share action item is removed from the options menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;

    private ServiceConnection cacheConnection = new CacheServiceConnectionB2(this);
    AudioCacheService audioCacheService;
    /**
     * Whether the cache connection is bound; onStart binds when false and onStop unbinds when
     * true.
     */
    boolean bound;

    boolean blinkVisible = false;

    /**
     * Started and stopped by the audio receiver on state changes.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new VisibilityToggleTaskB(this));

    /**
     * Restored in onRestoreInstanceState or kept by onSaveInstanceState, applied once in onResume,
     * then cleared.
     */
    private Parcelable listState;
    /**
     * Added to a list position to get a playlist index; it keeps its default 0, so list position
     * and playlist index coincide.
     */
    private int listOffset;

    PlaylistLoader loader;
    /**
     * Cancelled and cleared in onStop.
     */
    RadioCacheSyncTask4 loadTask;

    /**
     * Looked up lazily by setTimeText.
     */
    TextView currentTimeView;
    /**
     * Only the Stopped broadcast handler looks this up; elsewhere a null seek bar is skipped.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTrackTitle. onStop and playTrack set it to null, which makes the next
     * updatePlaybackUi rewrite the title.
     */
    private TextView trackTitleView;
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateTaskB(this);

    boolean pendingSelected;
    /**
     * The last text passed to setTrackTitle; saved under StatusText and compared with the no-track
     * string before a stop blanks the title.
     */
    String statusText;

    private static ThemeHelper themeManager = new ThemeHelper();

    /**
     * Creates a string to describe the specified AudioItem.
     * @param item an AudioItem
     * @return a nice description of the AudioItem.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // Builds title followed by the non-empty artist, album and year in parentheses, appends
        // the URI when the item asks for it to be shared, and uses the URI alone when there is no
        // title. For example title Song, artist X, no album and year 1999 gives "Song (X, 1999)".
        String nowPlaying = "";
        String nowPlayingExtra = "";

        if (item != null)
        {
            nowPlaying = item.getTitle();

            if (nowPlaying != null && nowPlaying.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // Parentheses are added only if at least one of artist, album or year is
                // non-empty; a bare title stays unbracketed.
                if (haveArtist || haveAlbum || haveYear)
                {
                    nowPlayingExtra = nowPlaying + " (";
                    if (haveArtist)
                    {
                        nowPlayingExtra += artist;
                        if (haveAlbum)
                        {
                            nowPlayingExtra += ", " + album;
                        }
                        if (haveYear)
                        {
                            nowPlayingExtra += ", " + year;
                        }
                    }
                    else if (haveAlbum)
                    {
                        nowPlayingExtra += album;
                        if (haveYear)
                        {
                            nowPlayingExtra += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        nowPlayingExtra += year;
                    }

                    nowPlayingExtra += ")";
                    nowPlaying = nowPlayingExtra;
                }

                // The URI follows the text after a single space, e.g. "Song (X)", a space, then
                // the URI.
                if (item.shouldShareUri())
                {
                    if (nowPlaying.length() > 0)
                    {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
            else
            {
                // With no title the URI is used instead, or an empty string when the URI is null
                // or empty.
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0)
                {
                    nowPlaying = "";
                }
                else
                {
                    nowPlaying = item.getUri();
                }
            }
        }

        // Every result goes through the listening_to format string, so a null item still yields
        // that string filled with an empty value.
        nowPlayingExtra = getString(R.string.listening_to, nowPlaying);
        return nowPlayingExtra;
    }

    /**
     * Requests that the service set the ringtone to the selected track.
     * @param id the id of the selected track
     * @param ringtoneType the type of ringtone to set: RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
     */
    private void setRingtone(final int id, final int ringtoneType)
    {
        // External storage must be mounted before anything else is checked; otherwise a toast
        // names the requested type and the method returns.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            // getTypeLabel throws IllegalArgumentException for anything other than the three
            // RingtoneManager type constants.
            String typeStr = getTypeLabel(ringtoneType);
            final String msg = getString(R.string.unable_to_set_no_external_storage, typeStr);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null)
        {
            AudioItem item = null;

            // An out-of-range index leaves item null, which leads to the could-not-get-item toast
            // instead of an exception.
            if (playlist.isValidIndex(id))
            {
                item = playlist.getItem(id);
            }

            if (item != null)
            {
                // A live stream can't be used as a ringtone
                if (item.getSource().isLiveStream())
                {
                    String ringtone = getTypeLabel(ringtoneType);
                    final String msg = getString(R.string.unable_to_set_live_stream, ringtone);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Only the ringtone type requires a phone; notification and alarm sounds are
                    // allowed on any device.
                    if (!isPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        final String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // SetRingtoneService does the work with the item, the playlist folder and
                        // the type; its result comes back as broadcasts to the ringtone receiver.
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(service);
                    }
                }
            }
            else
            {
                final String msg = getString(R.string.error_could_not_get_selected_item);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            final String msg = getString(R.string.error_no_playlist);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge as
     * MAX_AGE_MILLISECS; callers pass 0 or one day (86,400,000 ms). The playlist receiver handles
     * the manager's LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.action.LOAD", null, this, Radio48629_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48629_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }


    /**
     * Shows the current playlist: creates the adapter on first use, otherwise swaps the playlist
     * into the existing one, then restores the scroll position saved by savePlaybackState. A null
     * listView skips everything, including the pending autoplay.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48629));
            }
            else
            {
                // The cast requires the adapter set earlier to be a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                // listIndex and listTop are written by savePlaybackState; with nothing saved the
                // list goes to row 0 at offset 0.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (pendingSelection && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                // Autoplay starts track 0 only when the service is idle, or active on a different
                // playlist; a service already busy with this playlist is left alone.
                if (audioService.isIdle() || (audioService.isActive() && !samePlaylist))
                {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the autoplay is attempted at most
                // once.
                pendingSelection = false;
            }
        }
    }


    /**
     * Sets the playlist mode. The new PlaylistMode value will be passed on to both the current playlist and
     * the playlist used by AudioService. The method also updates the value
     * of the "PLAYLIST_MODE" item in shared preferences.
     * @param newMode the new playlist mode, e.g. PlaylistMode.SEQUENTIAL or PlaylistMode.SHUFFLE.
     * @param msg an optional message to display as a toast. A toast will be shown if this is a non-empty string.
     */
    private void setPlaylistMode(final PlaylistMode newMode, String msg)
    {
        // Set the play mode in the playlist
        if (playlist != null)
        {
            playlist.setPlaylistMode(newMode);
        }

        // Now set the play mode in the current track's playlist
        Playlist current = null;

        // The service's playlist can be a different object from this activity's, so the mode is
        // set on both.
        if (audioService != null)
        {
            current = audioService.getPlaylist();
        }

        if (current != null)
        {
            current.setPlaylistMode(newMode);
        }

        // Save the play mode in shared prefs
        String prefsName = "com.mivorio.dev315366.app311032.AudioActivity";
        // Stored in the preference file named after AudioActivity rather than in getPreferences(),
        // which is per activity class.
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // The enum name is stored, so a renamed PlaylistMode constant would not match
                // saved values.
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit(); // note that this may take time
            }
        }

        if (msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }


    /**
     * Sets a repeat mode on the service and on this activity's playlist, stores its name under
     * REPEAT_MODE, and shows msg when it is non-empty. Unlike setPlaylistMode, it tells the
     * service directly instead of changing the service's playlist.
     */
    private void setRepeatMode(final RepeatMode newMode, String msg)
    {
        // Set the repeat mode in the audio service
        if (audioService != null)
        {
            audioService.setRepeatMode(newMode);
        }

        // Set the repeat mode in the playlist
        if (playlist != null)
        {
            playlist.setRepeatMode(newMode);
        }

        // Save the repeat mode in shared prefs
        String prefsName = "com.mivorio.dev315366.app311032.AudioActivity";
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // The enum name is stored, so a renamed RepeatMode constant would not match saved
                // values.
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit(); // note that this may take time
            }
        }

        if (msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }


    /**
     * The first call creates the Toast with empty text; later calls only change the text and show
     * it again, so a new message replaces the old one. Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }


    /**
     * Determines whether a cached copy of the given track exists on disk.
     * @param uri the URI of the track
     * @return true if the cached file exists, otherwise false.
     */
    boolean isTrackCached(String uri)
    {
        // False when the cache service is not bound or the URI is null or empty; otherwise checks
        // whether the file at the cache path for that URI exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }


    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected in it.
     * @param newPlaylist the playlist that replaces the one used by the service
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens until the service is bound and a playlist is given.
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            if (current != null)
            {
                Playlist.checkState();

                // When the service's playlist differs from this activity's, the new playlist
                // replaces it only if isSameAs holds; otherwise the method returns and the service
                // keeps its own playlist.
                if (!current.matches(playlist))
                {
                    if (!current.isSameAs(newPlaylist))
                    {
                        return;
                    }

                    // The service's current index is trusted only if it holds the item the service
                    // is actually playing. Otherwise that item is searched in the new playlist,
                    // first as an item and then by URI; for example index 3 holding a different
                    // item triggers the search, and two misses leave -1.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null)
                        {
                            index = newPlaylist.indexOf(track);

                            // Not found, so search by file name
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(track.getUri());
                            }
                        }
                        else
                        {
                            // With no current item there is nothing to select.
                            index = -1;
                        }
                    }

                    // -1 or an out-of-range index leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's player state is copied into the new playlist, also when the two
                // playlists already matched.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Reached when the service had no playlist, when the playlists matched, or when the
            // new one isSameAs the service's.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view)
    {
        // Dispatches the control buttons by view id. Play, pause and stop go to the service as
        // start-service intents named by its own action getters. Next and previous go to the
        // service only when it plays this playlist; otherwise they just move this playlist's
        // selection and redraw the list.
        if (view != null)
        {
            final int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // The service gets this playlist before the play intent, so Play always
                    // applies to this screen's tracks, even if the service was on another
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Playback starts at the playlist's current index, or 0 when there is no
                    // playlist.
                    service.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    service.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
                    startService(service);

                    Analytics.sendEvent("Radio", "Play", "Radio48629");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.prev)
            {
                // isPlayingThisPlaylist is true only with a bound service, so audioService is
                // non-null in this branch and in the matching next branch.
                if (isPlayingThisPlaylist())
                {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else // PlaylistMode.SHUFFLE
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
                // current mode counts as OFF, so the first tap turns on ONE_TRACK.
                final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode)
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
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item)
    {
        // Handles the list context menu: the item id carries the list position and the group id
        // selects the action, matching the groups used in onCreateContextMenu. Unknown groups and
        // an item id of -1 go to the superclass.
        boolean handled = true;

        final int offset = item.getItemId();
        if (offset != -1)
        {
            // Adds listOffset, which is 0, so list position 4 becomes playlist index 4.
            final int id = listOffset + offset;

            switch (item.getGroupId())
            {
                case 1: // Set ringtone
                    // Each ringtone action is ignored unless its flag is set, the same flags that
                    // decide whether the entry is added.
                    if (ringtoneAllowed)
                    {
                        setRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // Set notification
                    if (notificationAllowed)
                    {
                        setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // Set alarm
                    if (alarmAllowed)
                    {
                        setRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // Share
                    if (shareAllowed)
                    {
                        // The share intent is started only when a playlist item was found; each
                        // failure shows a toast instead.
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null)
                            {
                                String playing = buildNowPlayingText(audioItem);
                                // An empty text falls back to the action bar title as what is
                                // being listened to.
                                if (playing.length() == 0)
                                {
                                    playing = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, playing);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6: // Show track info
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            audioItem.getSource().isLiveStream();
                            // Stored for onPrepareDialog, which starts the metadata task for this
                            // item when dialog 3 is shown.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // Download and play
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        // Downloading needs a downloadable item that is not a live stream. With a
                        // bound cache service the call is direct; otherwise the same request goes
                        // to AudioCacheService as a start-service intent with the URI and the
                        // autoplay flag.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                // The third argument mirrors the AUTOPLAY extra below: true for
                                // download-and-play, false in the download-only case.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent service = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);
                                startService(service);
                            }

                            Analytics.sendEvent("Radio", "Play", "Radio48629");
                        }
                    }
                    break;

                case 12: // Download audio (without playing)
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent service = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);
                                startService(service);
                            }
                        }
                    }
                    break;

                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both play the chosen track.
                case 14: // Play
                    playTrack(id);
                    Analytics.sendEvent("Radio", "Play", "Radio48629");
                    break;

                case 15: // Play
                    playTrack(id);
                    Analytics.sendEvent("Radio", "Play", "Radio48629");
                    break;

                case 16: // Pause
                    if (audioService != null && playlist != null)
                    {
                        // Pause applies only to the track the service is on in this same playlist;
                        // for any other row the entry does nothing. Stop below follows the same
                        // rule.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;

                case 17: // Stop
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;

                case 18: // Reset the track's cache status
                    if (audioService != null && playlist != null)
                    {
                        // Resets the stored cache progress for the track to 0, and for the
                        // service's current track also resets the playback position. The list is
                        // redrawn only if something changed, which needs the cache service unless
                        // the track is current.
                        boolean dataSourceChanged = false;

                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null)
                            {
                                // Progress 0 is written for the track's URI.
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }

                            dataSourceChanged = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            dataSourceChanged = true;
                        }

                        if (dataSourceChanged)
                        {
                            // The list row for this track will be out-of-date, so force the list view to refresh
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19: // Delete
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            // Deletion goes straight to the cache service when bound, otherwise
                            // through a DELETE intent carrying the item's URI.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                Intent service = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", audioItem.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must contain the stub and the ids looked up below; a missing view is skipped
        // rather than failing.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();

            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null)
                {
                    try
                    {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Keep the default text color
                    }
                }
            }
        }

        // The button fields are null on a new instance; if these lookups fail,
        // updatePlayPauseButtons tries again later.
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

        // themeId stays -1 only until the first creation resolves it.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            final String theme = themeManager.getStyle(this, "list");
            ActionBarHelper.setupActionBar(supportActionBar, false, theme);
            ActionBarHelper.applyTheme(this, supportActionBar, themeId);
        }

        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Show the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio48629_background_image);
        }

        final View frostView = findViewById(R.id.background_frosting);
        if (frostView != null)
        {
            final int color = 0x7f333333;
            frostView.setBackgroundColor(color);
        }

        // Restores the track-info and refresh state written by onSaveInstanceState; the key names
        // must match those used there.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
                // Shows the last title right away, before the service reconnects.
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSelection = false;

        // If the manager is already loading or expanding, for example after a rotation, no new
        // request is sent; the activity waits for its broadcast and re-shows the spinner only
        // while expanding.
        if (!Radio48629_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Expandable playlists are not built here; the saved JSON file is loaded, and the
            // playlist receiver handles the answer.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48629_track_types, R.array.Radio48629_track_files);
            if (playlistExpandable)
            {
                needsRefreshAction = true;

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; while track info is showing or
                // pending the age limit is 0 instead.
                long maxAge = showingTrackInfo || pendingTrackItem != null  ? 0L : (24L * 60L * 60L * 1000L);
                loadPlaylist(maxAge);
            }
            else
            {
                // A playlist that needs no expansion is built directly from the resource arrays,
                // with repeat OFF and the stored shuffle mode, and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio48629/radio_playlist_311032_315366_48629")
                        .setTracks(this, R.array.Radio48629_track_files, R.array.Radio48629_track_titles, R.array.Radio48629_track_descriptions, R.array.Radio48629_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                // On a first creation during a running load the flags are computed here; on
                // recreation they came from the bundle.
                needsRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio48629_track_types, R.array.Radio48629_track_files);
            }

            if (Radio48629_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        ServiceHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast requires the menu to come from a list row, as registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int id = info.position + listOffset;

        // No entries are added for an index outside the playlist.
        if (playlist != null && playlist.isValidIndex(id))
        {
            AudioItem item = playlist.getItem(id);
            if (item != null)
            {
                // Set the header
                menu.setHeaderTitle(item.getTitle());

                // The item id carries the list position, not the playlist index;
                // onContextItemSelected adds listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed)
            {
                // The ringtone entry also requires a phone, the same check setRingtone makes.
                if (isPhone())
                {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationAllowed)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Managed dialogs are created once per id here and refilled in onPrepareDialog each time
        // they are shown; ids 0, 2 and 3 are handled, the rest go to the superclass.
        Dialog dialog = null;

        switch (id)
        {
            case 0: // Message (AlertDialog)
                dialog = DialogFactory.createDialog(this);
                break;

            case 2: // Track Info (AlertDialog)
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioDialogOkListener(this))
                        .setOnCancelListener(new RadioDialogCancelListener2(this))
                        .create();
                break;

            case 3: // Indeterminate progress (ProgressDialog)
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new RadioTaskCancelListener2(this));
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
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // shareEnabled keeps its false value, so the share item is removed; sharing is still
        // offered from the context menu.
        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.a("share_history.xml");
                provider.a(buildShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item stays only for expandable playlists; a spinner requested before the
        // menu existed is shown now.
        if (needsRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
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

        // A cancelled task does not deliver its result to this destroyed activity.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        // Clears the image and background drawables so the view no longer holds the background
        // image.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int index, long id)
    {
        // A tap plays the track at the row's playlist index.
        final int position = listOffset + index;
        if (position >= 0)
        {
            playTrack(position);

            Analytics.sendEvent("Radio", "Play", "Radio48629");
        }

        super.onListItemClick(list, view, index, id);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }

                handled = true;
                break;

            // Saves the list position first, then rebuilds the playlist through the manager; the
            // spinner stays until PLAYLIST_EXPANDED or an expansion error arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();

                Analytics.sendEvent("Radio", "Refresh", "Radio48629");
                Analytics.sendTrackerEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so ActionBarHelper and the superclass still
            // see them after the mode is set.
            case R.id.shuffle_mode_on: // Set shuffle mode to "Shuffle"
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off: // Set shuffle mode to "Off"
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat items count as handled only with a playlist; without one they fall through to
            // ActionBarHelper.
            case R.id.repeat_mode_off:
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
                if (playlist != null)
                {
                    AudioService audioService = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Anything not handled here goes to ActionBarHelper first, then to the superclass.
        if (!handled)
        {
            final boolean handledElsewhere = ActionBarHelper.handleMenuItem(this, item);
            handled = handledElsewhere || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);

        super.onPause();

        // Saves list position, player state and current track on every pause, so refreshList can
        // restore the scroll position later.
        savePlaybackState();

        retainingConfig = false;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {

        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills each section from the trackInfo fields. A section with empty text has its
        // heading, rule and text hidden, so a reused dialog does not keep values from the previous
        // track.
        if (id == 2) // Track Info (AlertDialog)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView field = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (field != null)
                    {
                        // The title row is not hidden like the other sections; empty text shows a
                        // placeholder instead.
                        String content = trackInfoTitle;
                        if (content == null || content.length() <= 0)
                        {
                            content = getString(R.string.track_has_no_title);
                        }

                        field.setText(content);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View ruler = trackInfoView.findViewById(R.id.artist_line);
                    field = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    String content = trackInfoArtist;
                    if (content != null && content.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.VISIBLE);
                        }
                        if (field != null)
                        {
                            field.setText(content);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.GONE);
                        }
                        if (field != null)
                        {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    ruler = trackInfoView.findViewById(R.id.album_line);
                    field = (TextView) trackInfoView.findViewById(R.id.album_text);

                    content = trackInfoAlbum;
                    if (content != null && content.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.VISIBLE);
                        }
                        if (field != null)
                        {
                            field.setText(content);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.GONE);
                        }
                        if (field != null)
                        {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    ruler = trackInfoView.findViewById(R.id.year_line);
                    field = (TextView) trackInfoView.findViewById(R.id.year_text);

                    content = trackInfoYear;
                    if (content != null && content.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.VISIBLE);
                        }
                        if (field != null)
                        {
                            field.setText(content);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.GONE);
                        }
                        if (field != null)
                        {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    ruler = trackInfoView.findViewById(R.id.shoutcast_line);
                    field = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    content = trackInfoShoutcast;
                    if (content != null && content.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.VISIBLE);
                        }
                        if (field != null)
                        {
                            field.setText(content);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.GONE);
                        }
                        if (field != null)
                        {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    ruler = trackInfoView.findViewById(R.id.description_line);
                    field = (TextView) trackInfoView.findViewById(R.id.description_text);

                    content = trackInfoDescription;
                    if (content != null && content.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.VISIBLE);
                        }
                        if (field != null)
                        {
                            field.setText(content);
                            field.setVisibility(View.VISIBLE);

                            // Posted so the scroll view is adjusted after this method returns.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new RadioScrollRunnable3(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (ruler != null)
                        {
                            ruler.setVisibility(View.GONE);
                        }
                        if (field != null)
                        {
                            field.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) // Indeterminate progress (ProgressDialog) to show the result of an audio metadata task
        {
            // Dialog 3 starts a metadata task for pendingTrackItem: a remote task for live
            // streams, an asset task for asset items, and a stream task for the rest, each with a
            // callback holding the item.
            if (pendingTrackItem != null)
            {
                if (pendingTrackItem.getSource().isLiveStream())
                {
                    AudioItem item = pendingTrackItem;
                    pendingTrackItem = item;

                    MetadataCallback3 callback = new MetadataCallback3(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;

                    task.execute(item.getUri());
                }
                else
                {
                    AudioItem item = pendingTrackItem;
                    pendingTrackItem = item;

                    RadioMetadataResultHandler2 callback = new RadioMetadataResultHandler2(this, item);

                    if (item.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;

                        try
                        {
                            String filename = item.getUri();
                            // Asset paths are relative to the playlist folder when it has one;
                            // folder radio and URI a.mp3 give radio/a.mp3.
                            String playlistPath = (playlist != null) ? playlist.getFolder() : null;
                            if (playlistPath != null && !"".equals(playlistPath))
                            {
                                filename = playlistPath + "/" + filename;
                            }

                            // openFd throws IOException for a missing or compressed asset; the
                            // handler then clears the task and item and posts a fallback runnable.
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;

                            if (handler != null)
                            {
                                handler.post(new RadioTrackInfoFallback(this, item));
                            }
                        }
                    }
                    else
                    {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;

                        task.execute(item.getUri());
                    }
                }
            }
            else
            {
                // Without an item the error toast runnable is posted and the failure is reported
                // to analytics.
                if (handler != null)
                {
                    handler.post(new RadioTrackInfoErrorToast3(this));
                }
                Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) // Message (AlertDialog)
        {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onRestart()
    {
        super.onRestart();

        // For expandable playlists, coming back from the stopped state re-syncs with the manager:
        // EXPANDED triggers a fresh expansion, SAVED reloads the file with a one-day age limit,
        // and other statuses do nothing.
        if (playlistExpandable)
        {
            LifecycleTracker.onRestart();

            PlaylistStatus status = Radio48629_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Kept until onResume, which restores the list view from it.
        listState = state.getParcelable("listState");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume()
    {
        super.onResume();

        // Applies the saved scroll state once; clearing it stops a later resume from jumping back.
        if (listState != null)
        {
            final ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }


    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        // Also kept in listState, so if this instance resumes without being recreated, onResume
        // restores the same scroll state.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while the info dialog is showing;
        // otherwise the key is not written and onCreate reads 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null)
                {
                    trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleTracker.onStart(this);

        final int theme = this.themeId;
        final ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, theme);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds the audio service once; bindRequested stops a second bind while serviceConnected
        // is still false.
        if (!serviceConnected && !bindRequested)
        {
            bindRequested = true;
            Intent service = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
            bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Until the cache connection supplies audioCacheService, download and delete requests use
        // start-service intents instead.
        if (!bound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are registered only in onStart and unregistered in onStop, so updates sent
        // while stopped are missed; updatePlaybackUi at the end reads the current state.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio48629$AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio48629$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio48629$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();

        Analytics.activityStart(this, "Radio");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding, so two
        // writes are not started at once.
        if (playlistExpandable && !Radio48629_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again.
        if (serviceConnected)
        {
            unbindService(serviceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (bound)
        {
            unbindService(cacheConnection);
            bound = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes setTrackTitle and the Stopped handler look them up again
        // after a restart.
        trackTitleView = null;
        seekBar = null;

        // The spinner is hidden now because the playlist receiver, about to be unregistered, can
        // no longer hide it.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        Analytics.activityStop(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * Builds an Intent for sharing the track that is currently playing or selected.
     */
    private Intent buildShareIntent()
    {
        // Uses the service's now-playing text when it has a current track, plus the item URI when
        // that item should be shared; otherwise the playlist's current item. If the text is still
        // empty the action bar title is used.
        String sharedText = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            String title = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                sharedText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri())
            {
                if (sharedText.length() > 0)
                {
                    sharedText += " ";
                }
                sharedText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem item = playlist.getCurrentItem();
            sharedText = buildNowPlayingText(item);
        }

        if (sharedText.length() == 0)
        {
            final String playing = ActionBarHelper.getTitle(this, themeId);
            sharedText = getString(R.string.listening_to, playing);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
        return intent;
    }


    final void savePlaylist()
    {
        // The playlist goes to the manager through its static setter before the SAVE request
        // starts, because the intent carries only the file name.
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.action.SAVE", null, this, Radio48629_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48629_playlist.json");

        Radio48629_PlaylistManager.setPlaylist(playlist);

        startService(intent);
    }


    /**
     * Determines whether this device is a phone.
     * @return true if device is a phone, otherwise false.
     */
    private boolean isPhone()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device
        // without phone support.
        boolean isPhone = (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return isPhone;
    }



    /**
     * Asks the manager to rebuild the playlist from resource arrays. A playlist with this screen's
     * name and modes but no tracks set goes through the static setter, the arrays' resource ids
     * travel in the intent, and the manager is asked to save the result. The spinner stays until
     * PLAYLIST_EXPANDED or an expansion error.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48629_PlaylistManager.class);
        Playlist language = new PlaylistBuilder(this)
                .setName("Radio48629/radio_playlist_311032_315366_48629")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        // If the builder gives null, a toast is shown and the list is redrawn with the current
        // playlist.
        if (language != null)
        {
            Radio48629_PlaylistManager.setPlaylist(language);

            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48629_track_files);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48629_track_titles);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48629_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48629_track_types);
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48629_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            final ListView listView = getListView();
            refreshList(listView);
        }
    }

    /** Method to return the current shuffle mode. */
    final PlaylistMode getPlaylistMode()
    {
        final PlaylistMode mode = null;

        if (mode == null)
        {
            // Prefers this playlist's mode, then the service's, then SEQUENTIAL when neither
            // exists.
            if (playlist != null)
            {
                return playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                return audioService.getPlaylistMode();
            }
            else
            {
                return PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }


    /** Saves the list position, the player state and the current track. */
    private void savePlaybackState()
    {
        ListView listView = getListView();

        // Records the first visible row and its pixel offset; row 7 scrolled 30 px up gives
        // listIndex 7 and listTop -30, which refreshList passes to setSelectionFromTop.
        int listIndex = listView.getFirstVisiblePosition();

        View view = listView.getChildAt(0);
        int listTop = (view == null) ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Player state and current track are stored only when a playlist exists.
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }


    /**
     * Shows an indeterminate progress indicator in the UI.
     */
    private void showRefreshProgress()
    {
        // Without a menu item yet the request is remembered in refreshPending and carried out by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }


    /**
     * Hides the progress indicator (if it's visible).
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        // Also drops a pending request, so a spinner asked for before the menu existed is not
        // shown later.
        refreshPending = false;
    }

    /**
     * Determines whether the audio service is using this activity's playlist.
     * @return true if the service's playlist is this playlist, otherwise false.
     */
    final boolean isPlayingThisPlaylist()
    {
        // True only with a bound service and a playlist that isSameAs the service's; the receivers
        // use it to ignore broadcasts about other playlists.
        boolean playing = false;

        if (audioService != null)
        {
            if (playlist != null)
            {
                Playlist clone = audioService.getPlaylist();
                if (playlist.isSameAs(clone))
                {
                    playing = true;
                }
            }
        }

        return playing;
    }

    /**
     * Updates the user interface based on the state of the current track, if this
     * activity's playlist is the one being played.
     */
    final void updatePlaybackUi()
    {
        // Does nothing unless the service is playing this playlist.
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is set only when trackTitleView was cleared by onStop or playTrack or
                // never looked up; otherwise the receivers keep it current.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int duration = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (duration != -1)
                {
                    String msg = TimeFormatter.format(duration);
                    setTimeText(msg);
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null)
                {
                    // Schedules progressRunnable 1000 ms ahead on the time view while playing.
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }


    /**
     * Shows either the play button or the pause button.
     * @param isPlaying indicates whether the current track is playing
     */
    void updatePlayPauseButtons(final boolean isPlaying)
    {
        // Play and pause are mutually exclusive: pause shows only when isPlaying is true and the
        // service has this playlist, so playback of another playlist shows play here.
        final boolean currentTrackPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (currentTrackPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (currentTrackPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Requests that the selected track be played.
     * @param index the index of the track with the playlist
     */
    private void playTrack(final int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter, so playing requires refreshList to have set one;
        // getListAdapter returning null would throw here.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null)
        {
            if (audioService != null)
            {
                // The service gets this playlist with its current index already moved to the
                // chosen track.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                service.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", index);
                startService(service);

                // Clearing the view makes updatePlaybackUi write the title for the new track.
                trackTitleView = null;

                // If the service is not yet bound, the play intent is reused to bind it; otherwise
                // the UI is updated now.
                if (!serviceConnected)
                {
                    bindRequested = true;
                    bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlaybackUi();
                }

            }
        }
    }

    /**
     * Changes the text displayed in the currentTimeView field.
     * @param text the text being displayed in the currentTimeView field
     */
    void setTimeText(String text)
    {
        if (currentTimeView == null)
        {
            // Looked up on first use; a layout without the time view makes the call do nothing.
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /** Returns the string version of the ringtone type. */
    private String getTypeLabel(int type)
    {
        final String typeStr;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeStr = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeStr = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeStr = getString(R.string.alarm_sound);
                break;

            default:
                // Only the three RingtoneManager types have labels; any other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeStr;
    }

    /**
     * Changes the title of the current track.
     * @param title the new title of the current track
     */
    void setTrackTitle(String title)
    {
        // statusText is updated even when there is no title view, so the text is still saved and
        // compared.
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }
}
