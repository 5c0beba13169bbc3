package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Reports a banner's events to analytics; the first failure hands the network's view to its
 * fallback listener, a received ad starts the fallback walk afresh.
 */
final class BannerAdListener extends AdListener {
    final AdNetwork network;
    final Activity activity;
    final View view;

    BannerAdListener(AdNetwork network, Activity activity, View view) {
        this.network = network;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAdLoaded() {
        Analytics.reportAdReceived();
        // A loaded ad resets the fallback chain.
        network.fallbackListener.onAction();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        Analytics.reportAdFailed();
        // failed makes sure the fallback gets the view once per network, however many loads fail.
        if (!network.failed) {
            network.failed = true;
            network.fallbackListener.onActionView(activity, view);
        }
    }

    @Override
    public final void onAdOpened() {
        Analytics.reportAdClicked();
    }
}
