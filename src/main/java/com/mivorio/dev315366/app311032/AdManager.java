package com.mivorio.dev315366.app311032;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitials: one ad is loaded ahead and shown at a launch; the launch waiting on it runs
 * when it closes or fails.
 */
final class AdManager extends InterstitialHelperBase {
    final String adUnitId;
    InterstitialAd interstitialAd;

    AdManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    final boolean show(Activity activity) {
        // A loaded ad is shown and true is returned; the waiting launch then runs from onClosed.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The application context is kept, not the activity.
            context = activity.getApplicationContext();
            interstitialAd.show();
            return true;
        }
        // Only the first call creates and loads the ad. Later calls made while it loads return
        // false with no second request.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new InterstitialAdListener(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return false;
    }

    final void trackEvent(String event) {
        Analytics.trackEvent("Interstitial", event);
    }

    final void onLoadFailed() {
        // A failed load still runs the waiting launch, or it would never start.
        LifecycleTracker.runPendingLaunch();
    }

    final void onClosed() {
        LifecycleTracker.runPendingLaunch();
    }
}
