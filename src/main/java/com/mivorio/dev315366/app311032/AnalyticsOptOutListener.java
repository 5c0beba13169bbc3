/*
 * Receives an opt-out state from the analytics library and mirrors it into both the
 * "enable_analytics" preference and the preference screen's checkbox, so the stored value and the
 * visible state match.
 */
package com.mivorio.dev315366.app311032;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.as;

final class AnalyticsOptOutListener implements as {

    final CheckBoxPreference checkBox;
    final SharedPreferences preferences;

    AnalyticsOptOutListener(SharedPreferences sharedPrefs, CheckBoxPreference pref) {
        preferences = sharedPrefs;
        checkBox = pref;
    }

    @Override
    public void a(boolean optOutState) {
        // An opt-out of true stores and shows false, and an opt-out of false stores and shows
        // true.
        boolean isEnabled = (!optOutState);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("enable_analytics", isEnabled);
        editor.commit();

        checkBox.setChecked(isEnabled);
    }
}
