package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;

/**
 * Follows the screens' lifecycle and drives the banner ad manager with it; a launch is run at once
 * unless an interstitial holds it.
 */
final class LifecycleTracker {

    private static final AdNetworkManager adNetworkManager = new AdNetworkManager();

    private static final InterstitialProvider interstitialProvider =
            new AdMobInterstitialProvider(0, "ca-app-pub-0000000000000000/0000000000");

    private static InterstitialHelperBase interstitial = null;

    /**
     * Holds the task while an interstitial is showing. It is cleared before it runs, so a task
     * runs at most once.
     */
    private static Runnable pendingLaunch = null;

    /**
     * A screen that has an ad_placeholder view gets the picked network's layout in its stead.
     */
    static void onCreate(Activity activity) {
        AdNetworkManager.onCreateAll(activity);
        AdNetwork network = adNetworkManager.pickNetwork();
        if ( network != null ) {
            // When no view comes back, no banner is shown.
            View view = ViewUtils.replaceViewWithLayout(activity.findViewById(R.id.ad_placeholder),
                    network.getLayoutId());
            if ( view != null ) {
                network.showBanner(activity, view);
            }
        }
    }

    static void onRestart() {
        AdNetworkManager.resetCutOffs();
    }

    static void onStart(Activity activity) {
        AdNetworkManager.onStartAll(activity);
    }

    static void onResume(Activity activity) {
        AdNetworkManager.onResumeAll(activity);
    }

    static void onPause(Activity activity) {
        AdNetworkManager.checkAll();
    }

    static void onStop(Activity activity) {
        AdNetworkManager.checkAllAgain();
    }

    static void onDestroy(Activity activity) {
        AdNetworkManager.releaseAll();
    }

    // The ad manager has no work on back.
    static void onBackPressed(Activity activity) {
    }

    /**
     * Must run before launch, which calls show on interstitial. It also drops a task still waiting
     * from an earlier launch.
     */
    static void prepareLaunch() {
        pendingLaunch = null;
        if ( interstitial == null ) {
            interstitial = interstitialProvider.createHelper();
        }
    }

    /**
     * The task waits for a shown interstitial to close; without a loaded one it runs at once.
     */
    static void launch(Activity activity, Runnable task) {
        pendingLaunch = task;
        // False means nothing was shown, so no close will come to run the task later.
        if ( !interstitial.show(activity) ) {
            runPendingLaunch();
        }
    }

    /**
     * Clears the field before running, so a second call or a call from inside the task finds
     * nothing left to run.
     */
    static void runPendingLaunch() {
        Runnable task = pendingLaunch;
        pendingLaunch = null;
        if ( task != null ) {
            task.run();
        }
    }
}
