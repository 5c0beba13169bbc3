package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Every station screen: opened from the launcher, its list shows its tracks and a tap plays one;
 * then the rules each screen's own helpers carry: the time blinks while paused, the cache sync keeps
 * only cached marks whose file is there, the screen adopts only its own playlist from the service,
 * a recreated screen keeps the playing track, and the share text names a track's title once.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreensTest {

    /**
     * Each run is named by its station. The first value must appear exactly as in
     * activity_000_classes, because StationScreen.open looks the launcher row up by it.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] {
                { "Radio48605", R.array.Radio48605_track_titles },
                { "Radio48606", R.array.Radio48606_track_titles },
                { "Radio48609", R.array.Radio48609_track_titles },
                { "Radio48610", R.array.Radio48610_track_titles },
                { "Radio48607", R.array.Radio48607_track_titles },
                { "Radio48608", R.array.Radio48608_track_titles },
                { "Radio48611", R.array.Radio48611_track_titles },
                { "Radio48612", R.array.Radio48612_track_titles },
                { "Radio48613", R.array.Radio48613_track_titles },
                { "Radio48630", R.array.Radio48630_track_titles },
                { "Radio48631", R.array.Radio48631_track_titles },
                { "Radio48632", R.array.Radio48632_track_titles },
                { "Radio48633", R.array.Radio48633_track_titles },
                { "Radio48634", R.array.Radio48634_track_titles },
                { "Radio48635", R.array.Radio48635_track_titles },
                { "Radio48636", R.array.Radio48636_track_titles },
                { "Radio48637", R.array.Radio48637_track_titles },
                { "Radio48638", R.array.Radio48638_track_titles },
                { "Radio48639", R.array.Radio48639_track_titles },
                { "Radio48614", R.array.Radio48614_track_titles },
                { "Radio48615", R.array.Radio48615_track_titles },
                { "Radio48616", R.array.Radio48616_track_titles },
                { "Radio48617", R.array.Radio48617_track_titles },
                { "Radio48618", R.array.Radio48618_track_titles },
                { "Radio48641", R.array.Radio48641_track_titles },
                { "Radio48643", R.array.Radio48643_track_titles },
                { "Radio48646", R.array.Radio48646_track_titles },
                { "Radio48647", R.array.Radio48647_track_titles },
                { "Radio48648", R.array.Radio48648_track_titles },
                { "Radio48619", R.array.Radio48619_track_titles },
                { "Radio48620", R.array.Radio48620_track_titles },
                { "Radio48621", R.array.Radio48621_track_titles },
                { "Radio48622", R.array.Radio48622_track_titles },
                { "Radio48624", R.array.Radio48624_track_titles },
                { "Radio48625", R.array.Radio48625_track_titles },
                { "Radio48626", R.array.Radio48626_track_titles },
                { "Radio48627", R.array.Radio48627_track_titles },
                { "Radio48628", R.array.Radio48628_track_titles },
                { "Radio48629", R.array.Radio48629_track_titles },
                { "Radio48649", R.array.Radio48649_track_titles },
                { "Radio48650", R.array.Radio48650_track_titles },
                { "Radio48652", R.array.Radio48652_track_titles },
                { "Radio48653", R.array.Radio48653_track_titles },
                { "Radio48654", R.array.Radio48654_track_titles },
                { "Radio48623", R.array.Radio48623_track_titles },
                { "Radio48640", R.array.Radio48640_track_titles },
                { "Radio48642", R.array.Radio48642_track_titles },
                { "Radio48644", R.array.Radio48644_track_titles },
                { "Radio48645", R.array.Radio48645_track_titles },
                { "Radio48651", R.array.Radio48651_track_titles },
        });
    }

    private final String station;
    private final int titlesId;

    public StationScreensTest(String station, int titlesId) {
        this.station = station;
        this.titlesId = titlesId;
    }

    @Test
    public void listShowsTheTracksAndATapPlays() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        ListView list = activity.getListView();
        String[] titles = activity.getResources().getStringArray(titlesId);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes each call inflate a new row, so earlier rows cannot leak
            // into later ones.
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title);
            assertEquals(titles[i], title.getText().toString());
        }

        // This needs at least one title; with none, last is -1.
        int last = titles.length - 1;
        shadowOf(list).performItemClick(last);
        screen.settle();
        assertTrue(screen.player.isPlaying());
        // The player reports the tapped track's title as its now-playing text.
        assertEquals(titles[last], screen.player.getNowPlayingText());
    }

    @Test
    public void pausingBlinksTheTimeAndPlayingHoldsItSteady() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        shadowOf(activity.getListView()).performItemClick(0);
        screen.settle();
        View time = activity.findViewById(R.id.time_current);

        activity.findViewById(R.id.pause).performClick();
        screen.settle();
        // With View.VISIBLE = 0 and View.INVISIBLE = 4, the sum is 4 only if one of the two
        // half-second samples is visible and the other invisible. VISIBLE twice gives 0, INVISIBLE
        // twice gives 8, and GONE in either sample gives 8 or more. This accepts either phase and
        // assumes the time toggles about every 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE + View.INVISIBLE, first + time.getVisibility());

        activity.findViewById(R.id.play).performClick();
        screen.settle();
        // Once playing, the time must stay visible across three half-second steps.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, time.getVisibility());
        }
    }

    @Test
    public void onceTheCacheIsBoundATrackKeepsItsCachedMarkOnlyWhileItsFileIsThere() throws Exception {
        StationScreen screen = new StationScreen();
        screen.open(station);
        String[] files = screen.app.getResources().getStringArray(
                screen.app.getResources().getIdentifier(station + "_track_files", "array", screen.app.getPackageName()));
        // This file exists in the cache dir. gone.mp3 below is never created.
        File kept = File.createTempFile("kept", ".mp3", screen.app.getCacheDir());
        screen.cache.setPath(files[0], kept.getPath());
        screen.cache.setCached(files[0], true);
        screen.cache.setPath(files[1], new File(screen.app.getCacheDir(), "gone.mp3").getPath());
        screen.cache.setCached(files[1], true);

        // Leaving the screen and coming back binds the cache again, which starts the sync.
        screen.controller.pause().stop().start().resume();
        // The sync runs off the main thread, so this polls up to 100 × 10 ms (about 1 s) for the
        // missing file's mark to drop.
        for (int i = 0; i < 100 && screen.cache.isCached(files[1]); i++) {
            Thread.sleep(10);
            screen.settle();
        }
        // The sync must keep the mark whose file is there and drop the one whose file is not.
        assertTrue(screen.cache.isCached(files[0]));
        assertFalse(screen.cache.isCached(files[1]));
    }

    @Test
    public void aScreenOpenedOnItsPausedPlaylistBlinksTheTime() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity first = (ListActivity) screen.open(station);
        shadowOf(first.getListView()).performItemClick(0);
        screen.settle();
        first.findViewById(R.id.pause).performClick();
        screen.settle();
        // The player outlives the destroyed screen because StationScreen holds it. The new screen
        // must pick up the paused state from the service.
        screen.controller.pause().stop().destroy();

        ListActivity again = (ListActivity) screen.open(station);
        View time = again.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE + View.INVISIBLE, shown + time.getVisibility());
    }

    @Test
    public void theShuffleBoxTurnsShuffleOnAndOffAndTheRepeatBoxCyclesItsModes() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        shadowOf(activity.getListView()).performItemClick(0);
        screen.settle();
        // Starting from SEQUENTIAL, the shuffle box flips to SHUFFLE and back. Starting from OFF,
        // repeat cycles ONE_TRACK, ALL_TRACKS, OFF. No settle is needed between clicks, so each
        // click reaches the player at once.
        for (PlaylistMode mode : new PlaylistMode[] { PlaylistMode.SHUFFLE, PlaylistMode.SEQUENTIAL }) {
            activity.findViewById(R.id.indicator_shuffle_box).performClick();
            assertEquals(mode, screen.player.getPlaylist().getPlaylistMode());
        }
        for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
            activity.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(mode, screen.player.getPlaylist().getRepeatMode());
        }
    }

    @Test
    public void aRecreatedScreenKeepsThePlayingTrackAndNextPlaysTheOneAfterIt() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        shadowOf(activity.getListView()).performItemClick(0);
        screen.settle();
        // recreate() replaces the activity. Only controller.get() is the live screen afterwards;
        // the old instance is used just for resources.
        screen.controller.recreate();
        screen.settle();
        assertEquals(0, screen.player.getPlaylist().getCurrentIndex());
        screen.controller.get().findViewById(R.id.next).performClick();
        screen.settle();
        // This needs at least two tracks.
        assertEquals(activity.getResources().getStringArray(titlesId)[1], screen.player.getNowPlayingText());
    }

    @Test
    public void aCacheServiceThatGoesAwayIsLeftAloneByTheCacheSync() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the sync started on connect waits until
        // the list is run below.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        StationScreen screen = new StationScreen();
        String file = ((AudioItem) ((ListActivity) screen.open(station)).getListAdapter().getItem(1)).getUri();
        screen.cache.setPath(file, new File(screen.app.getCacheDir(), "gone.mp3").getPath());
        screen.cache.setCached(file, true);

        // The sync started on connect runs only after the services went away.
        for (ServiceConnection connection : shadowOf(screen.app).getBoundServiceConnections()) {
            // Every bound connection is dropped, player and cache alike, with a null component
            // name.
            connection.onServiceDisconnected(null);
        }
        waiting.forEach(Runnable::run);
        screen.settle();
        // The mark survives although its file is missing, because the sync must not touch a cache
        // it is no longer bound to.
        assertTrue(screen.cache.isCached(file));
    }

    private Playlist playlistOf(String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .setName(name + "/radio_playlist_311032_315366_" + name.substring(5))
                .setTracks(RuntimeEnvironment.getApplication(), res.getIdentifier(name + "_track_files", "array", pkg),
                        res.getIdentifier(name + "_track_titles", "array", pkg),
                        res.getIdentifier(name + "_track_descriptions", "array", pkg),
                        res.getIdentifier(name + "_track_types", "array", pkg)).build();
    }

    /**
     * This takes the first non-static Playlist field declared on the screen's own class, ignoring
     * superclasses. With two such fields, getDeclaredFields gives no fixed order.
     */
    private static Playlist shownPlaylist(Object activity) throws Exception {
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.getType() == Playlist.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return (Playlist) field.get(activity);
            }
        }
        throw new NoSuchFieldException("playlist");
    }

    @Test
    public void onConnectTheScreenAdoptsItsOwnPlaylistFromTheServiceButNotAnotherStations() throws Exception {
        StationScreen screen = new StationScreen();
        Object activity = screen.open(station);
        // This is built separately from the screen's playlist, so assertSame below proves the
        // screen adopted the service's object.
        Playlist own = playlistOf(station);
        screen.player.setPlaylist(own);
        // Stopping and starting rebinds, which runs the screen's connect handling again.
        screen.controller.stop().start();
        screen.settle();
        assertSame(own, shownPlaylist(activity));

        // This picks a station other than the one under test.
        Playlist foreign = playlistOf(station.equals("Radio48605") ? "Radio48606" : "Radio48605");
        screen.player.setPlaylist(foreign);
        screen.controller.stop().start();
        screen.settle();
        assertSame(foreign, screen.player.getPlaylist());
        // The service keeps the foreign playlist while the screen holds on to its own.
        assertSame(own, shownPlaylist(activity));
    }

    @Test
    public void aPlaylistFromTheManagerWithTheSameIdButOtherTracksKeepsTheServiceOnItsTrack() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        shadowOf(activity.getListView()).performItemClick(0);
        screen.settle();
        Playlist playing = screen.player.getPlaylist();
        AudioItem track = screen.player.getCurrentItem();

        // The manager delivers the station's playlist again, without its last track.
        Playlist expanded = new PlaylistBuilder(playing.getId(), playing.getName())
                .setTracks(playing.getTracks().subList(0, playing.size() - 1)).build();
        // Every static Playlist field of the station's PlaylistManager class is set, found by the
        // "<station>_PlaylistManager" naming rule.
        for (Field field : Class.forName(getClass().getPackage().getName() + "." + station + "_PlaylistManager").getDeclaredFields()) {
            if (field.getType() == Playlist.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, expanded);
            }
        }
        // This action must match the filter the station registers for, down to the package and
        // station prefix.
        screen.app.sendBroadcast(new Intent("com.mivorio.dev315366.app311032." + station + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        screen.settle();
        assertSame(expanded, screen.player.getPlaylist());
        // The same AudioItem stays current in the service, and the delivered playlist is moved
        // onto it.
        assertSame(track, screen.player.getCurrentItem());
        assertSame(track, expanded.getCurrentItem());
    }

    @Test
    public void sharingATrackWithoutTagsSendsItsTitleOnceAndItsUri() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        AudioItem item = (AudioItem) activity.getListView().getAdapter().getItem(1);
        // Child 1 is adapter position 1 only while the list is at its top.
        activity.getListView().getChildAt(1).performLongClick();
        // The second entry of the long-press dialog is taken to be the share action.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The title appears once, followed by a space and the uri.
        assertEquals(activity.getString(R.string.listening_to, item.getTitle() + " " + item.getUri()),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
