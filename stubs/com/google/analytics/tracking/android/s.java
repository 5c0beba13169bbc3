// Stand-in for Google Analytics' ExceptionReporter (obfuscated name s): records an uncaught exception
// as a hit, then hands it on to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class s implements Thread.UncaughtExceptionHandler {
    private final bn tracker;
    private final Thread.UncaughtExceptionHandler original;

    public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        tracker.a("Exception", thread.getName(), String.valueOf(error), null);
        if (original != null) {
            original.uncaughtException(thread, error);
        }
    }
}
