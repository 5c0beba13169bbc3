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
 * Stations whose blink timer calls were pointed at ProgressTimer by role: pausing blinks the
 * elapsed time, playing again shows it steadily.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationPauseBlinkTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] {
                { "Radio48625" }, { "Radio48626" }, { "Radio48627" }, { "Radio48628" }, { "Radio48629" },
        });
    }

    private final String station;

    public StationPauseBlinkTest(String station) {
        this.station = station;
    }

    @Test
    public void pauseBlinksTheTimeAndPlayShowsItSteadily() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        shadowOf(activity.getListView()).performItemClick(0);
        screen.settle();
        View time = activity.findViewById(R.id.time_current);

        activity.findViewById(R.id.pause).performClick();
        screen.settle();
        assertEquals(PlayerState.Paused, screen.player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE + View.INVISIBLE, first + time.getVisibility());

        activity.findViewById(R.id.play).performClick();
        screen.settle();
        assertEquals(PlayerState.Playing, screen.player.getState());
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, time.getVisibility());
        }
    }
}
