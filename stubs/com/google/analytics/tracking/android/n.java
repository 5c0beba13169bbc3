// Stand-in for Google Analytics' EasyTracker (obfuscated name n), which can't be had here.
// It records the activities it is told about; the tracker records the hits it is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class n {
    private static final n INSTANCE = new n();
    public final List<Activity> started = new ArrayList<>();
    public Context context;
    private final bn tracker = new bn();

    public static n a() {
        return INSTANCE;
    }

    public void a(Activity activity) {
        started.add(activity);
    }

    public void b(Activity activity) {
        started.remove(activity);
    }

    public void a(Context ctx) {
        context = ctx;
    }

    public bn b() {
        return tracker;
    }
}
