package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Playlist playlist(PlaylistMode playlistMode, RepeatMode repeatMode) {
        return new PlaylistBuilder(app).setName("Radio48606/radio_playlist_311032_315366_48606")
                .setTracks(app, R.array.Radio48606_track_files, R.array.Radio48606_track_titles,
                        R.array.Radio48606_track_descriptions, R.array.Radio48606_track_types)
                .setPlaylistMode(playlistMode).setRepeatMode(repeatMode).build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatAndPlaylistModes() {
        Playlist off = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // A new playlist has no current track, so its index is -1.
        assertEquals(-1, off.getCurrentIndex());
        // With repeat OFF, manual steps go -1, 0, 1 and then stay at the last index, 1.
        off.moveToNext(AdvanceMode.MANUAL);
        off.moveToNext(AdvanceMode.MANUAL);
        off.moveToNext(AdvanceMode.MANUAL);
        assertEquals(1, off.getCurrentIndex());
        // An automatic advance past the end under OFF leaves no current track.
        off.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(-1, off.getCurrentIndex());
        // Two steps back from -1 end on the first track, 0.
        off.previous();
        off.previous();
        assertEquals(0, off.getCurrentIndex());

        Playlist all = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, one step back from no current track wraps to the last index, 1.
        all.previous();
        assertEquals(1, all.getCurrentIndex());
        all.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, all.getCurrentIndex());

        Playlist one = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK keeps the same index for both automatic and manual advances.
        one.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(1, one.getCurrentIndex());
        one.moveToNext(AdvanceMode.MANUAL);
        assertEquals(1, one.getCurrentIndex());

        Playlist shuffle = playlist(PlaylistMode.SHUFFLE, RepeatMode.OFF);
        shuffle.setCurrentIndex(1);
        // With only two tracks, a shuffled next from 1 can only be 0, and previous returns to the
        // track played before it.
        shuffle.moveToNext(AdvanceMode.MANUAL);
        assertEquals(0, shuffle.getCurrentIndex());
        shuffle.previous();
        assertEquals(1, shuffle.getCurrentIndex());
    }

    @Test
    public void playlistsWithFilesOrAssetsAreExpandableStreamsOnlyAreNot() {
        // 48605 and 48607 hold files or assets; 48606 holds streams only.
        assertTrue(Playlist.isExpandable(app, R.array.Radio48605_track_types, R.array.Radio48605_track_files));
        assertTrue(Playlist.isExpandable(app, R.array.Radio48607_track_types, R.array.Radio48607_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Radio48606_track_types, R.array.Radio48606_track_files));
    }
}
