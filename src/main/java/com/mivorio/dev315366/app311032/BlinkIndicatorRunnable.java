/*
 * Toggles the current-time view between visible (0) and invisible (4) on each run and then flips
 * blinkVisible. Nothing happens while the view is null.
 */
package com.mivorio.dev315366.app311032;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio48621 radio;

    BlinkIndicatorRunnable(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // z ends up as the negation of blinkVisible, so the next run applies the opposite
        // visibility.
        boolean z = false;
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            if (!radio.blinkVisible) {
                z = true;
            }
            radio.blinkVisible = z;
        }
    }
}
