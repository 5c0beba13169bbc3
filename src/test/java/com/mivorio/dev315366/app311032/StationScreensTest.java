package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Every joined station screen: opened from the launcher, its list shows its tracks and a tap
 * plays one. A station joins this test by adding its row below.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        return Arrays.asList(new Object[][] {
                { "Radio48605", R.array.Radio48605_track_titles },
                { "Radio48606", R.array.Radio48606_track_titles },
                { "Radio48609", R.array.Radio48609_track_titles },
                { "Radio48610", R.array.Radio48610_track_titles },
                { "Radio48607", R.array.Radio48607_track_titles },
                { "Radio48608", R.array.Radio48608_track_titles },
                { "Radio48611", R.array.Radio48611_track_titles },
                { "Radio48612", R.array.Radio48612_track_titles },
                { "Radio48613", R.array.Radio48613_track_titles },
                { "Radio48630", R.array.Radio48630_track_titles },
                { "Radio48631", R.array.Radio48631_track_titles },
                { "Radio48632", R.array.Radio48632_track_titles },
                { "Radio48633", R.array.Radio48633_track_titles },
                { "Radio48634", R.array.Radio48634_track_titles },
                { "Radio48635", R.array.Radio48635_track_titles },
                { "Radio48636", R.array.Radio48636_track_titles },
                { "Radio48637", R.array.Radio48637_track_titles },
                { "Radio48638", R.array.Radio48638_track_titles },
                { "Radio48639", R.array.Radio48639_track_titles },
                { "Radio48614", R.array.Radio48614_track_titles },
                { "Radio48615", R.array.Radio48615_track_titles },
                { "Radio48616", R.array.Radio48616_track_titles },
                { "Radio48617", R.array.Radio48617_track_titles },
                { "Radio48618", R.array.Radio48618_track_titles },
                { "Radio48641", R.array.Radio48641_track_titles },
                { "Radio48643", R.array.Radio48643_track_titles },
                { "Radio48646", R.array.Radio48646_track_titles },
                { "Radio48647", R.array.Radio48647_track_titles },
                { "Radio48648", R.array.Radio48648_track_titles },
                { "Radio48619", R.array.Radio48619_track_titles },
                { "Radio48620", R.array.Radio48620_track_titles },
                { "Radio48621", R.array.Radio48621_track_titles },
                { "Radio48622", R.array.Radio48622_track_titles },
                { "Radio48624", R.array.Radio48624_track_titles },
                { "Radio48625", R.array.Radio48625_track_titles },
                { "Radio48626", R.array.Radio48626_track_titles },
                { "Radio48627", R.array.Radio48627_track_titles },
                { "Radio48628", R.array.Radio48628_track_titles },
                { "Radio48629", R.array.Radio48629_track_titles },
                { "Radio48649", R.array.Radio48649_track_titles },
                { "Radio48650", R.array.Radio48650_track_titles },
                { "Radio48652", R.array.Radio48652_track_titles },
                { "Radio48653", R.array.Radio48653_track_titles },
                { "Radio48654", R.array.Radio48654_track_titles },
                { "Radio48623", R.array.Radio48623_track_titles },
                { "Radio48640", R.array.Radio48640_track_titles },
                { "Radio48642", R.array.Radio48642_track_titles },
                { "Radio48644", R.array.Radio48644_track_titles },
                { "Radio48645", R.array.Radio48645_track_titles },
                { "Radio48651", R.array.Radio48651_track_titles },
        });
    }

    private final String station;
    private final int titlesId;

    public StationScreensTest(String station, int titlesId) {
        this.station = station;
        this.titlesId = titlesId;
    }

    @Test
    public void listShowsTheTracksAndATapPlays() throws Exception {
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        ListView list = activity.getListView();
        String[] titles = activity.getResources().getStringArray(titlesId);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title);
            assertEquals(titles[i], title.getText().toString());
        }

        int last = titles.length - 1;
        shadowOf(list).performItemClick(last);
        screen.settle();
        assertTrue(screen.player.isPlaying());
        assertEquals(titles[last], screen.player.getNowPlayingText());
    }
}
