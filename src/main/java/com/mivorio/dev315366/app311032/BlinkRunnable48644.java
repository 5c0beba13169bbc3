/*
 * Toggles the time view of a Radio48644 between visible and invisible on each run. It flips the
 * shared blinkVisible flag so the next run does the opposite, and does nothing while timeView is
 * null.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnable48644 implements Runnable {
    final Radio48644 radio;

    BlinkRunnable48644(Radio48644 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = this.radio.blinkVisible ? false : true;
        }
    }

}
