package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules stations 48607, 48608, 48611, 48612 and 48613 rest on where their helpers were mended. */
@RunWith(RobolectricTestRunner.class)
public class StationCacheSyncAndBlinkTest {

    @Test
    public void onceTheCacheIsBoundATrackKeepsItsCachedMarkOnlyWhileItsFileIsThere() throws Exception {
        for (String station : new String[] { "Radio48607", "Radio48608", "Radio48611", "Radio48612", "Radio48613" }) {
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
            assertTrue(station, screen.cache.isCached(files[0]));
            assertFalse(station, screen.cache.isCached(files[1]));
        }
    }

    @Test
    public void pausingBlinksTheTimeAndPlayingHoldsItSteady() throws Exception {
        for (String station : new String[] { "Radio48607", "Radio48608", "Radio48611" }) {
            StationScreen screen = new StationScreen();
            Activity activity = screen.open(station);
            shadowOf(((android.app.ListActivity) activity).getListView()).performItemClick(0);
            screen.settle();
            View time = activity.findViewById(R.id.time_current);

            activity.findViewById(R.id.pause).performClick();
            screen.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(station, View.INVISIBLE, time.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(station, View.VISIBLE, time.getVisibility());

            activity.findViewById(R.id.play).performClick();
            screen.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(station, View.VISIBLE, time.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(station, View.VISIBLE, time.getVisibility());
        }
    }
}
