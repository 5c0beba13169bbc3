// Stand-in for Google Analytics' GAServiceManager (obfuscated name v): keeps the dispatch period and
// counts dispatches.
package com.google.analytics.tracking.android;

public final class v {
    private static final v INSTANCE = new v();
    public int dispatchPeriod;
    public int dispatches;

    public static v a() {
        return INSTANCE;
    }

    public void a(int seconds) {
        dispatchPeriod = seconds;
    }

    public void c() {
        dispatches++;
    }
}
