// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name ap): hands out trackers and keeps
// the app's opt-out flag, telling its callback the flag's value.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class ap {
    private static ap instance;
    private boolean optOut;

    public static synchronized ap a(Context ctx) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    public bn a(String trackingId) {
        return new bn();
    }

    public void a(as callback) {
        callback.a(optOut);
    }

    public void b(boolean appOptOut) {
        optOut = appOptOut;
    }
}
