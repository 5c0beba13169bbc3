package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Toggles the current time view each run to make it blink.
 */
final class Radio48613TickerCallback implements Runnable {
    final Radio48613 radio;

    Radio48613TickerCallback(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no time view the flag is not flipped, so the blink resumes in the same phase.
        if (radio.currentTimeView != null) {
            // A true flag shows the view on this run.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after every run, so visible and invisible alternate on each call.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
