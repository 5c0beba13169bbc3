/*
 * On each run it shows the time view on the Radio48611 screen when blinkVisible is true and hides
 * it otherwise, then inverts the flag so the next run does the opposite; with no view nothing
 * changes.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class RadioVariantBlinkRunnable implements Runnable {

    final Radio48611 radio;


    RadioVariantBlinkRunnable(Radio48611 radio) {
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
