/*
 * Flips the activity's current-time view between visible and invisible on each run and does
 * nothing while that view is absent.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class RadioBlinkRunnable2 implements Runnable {
    RadioBlinkRunnable2(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag is read before it is flipped, so each run applies the state the previous
            // run stored.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Radio48612 activity;
}
