package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Blink step: each run swaps the time view between visible and invisible.
 */
final class Radio48650ProgressTimerListener implements Runnable {
    final Radio48650 radio;

    Radio48650ProgressTimerListener(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a time view the flag is not flipped, so the blink phase resumes where it was.
        if (radio.currentTimeView != null) {
            // Each run makes one step. Whoever schedules it must post it again for the next one.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after use, so the next run shows the other state.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
