package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the joined station screens rest on where their helpers were mended. */
@RunWith(RobolectricTestRunner.class)
public class StationConnectionAndBlinkTest {

    private static Playlist stationPlaylist(Context context, String station, int files, int titles, int descriptions, int types) {
        return new PlaylistBuilder(context).setName(station + "/radio_playlist_311032_315366_" + station.substring(5))
                .setTracks(context, files, titles, descriptions, types).build();
    }

    @Test
    public void onConnectTheScreenAdoptsTheServicesMatchingPlaylistAndLeavesAForeignOne() throws Exception {
        StationScreen screen = new StationScreen();
        Playlist playing = stationPlaylist(screen.app, "Radio48616", R.array.Radio48616_track_files,
                R.array.Radio48616_track_titles, R.array.Radio48616_track_descriptions, R.array.Radio48616_track_types);
        screen.player.setPlaylist(playing);
        assertSame(playing, ((Radio48616) screen.open("Radio48616")).playlist);

        StationScreen other = new StationScreen();
        Playlist foreign = stationPlaylist(other.app, "Radio48614", R.array.Radio48614_track_files,
                R.array.Radio48614_track_titles, R.array.Radio48614_track_descriptions, R.array.Radio48614_track_types);
        other.player.setPlaylist(foreign);
        Radio48616 activity = (Radio48616) other.open("Radio48616");
        assertSame(foreign, other.player.getPlaylist());
        assertEquals("Radio48616", activity.playlist.getFolder());
    }

    @Test
    public void pausingBlinksTheTimeAndPlayingHoldsItSteady() throws Exception {
        StationScreen screen = new StationScreen();
        Radio48618 activity = (Radio48618) screen.open("Radio48618");
        shadowOf(activity.getListView()).performItemClick(0);
        screen.settle();
        View time = activity.findViewById(R.id.time_current);

        activity.findViewById(R.id.pause).performClick();
        screen.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        activity.findViewById(R.id.play).performClick();
        screen.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
