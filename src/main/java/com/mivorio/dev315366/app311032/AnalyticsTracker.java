/*
 * Singleton wrapper around the analytics library's tracker, reached through getInstance and
 * created by TrackerHolder. start builds the factory and tracker from the application context, but
 * only while the static enabled switch is on. The first successful start also registers a
 * TrackerOptOutListener and wraps the default uncaught-exception handler. Every send and opt-out
 * method checks for a missing factory or tracker, so before a successful start they do nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;

import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.as;
import com.google.analytics.tracking.android.bn;
import com.google.analytics.tracking.android.s;
import com.google.analytics.tracking.android.v;

public final class AnalyticsTracker {

    private bn tracker;
    private ap analyticsFactory;
    Context context;

    // Switches for sending hits through the tracker.
    private static boolean enabled = false;
    /**
     * Both switches are static, and no setter is shown here. sendScreenView and sendEmptyEvent
     * need disabled to be false, while sendEvent checks only enabled.
     */
    private static boolean disabled = true;


    public static boolean isDisabled() {
        return disabled;
    }

    public static AnalyticsTracker getInstance() {
        return TrackerHolder.tracker;
    }

    public void start(Context ctx) {
        // Captured before context is set below, so only the first call that builds a tracker
        // installs the handler; a later call finds context set and skips it.
        boolean firstCall = (context == null);

        if ( (ctx != null) && (enabled) ) {
            // The application context is kept rather than ctx itself, so an Activity passed in is
            // not held.
            this.context = ctx.getApplicationContext();

            analyticsFactory = ap.a(ctx);
            tracker = analyticsFactory.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.b("4.4.1");
        }

        if ( firstCall && (tracker != null) ) {

            setOptOutListener(new TrackerOptOutListener(this));

            v.a().a(300);

            // Wrap the current default handler in the tracker's exception handler.
            Thread.UncaughtExceptionHandler myHandler = new s(tracker, v.a(),
                    Thread.getDefaultUncaughtExceptionHandler(), this.context);
            // The new handler is built with the previous default handler, so that handler stays
            // reachable after the swap.
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
    }

    private AnalyticsTracker() {
        // hide constructor
    }

    AnalyticsTracker(byte unused) {
        this();
    }

    public void setOptOutListener(as listener) {
        if ( analyticsFactory != null ) {
            analyticsFactory.a(listener);
        }
    }

    public void sendScreenView(String title) {
        if ( !disabled ) {
            if ( tracker != null ) {
                if ( enabled ) {
                    if ( !disabled ) {
                        tracker.c(title);
                    }
                }
            }
        }
    }

    public void sendEvent(String category, String action, String label, Long value) {
        if ( tracker != null ) {
            if (enabled) {
                if ( label == null ) {
                    // A null label becomes the app's package-name string.
                    label = "com.mivorio.dev315366.app311032";
                }
                tracker.a(category, action, label, value);
            }
        }
    }

    // sets if Google Analytics should opt out or not based on passed-in value
    public void setOptOut(boolean optOut) {
        if ( analyticsFactory != null ) {
            analyticsFactory.b(optOut);
        }
    }

    /**
     * Sends empty category, action and label strings with a value of 0.
     */
    public void sendEmptyEvent() {
        if ( !disabled ) {
            sendEvent("", "", "", 0L);
        }
    }
}
