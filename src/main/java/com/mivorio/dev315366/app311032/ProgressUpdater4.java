package com.mivorio.dev315366.app311032;

/**
 * Each run toggles the time view between visible (0) and invisible (4).
 */
final class ProgressUpdater4 implements Runnable {

    final Radio48614 radio;

    ProgressUpdater4(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
