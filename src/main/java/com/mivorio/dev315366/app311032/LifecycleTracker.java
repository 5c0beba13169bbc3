package com.mivorio.dev315366.app311032;

import android.app.Activity;

/**
 * Follows the activities' lifecycle; a launch is run at once unless an interstitial holds it.
 */
final class LifecycleTracker {

    private static Runnable pendingLaunch = null;

    static void prepareLaunch() {
        pendingLaunch = null;
    }

    static void launch(Activity activity, Runnable task) {
        pendingLaunch = task;
        runPendingLaunch();
    }

    static void runPendingLaunch() {
        Runnable task = pendingLaunch;
        pendingLaunch = null;
        if ( task != null ) {
            task.run();
        }
    }
}
