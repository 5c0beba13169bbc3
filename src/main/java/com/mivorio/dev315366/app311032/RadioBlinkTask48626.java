/*
 * Runnable that makes the time view blink: each run applies the activity's blinkVisible flag to
 * timeView (0 is View.VISIBLE, 4 is View.INVISIBLE, which keeps layout space) and then inverts the
 * flag, so successive runs alternate.
 */
package com.mivorio.dev315366.app311032;

final class RadioBlinkTask48626 implements Runnable {
    final Radio48626 radio;

    RadioBlinkTask48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override public final void run() {
        // With no time view the flag is not flipped, so the phase is kept for a later run.
        if (this.radio.timeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeView.setVisibility(0);
            } else {
                this.radio.timeView.setVisibility(4);
            }
            Radio48626 radio = this.radio;
            boolean z = !this.radio.blinkVisible;
            radio.blinkVisible = z;
        }
    }
}
