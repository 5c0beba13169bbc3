/*
 * Toggles currentTimeView of a Radio48645 between visible and invisible on each run. It flips the
 * shared blinkVisible flag for the next run, and skips everything, the flag included, while the
 * view is null.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnable48645 implements Runnable {
    final Radio48645 radio;

    BlinkRunnable48645(Radio48645 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = this.radio.blinkVisible ? false : true;
        }
    }
}
