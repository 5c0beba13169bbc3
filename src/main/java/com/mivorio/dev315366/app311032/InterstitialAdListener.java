/*
 * Reacts to interstitial ad events for AdManager. Load success and failure are tracked, and
 * failure or close drops the held ad and tells the manager. On close it also resumes audio paused
 * for the ad, using state shared through InterstitialHelperBase's static fields.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final AdManager owner;

    InterstitialAdListener(AdManager mgr) {
        super();
        this.owner = mgr;
    }

    @Override
    public final void onAdLoaded() {
        owner.trackEvent("Received");
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        String msg = "onAdFailedToLoad " + errorCode;
        owner.trackEvent("Failed");
        owner.interstitialAd = null;
        owner.onLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        owner.interstitialAd = null;
        Context ctx = InterstitialHelperBase.context;
        if ((ctx != null) && InterstitialHelperBase.resumeAudio) {
            InterstitialHelperBase.restoreAudio(ctx);
            // A pending item is replayed through the audio service with the play-if-paused action
            // and then cleared. Without one, only the paused-for-ad flag is reset.
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent cueIntent = new Intent(
                        "com.mivorio.dev315366.app311032.audio.action.PLAY_IF_PAUSED",
                        null, ctx, AudioService.class);
                cueIntent.putExtra(
                        "com.mivorio.dev315366.app311032.extra.AUDIO_ITEM",
                        InterstitialHelperBase.pendingAudioItem);
                ctx.startService(cueIntent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.pausedForAd = false;
            }
        }
        // Cleared on every close, even when audio wasn't restored, so the static field no longer
        // holds the context.
        InterstitialHelperBase.context = null;
        owner.onClosed();
    }
}
