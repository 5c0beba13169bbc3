package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio48627's player connection asked whether its playlist "differs from" the service's before
 * adopting it; it adopts the service's playlist only when that is this station's own.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio48627ConnectionTest {

    private static Playlist stationPlaylist(Context context, String station, int files, int titles, int descriptions, int types) {
        return new PlaylistBuilder(context).setName(station + "/radio_playlist_311032_315366_" + station.substring(5))
                .setTracks(context, files, titles, descriptions, types).build();
    }

    @Test
    public void onConnectTheScreenAdoptsItsOwnPlaylistFromTheServiceButNotAnotherStations() throws Exception {
        StationScreen screen = new StationScreen();
        Radio48627 activity = (Radio48627) screen.open("Radio48627");
        Playlist own = stationPlaylist(screen.app, "Radio48627", R.array.Radio48627_track_files,
                R.array.Radio48627_track_titles, R.array.Radio48627_track_descriptions, R.array.Radio48627_track_types);
        screen.player.setPlaylist(own);
        screen.controller.stop().start();
        screen.settle();
        assertSame(own, activity.playlist);

        Playlist foreign = stationPlaylist(screen.app, "Radio48626", R.array.Radio48626_track_files,
                R.array.Radio48626_track_titles, R.array.Radio48626_track_descriptions, R.array.Radio48626_track_types);
        screen.player.setPlaylist(foreign);
        screen.controller.stop().start();
        screen.settle();
        assertSame(foreign, screen.player.getPlaylist());
        assertSame(own, activity.playlist);
    }
}
