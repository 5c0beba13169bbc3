package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stations whose share text lists a track title tag beside the item's title: an item without tags
 * is shared as its title and uri alone, the title not repeated.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationShareTextTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] {
                { "Radio48626", "Listening to Radio 48626 Talk http://radio48626.example.com/talk" },
                { "Radio48628", "Listening to Radio 48628 Talk http://radio48628.example.com/talk" },
        });
    }

    private final String station;
    private final String shared;

    public StationShareTextTest(String station, String shared) {
        this.station = station;
        this.shared = shared;
    }

    @Test
    public void sharingATrackSendsItsTitleOnce() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        activity.getListView().getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(shared, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
