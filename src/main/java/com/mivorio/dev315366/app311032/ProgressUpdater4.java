package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Each run toggles the time view between visible and invisible.
 */
final class ProgressUpdater4 implements Runnable {

    final Radio48614 radio;

    ProgressUpdater4(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void run() {
        // The blinkVisible flag is shared with the owning screen. With no time view nothing
        // changes, the flag included.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
