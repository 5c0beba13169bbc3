package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The stations whose playlist holds an asset track, asked for that track's info. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = AssetTrackInfoTest.ManagedDialogs.class)
public class AssetTrackInfoTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> stations() {
        // Each station listed runs the test once, and the run is named after it.
        return Arrays.asList(new Object[][] {
                { "Radio48605" },
                { "Radio48613" },
                { "Radio48627" },
                { "Radio48641" },
        });
    }

    /**
     * The activity keeps the screens' dialogs as on a device, so a recreated screen restores the one
     * that was showing; Robolectric's own shadow keeps them outside it, and nothing is restored.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * Calls Activity's own methods directly, past this shadow.
         */
        @ForType(Activity.class)
        interface Framework {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // Forwarded to the framework's code, so the activity itself keeps the dialog and
            // restores it after recreation.
            return reflector(Framework.class, realActivity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            // Forwarded like showDialog, so the activity's own dialog records stay in step.
            reflector(Framework.class, realActivity).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            // Forwarded like showDialog, so a removed dialog is also gone from the activity's
            // records.
            reflector(Framework.class, realActivity).removeDialog(id);
        }
    }

    private final String station;

    public AssetTrackInfoTest(String station) {
        this.station = station;
    }

    @Test
    public void aScreenRecreatedWhileTheInfoIsReadAndBeforeItsPlaylistIsBackShowsTheTitle() throws Exception {
        // The info task is held, so the screen is recreated while it still reads the asset.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        StationScreen screen = new StationScreen();
        ListActivity activity = (ListActivity) screen.open(station);
        // The first list item is the track asked about. Its title is checked at the end.
        AudioItem asset = (AudioItem) activity.getListAdapter().getItem(0);
        // A long click and then the menu's first entry start the info read that shows the progress
        // dialog.
        activity.getListView().getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        screen.settle();
        // The held task never runs, so the progress dialog stays up.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The recreated screen restores the dialog, and only then gets its playlist back.
        screen.controller.recreate();
        // The recreated screen restores the dialog first and gets its playlist only afterwards.
        screen.settle();
        // The latest dialog is the one restored by the recreated activity.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The title must come from the asset item, read from the restored dialog's own view.
        assertEquals(asset.getTitle(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }
}
