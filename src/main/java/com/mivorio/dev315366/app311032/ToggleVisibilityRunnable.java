/*
 * Each run shows or hides Radio48651's time text according to blinkVisible, then flips the flag,
 * so successive runs alternate. With no time view nothing changes, not even the flag.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Radio48651 radio;

    ToggleVisibilityRunnable(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
