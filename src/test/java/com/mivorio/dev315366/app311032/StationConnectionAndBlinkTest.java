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
}
