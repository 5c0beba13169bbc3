/*
 * Fans analytics calls out to up to three paths, each gated by a static flag: the n library calls,
 * the AnalyticsTracker singleton, and a read of SyntheticTagHolder. With the initial flag values,
 * only the first path runs. The user's choice is kept in default SharedPreferences under
 * "enable_analytics". It is edited from a preference screen whose change listener depends on which
 * flags are on.
 */
package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.n;

public final class Analytics {

	/**
	 * Static switches read on every call; isAnalyticsActive is true when any one of them is set.
	 */
	private static boolean analyticsEnabled = true;
	private static boolean trackerEnabled = false;
    private static boolean debugEnabled = false;

	static void activityStop(Activity activity) {
        if ( analyticsEnabled ) {
            n.a().b(activity);
        }

        if ( trackerEnabled ) {
		    AnalyticsTracker.getInstance().sendEmptyEvent();
        }

        if ( debugEnabled ) {
            SyntheticTag tag = SyntheticTagHolder.tagInstance;
        }
	}

	/**
	 * analyticsName reaches only the tracker path, where it is used as the screen title.
	 */
	static void activityStart(Activity activity, String analyticsName) {
        if ( analyticsEnabled ) {
            n.a().a(activity);
        }

        if ( trackerEnabled ) {
		    AnalyticsTracker.getInstance().sendScreenView(analyticsName);
        }

        if ( debugEnabled ) {
            SyntheticTag tag = SyntheticTagHolder.tagInstance;
        }
	}
	
	static void initTracking(Context applicationContext) {
        if ( analyticsEnabled ) {
            n.a().a(applicationContext);
        }

        if ( trackerEnabled ) {
		    AnalyticsTracker.getInstance().start(applicationContext);
        }

        if ( debugEnabled ) {
            SyntheticTag tag = SyntheticTagHolder.tagInstance;
        }
	}
	
	/**
	 * A null context writes nothing. commit writes the value before returning.
	 */
	static void setAnalyticsEnabled(Context context,boolean enabled) {
		if ( context != null ) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if ( prefs != null ) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_analytics", enabled);
				editor.commit();
			}
		}
	}

	/**
	 * Adds the preference XML only when some path is active, then wires the "enable_analytics"
	 * checkbox. With the tracker on, the tracker reports opt-out changes back to the checkbox and
	 * AnalyticsEnabledListener handles user changes. With only debug on, AnalyticsDisabledListener
	 * handles them. Otherwise no change listener is attached.
	 */
	static void addAnalyticsPreferences(SherlockPreferenceActivity activity) {
        if ( isAnalyticsActive() ) {
		    activity.addPreferencesFromResource(R.xml.analytics_prefs);

		    CheckBoxPreference prefCheck = (CheckBoxPreference) activity.findPreference("enable_analytics");
            if ( prefCheck != null ) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                if ( prefs != null ) {
                    AnalyticsOptOutListener optOutListener = new AnalyticsOptOutListener(prefs, prefCheck);
                    if ( trackerEnabled ) {
                       AnalyticsTracker.getInstance().setOptOutListener(optOutListener);
                       prefCheck.setOnPreferenceChangeListener(new AnalyticsEnabledListener());

                    } else if ( debugEnabled ) {
                        SyntheticTag tag = SyntheticTagHolder.tagInstance;
                        prefCheck.setOnPreferenceChangeListener(new AnalyticsDisabledListener());
                    }
                }
            }
        }
	}

    static void trackView(String analyticsName) {
        if ( analyticsEnabled ) {
            n.a().b().c(analyticsName);
        }
    }

    /**
     * Sends the same category and name down every path with a null label; the tracker path then
     * substitutes its default label.
     */
    static void trackEvent(String eventCategory, String eventName) {
        sendEvent(eventCategory, eventName, null);
        sendTrackerEvent(eventCategory, eventName, null);
        touchTag();
    }

    static void sendEvent(String eventCategory, String eventName, String tag) {
        if ( analyticsEnabled ) {
            n.a().b().a(eventCategory, eventName, tag, null);
        }
    }

    static boolean isAnalyticsActive() {
        return ( analyticsEnabled || trackerEnabled || debugEnabled );
    }

    static void touchTag() {
        if ( debugEnabled ) {
            SyntheticTag tag = SyntheticTagHolder.tagInstance;
        }
    }

    /**
     * Returns false for a null context, and true when the key has never been written, as on a
     * first run with no saved choice.
     */
    static boolean isAnalyticsEnabled(Context context) {
        boolean analyticsOn = false;

        if ( context != null ) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if ( prefs != null ) {
                analyticsOn = prefs.getBoolean("enable_analytics", true);
            }
        }

        return analyticsOn;
    }

	/**
	 * Needs both the local flag and the tracker's own disabled switch, because
	 * AnalyticsTracker.sendEvent does not check that switch itself.
	 */
	static void sendTrackerEvent(String category, String action, String label) {
		if ( trackerEnabled) {
			if ( !AnalyticsTracker.isDisabled() ) {
				AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
			}
		}
	}

    /**
     * The three ad reports share the category "AdMob" and differ only in the event name.
     */
    static void reportAdClicked() {
        trackEvent("AdMob", "Clicked");
    }

    static void reportAdReceived() {
        trackEvent("AdMob", "Received");
    }

    static void reportAdFailed() {
        trackEvent("AdMob", "Failed (Nothing Received)");
    }
}
