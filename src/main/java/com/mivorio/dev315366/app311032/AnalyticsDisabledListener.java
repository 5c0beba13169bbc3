/*
 * Checkbox listener attached when the tracker path is off and debug is on. It reports the switch
 * as an event and always accepts the new value.
 */
package com.mivorio.dev315366.app311032;

import android.preference.Preference;

import com.google.analytics.tracking.android.v;

final class AnalyticsDisabledListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The checkbox value means enabled, so false is an opt-out; a non-Boolean value would fail
        // this cast.
        boolean isOptOut = (!((Boolean)newValue));

        // On opt-out, the disabled event is recorded before v.a().c() is called.
        if (isOptOut) {
            Analytics.trackEvent("Analytics", "Disabled in Prefs");
            v.a().c();
        }

        SyntheticTag tag = SyntheticTagHolder.tagInstance;

        if (!isOptOut) {
            // report that it has since been enabled
            Analytics.trackEvent("Analytics", "Enabled in Prefs");
        }

        return true;	// the state change does occur
    }
}
