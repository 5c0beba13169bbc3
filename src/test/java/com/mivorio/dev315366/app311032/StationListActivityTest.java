package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationListActivityTest {

    @Test
    public void launcherListsTheStationsAndTheirIconsArrive() throws Exception {
        StationListActivity activity = Robolectric.buildActivity(StationListActivity.class).setup().get();
        ListView list = activity.getListView();
        // There are 50 rows, one for each station in StationScreensTest's parameter list.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("Radio 48605", list.getAdapter().getItem(0));

        View row = list.getAdapter().getView(0, null, list);
        ImageView icon = (ImageView) row.findViewById(R.id.station_icon);
        assertEquals("Radio 48605", ((TextView) row.findViewById(R.id.station_title)).getText().toString());
        // The icon arrives asynchronously. This polls up to 100 × 20 ms (about 2 s), idling the
        // main looper each time so the posted result reaches the view.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
    }
}
