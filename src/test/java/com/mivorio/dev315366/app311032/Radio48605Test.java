package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Station 48605 as a person uses it, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class Radio48605Test {
    private final StationScreen screen = new StationScreen();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an entry of its context menu. */
    private void contextMenu(Radio48605 activity, int row, int entry) throws Exception {
        // getChildAt counts only rows that have views, so row must be a visible position.
        activity.getListView().getChildAt(row).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        screen.settle();
    }

    @Test
    public void aTappedRowPlaysPausingBlinksTheTimeAndStopStops() throws Exception {
        Radio48605 activity = (Radio48605) screen.open("Radio48605");
        shadowOf(activity.getListView()).performItemClick(1);
        screen.settle();
        View play = activity.findViewById(R.id.play);
        View pause = activity.findViewById(R.id.pause);
        TextView time = (TextView) activity.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals("Radio 48605 Live", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        // getView builds a new row from the adapter, so the check does not depend on which child
        // view the list reused.
        View playingRow = activity.getListView().getAdapter().getView(1, null, activity.getListView());
        assertEquals(View.VISIBLE, playingRow.findViewById(R.id.row_state).getVisibility());

        pause.performClick();
        screen.settle();
        assertEquals(PlayerState.Paused, screen.player.getState());
        assertEquals(View.VISIBLE, play.getVisibility());
        // While paused the current time blinks: hidden after 500 ms, shown again after the next
        // 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        activity.findViewById(R.id.stop).performClick();
        screen.settle();
        assertTrue(screen.player.isIdle());
        // Stop resets the time to 0:00 and ends the blinking, so it is still visible 500 ms later.
        assertEquals("0:00", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void theMenuSetsAndSavesRepeatAndShuffleAndReachesSettingsAndAbout() throws Exception {
        Radio48605 activity = (Radio48605) screen.open("Radio48605");
        // Repeat and shuffle modes are saved in this private preferences file as enum names.
        SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", 0);

        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        // Reading through both the player and the activity shows that the two playlists agree.
        assertEquals(RepeatMode.ONE_TRACK, screen.player.getPlaylist().getRepeatMode());
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));

        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, screen.player.getPlaylist().getPlaylistMode());
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));

        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", text(about.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void trackInfoShowsStreamStatsOrTheTitleAloneAndOutlivesRotation() throws Exception {
        // Port 0 lets the system pick a free port, which the stream URL reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The assertion below shows how these fields are shown: 5 listeners, 4 unique, 10
            // peak, 100 maximum, 128 kbps, and "Song A" as the current title.
            byte[] body = "<html><body>5,1,10,100,4,128,Song A</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The station's saved playlist names a live stream on the test server, and the jingle.
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            Playlist saved = new PlaylistBuilder(screen.app).setName("Radio48605/radio_playlist_311032_315366_48605")
                    .addTracks(new String[] { stream, "a.wav" }, new String[] { "Local Live", "Radio 48605 Jingle" },
                            new String[] { "", "" }, new String[] { "stream", "asset" })
                    .build();
            // Saved under the name the station loads, so opening it plays these two tracks instead
            // of those in its resources.
            new PlaylistStorage(saved).save(screen.app, "Radio48605_playlist.json");
            Radio48605 activity = (Radio48605) screen.open("Radio48605");

            contextMenu(activity, 0, 0);
            AlertDialog info = awaitInfoDialog();
            assertEquals("Local Live\n\nSong A", text(info.getWindow().getDecorView(), R.id.title_text));
            assertEquals("Online\nListeners: 5 (4 unique)\nPeak listeners: 10\nMaximum listeners: 100\nBitrate: 128 kbps",
                    text(info.getWindow().getDecorView(), R.id.shoutcast_text));

            // Recreating the activity, as a rotation does, must bring the dialog back with the
            // same text.
            screen.controller.recreate();
            screen.settle();
            AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(restored.isShowing());
            assertEquals("Local Live\n\nSong A", text(restored.getWindow().getDecorView(), R.id.title_text));
            restored.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The jingle carries no tags: the dialog shows its title alone.
            contextMenu((Radio48605) screen.controller.get(), 1, 0);
            AlertDialog noTags = awaitInfoDialog();
            assertEquals("Radio 48605 Jingle", text(noTags.getWindow().getDecorView(), R.id.title_text));
            assertEquals(View.GONE, noTags.findViewById(R.id.artist_text).getVisibility());
            assertEquals(View.GONE, noTags.findViewById(R.id.shoutcast_text).getVisibility());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    /** Waits for the track-info task to answer with the info dialog. */
    private AlertDialog awaitInfoDialog() throws Exception {
        // The info task answers from another thread. This polls up to 250 times 20 ms, about 5
        // seconds. The context menu is also an AlertDialog, so only a showing dialog with
        // title_text counts as the answer.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null); i++) {
            Thread.sleep(20);
            // Settling runs the task's result on the main looper, which is where the dialog gets
            // shown.
            screen.settle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
