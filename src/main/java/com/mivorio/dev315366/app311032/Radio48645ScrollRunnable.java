package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the info view; horizontal position stays 0.
 */
final class Radio48645ScrollRunnable implements Runnable {
    final Radio48645 radio;
    final ScrollView scrollView;

    Radio48645ScrollRunnable(Radio48645 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        // trackInfoScrollY is read when run executes, so the latest saved offset is the one
        // applied.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

}
