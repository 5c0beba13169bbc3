package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String FILENAME = "Radio48605_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs one request the way Radio48605 sends it and returns the actions it broadcast. */
    private List<String> run(String action, Intent extras) {
        Intent intent = new Intent(action, null, app, Radio48605_PlaylistManager.class).putExtras(extras);
        // The shadow keeps every broadcast the application has sent, so only those after this
        // count belong to this request.
        int before = shadowOf(app).getBroadcastIntents().size();
        // handleIntent runs onHandleIntent on the test thread, so the broadcasts are all sent
        // before it returns.
        Robolectric.buildIntentService(Radio48605_PlaylistManager.class, intent).create().handleIntent();
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size())) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    /**
     * The maximum age is in milliseconds: 86400000 is one day, and 1 makes a file saved a few
     * milliseconds earlier stale.
     */
    private Intent load(long maxAge) {
        return new Intent().putExtra(Radio48605_PlaylistManager.Extras.EXTRA_FILENAME, FILENAME)
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_MAX_AGE, maxAge);
    }

    @Test
    public void expandSavesAndLoadReadsBackUntilTheFileIsStaleOrGone() throws Exception {
        Radio48605_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setName("Radio48605/radio_playlist_311032_315366_48605").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setOwner("com.mivorio.dev315366.app311032.Radio48605").build());
        Intent expand = new Intent()
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_FILES_RES_ID, R.array.Radio48605_track_files)
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_TITLES_RES_ID, R.array.Radio48605_track_titles)
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio48605_track_descriptions)
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_TRACK_TYPES_RES_ID, R.array.Radio48605_track_types)
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_FILENAME, FILENAME)
                .putExtra(Radio48605_PlaylistManager.Extras.EXTRA_SAVE_AFTER_EXPANDING, true);
        assertEquals(List.of(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_EXPANDED,
                Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_SAVED),
                run(Radio48605_PlaylistManager.Actions.ACTION_EXPAND, expand));
        Playlist expanded = Radio48605_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, expanded.size());
        assertEquals("a.wav", expanded.getUri(0));
        assertEquals("Radio48605", expanded.getFolder());

        // Clearing the playlist held in memory means the load below must read it back from the
        // saved file.
        Radio48605_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(List.of(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_LOADED),
                run(Radio48605_PlaylistManager.Actions.ACTION_LOAD, load(86400000L)));
        assertTrue(expanded.matches(Radio48605_PlaylistManager.getCurrentPlaylist()));
        assertEquals(PlaylistStatus.FRESH, Radio48605_PlaylistManager.readStatus(app));

        // 5 ms puts the file's age past the 1 ms limit passed to load.
        Thread.sleep(5);
        assertEquals(List.of(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_NOT_LOADED),
                run(Radio48605_PlaylistManager.Actions.ACTION_LOAD, load(1L)));
        assertEquals(PlaylistStatus.STALE, Radio48605_PlaylistManager.readStatus(app));

        // With the file gone the status is NOT_FOUND, not STALE.
        assertTrue(app.deleteFile(FILENAME));
        assertEquals(List.of(Radio48605_PlaylistManager.Broadcasts.BROADCAST_PLAYLIST_NOT_LOADED),
                run(Radio48605_PlaylistManager.Actions.ACTION_LOAD, load(86400000L)));
        assertEquals(PlaylistStatus.NOT_FOUND, Radio48605_PlaylistManager.readStatus(app));
    }

    @Test
    public void expandAfterCancelReportsTheCancelOnce() {
        Radio48605_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("id", "name").build());
        Radio48605_PlaylistManager manager = Robolectric.buildIntentService(Radio48605_PlaylistManager.class).create().get();
        // The cancel goes through onStartCommand before the expand is handled, so the expand sees
        // it. The expand must then send exactly one BROADCAST_ERROR and leave the status at
        // CANCELLED_EXPANDING.
        manager.onStartCommand(new Intent(Radio48605_PlaylistManager.Actions.ACTION_CANCEL, null, app,
                Radio48605_PlaylistManager.class), 0, 1);
        int before = shadowOf(app).getBroadcastIntents().size();
        manager.onHandleIntent(new Intent(Radio48605_PlaylistManager.Actions.ACTION_EXPAND, null, app,
                Radio48605_PlaylistManager.class));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        assertEquals(Radio48605_PlaylistManager.Broadcasts.BROADCAST_ERROR, sent.get(before).getAction());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio48605_PlaylistManager.readStatus(app));
    }
}
