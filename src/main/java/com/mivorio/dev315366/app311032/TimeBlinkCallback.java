package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Each run shows or hides the time view, so the time blinks while the timer repeats it.
 */
final class TimeBlinkCallback implements Runnable {
    final Radio48618 radio;

    TimeBlinkCallback(final Radio48618 activity) {
        radio = activity;
    }

    /**
     * The visibility set now is the phase left by the previous run's flip.
     */
    @Override public final void run() {
        // With no time view nothing changes, and the phase is not flipped.
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            // blinkVisible is the blink phase, flipped after use.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
