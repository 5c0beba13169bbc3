package com.mivorio.dev315366.app311032;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The app's settings: the analytics opt-out.
 */
public final class PreferencesActivity extends SherlockPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics preferences are the only entries this screen adds.
        Analytics.addAnalyticsPreferences(this);
    }
}
