package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void untickingAnalyticsStoresTheOptOut() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference check = (CheckBoxPreference) activity.findPreference("enable_analytics");
        // The box starts ticked when nothing has been stored yet.
        assertTrue(check.isChecked());

        // The click goes to the list row at the preference's order, so the test assumes order and
        // row position agree.
        activity.getListView().performItemClick(null, check.getOrder(), 0);

        // The fallback is true, so false here can only come from a stored opt-out.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_analytics", true));
        assertFalse(Analytics.isAnalyticsEnabled(activity));
    }
}
