/*
 * Runnable that blinks Radio48638's elapsed time view. Each run shows the view (VISIBLE, 0) if
 * blinkVisible is set, or else hides it (INVISIBLE, 4, which keeps its layout space), and then
 * flips the flag.
 */
package com.mivorio.dev315366.app311032;

final class ToggleVisibilityTask implements Runnable {
    final Radio48638 radio;

    ToggleVisibilityTask(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view, the flag is left unchanged, so the blink phase resumes where it stopped.
        if (this.radio.elapsedTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.elapsedTimeView.setVisibility(0);
            }
            else {
                this.radio.elapsedTimeView.setVisibility(4);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
