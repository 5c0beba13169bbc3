/*
 * On each run it shows the time view when blinkVisible is true and hides it otherwise, then flips
 * the flag so the next run does the opposite; with no view it changes nothing.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnable5 implements Runnable {

    final Radio48610 radio;


    BlinkRunnable5(Radio48610 radio) {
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
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
