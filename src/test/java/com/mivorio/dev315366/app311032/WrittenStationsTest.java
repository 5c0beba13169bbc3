package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The stations written from their helpers' needs: a screen opened while the player is paused on
 * its playlist blinks the elapsed time from the moment it connects.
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
}
