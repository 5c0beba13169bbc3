package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.content.Context;

/**
 * An interstitial source. The statics carry what the ad's close needs: the context it was shown
 * from, and, set by whoever pauses audio for the ad, whether to resume it and the item paused.
 */
abstract class InterstitialHelperBase {
    static Context context;
    static boolean resumeAudio;
    static boolean pausedForAd;
    static AudioItem pendingAudioItem;

    /**
     * Shows a loaded ad and returns true; otherwise starts loading one for the next call and
     * returns false.
     */
    abstract boolean show(Activity activity);

    /**
     * The resume is taken up once.
     */
    static void restoreAudio(Context ctx) {
        // Only resumeAudio is cleared. pausedForAd and pendingAudioItem keep their values.
        resumeAudio = false;
    }
}
