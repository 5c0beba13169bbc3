package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The stations written from their helpers' needs: a screen opened while the player is paused on
 * its playlist blinks the elapsed time from the moment it connects, and the cache sync started once
 * the cache is bound keeps a track's cached mark only while its file is there.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WrittenStationsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] { { "Radio48606" }, { "Radio48609" }, { "Radio48610" } });
    }

    private final String station;

    public WrittenStationsTest(String station) {
        this.station = station;
    }

    @Test
    public void aScreenOpenedOnItsPausedPlaylistBlinksTheTime() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity first = (ListActivity) screen.open(station);
        shadowOf(first.getListView()).performItemClick(0);
        screen.settle();
        first.findViewById(R.id.pause).performClick();
        screen.settle();
        screen.controller.pause().stop().destroy();

        ListActivity again = (ListActivity) screen.open(station);
        View time = again.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void onceTheCacheIsBoundATrackKeepsItsCachedMarkOnlyWhileItsFileIsThere() throws Exception {
        StationScreen screen = new StationScreen();
        screen.open(station);
        String[] files = screen.app.getResources().getStringArray(
                screen.app.getResources().getIdentifier(station + "_track_files", "array", screen.app.getPackageName()));
        File kept = File.createTempFile("kept", ".mp3", screen.app.getCacheDir());
        screen.cache.setPath(files[0], kept.getPath());
        screen.cache.setAutoplay(files[0], true);
        screen.cache.setPath(files[1], new File(screen.app.getCacheDir(), "gone.mp3").getPath());
        screen.cache.setAutoplay(files[1], true);

        // Leaving the screen and coming back binds the cache again, which starts the sync.
        screen.controller.pause().stop().start().resume();
        for (int i = 0; i < 100 && screen.cache.isCached(files[1]); i++) {
            Thread.sleep(10);
            screen.settle();
        }
        assertTrue(screen.cache.isCached(files[0]));
        assertFalse(screen.cache.isCached(files[1]));
    }
}
