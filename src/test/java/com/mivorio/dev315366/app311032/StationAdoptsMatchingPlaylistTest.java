package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Stations whose player connection took the service's playlist when it differed from their own:
 * on connect they adopt the service's playlist only when it is theirs, and leave another
 * station's playlist to the service.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationAdoptsMatchingPlaylistTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] {
                { "Radio48630", R.array.Radio48630_track_files, R.array.Radio48630_track_titles,
                        R.array.Radio48630_track_descriptions, R.array.Radio48630_track_types },
                { "Radio48632", R.array.Radio48632_track_files, R.array.Radio48632_track_titles,
                        R.array.Radio48632_track_descriptions, R.array.Radio48632_track_types },
        });
    }

    private final String station;
    private final int[] arrays;

    public StationAdoptsMatchingPlaylistTest(String station, int files, int titles, int descriptions, int types) {
        this.station = station;
        this.arrays = new int[] { files, titles, descriptions, types };
    }

    private static Playlist playlist(Context context, String station, int[] arrays) {
        return new PlaylistBuilder(context).setName(station + "/radio_playlist_311032_315366_" + station.substring(5))
                .setTracks(context, arrays[0], arrays[1], arrays[2], arrays[3]).build();
    }

    private static Playlist shownPlaylist(Object activity) throws Exception {
        return (Playlist) activity.getClass().getDeclaredField("playlist").get(activity);
    }

    @Test
    public void onConnectTheScreenAdoptsItsOwnPlaylistAndLeavesAForeignOne() throws Exception {
        StationScreen screen = new StationScreen();
        Playlist own = playlist(screen.app, station, arrays);
        screen.player.setPlaylist(own);
        assertSame(own, shownPlaylist(screen.open(station)));

        StationScreen other = new StationScreen();
        Playlist foreign = playlist(other.app, "Radio48605", new int[] { R.array.Radio48605_track_files,
                R.array.Radio48605_track_titles, R.array.Radio48605_track_descriptions, R.array.Radio48605_track_types });
        other.player.setPlaylist(foreign);
        Object activity = other.open(station);
        assertSame(foreign, other.player.getPlaylist());
        assertEquals(station, shownPlaylist(activity).getFolder());
    }
}
