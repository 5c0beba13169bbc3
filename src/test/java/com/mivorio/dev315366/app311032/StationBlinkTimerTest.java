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
 * Stations whose receivers called the blink timer's start and stop the other way round: pausing
 * blinks the elapsed time, playing again holds it steady.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationBlinkTimerTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] { { "Radio48643" }, { "Radio48648" }, { "Radio48632" }, { "Radio48652" } });
    }

    private final String station;

    public StationBlinkTimerTest(String station) {
        this.station = station;
    }

    @Test
    public void pausingBlinksTheTimeAndPlayingHoldsItSteady() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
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
