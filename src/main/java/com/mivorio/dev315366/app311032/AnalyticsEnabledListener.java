/*
 * Checkbox listener used with the tracker path. It turns the checkbox value into an opt-out for
 * AnalyticsTracker, reports the switch as an event, and always accepts the change.
 */
package com.mivorio.dev315366.app311032;

import android.preference.Preference;

import com.google.analytics.tracking.android.v;

final class AnalyticsEnabledListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isOptOut = (!((Boolean)newValue));

        if (isOptOut) {
            Analytics.trackEvent("Analytics", "Disabled in Prefs");
            v.a().c();
        }

        // The disabled event is sent before setOptOut(true), while the tracker is still opted in.
        // The enabled event is sent only after setOptOut(false).
        AnalyticsTracker.getInstance().setOptOut(isOptOut);

        if (!isOptOut) {
            // report that it has since been enabled
            Analytics.trackEvent("Analytics", "Enabled in Prefs");
        }

        return true;	// the state change does occur
    }
}
