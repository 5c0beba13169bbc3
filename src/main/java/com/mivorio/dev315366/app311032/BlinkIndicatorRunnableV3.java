package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Blink toggle for the current time view. Each run flips blinkVisible, so two runs give one full
 * on-off cycle.
 */
final class BlinkIndicatorRunnableV3 implements Runnable {
    final Radio48634 radio;

    BlinkIndicatorRunnableV3(Radio48634 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // If there is no time view, nothing happens and blinkVisible is left unchanged.
        if (radio.timeCurrent != null) {
            if (radio.blinkVisible) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
