package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Blink toggle for the current time view. Each run flips blinkVisible, so two runs give one full
 * on-off cycle.
 */
final class BlinkIndicatorRunnable2 implements Runnable {
    final Radio48633 radio;

    BlinkIndicatorRunnable2(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // If there is no time view, nothing happens and blinkVisible is left unchanged.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
