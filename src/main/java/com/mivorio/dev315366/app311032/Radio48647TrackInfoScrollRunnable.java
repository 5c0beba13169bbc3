package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Runnable that restores the vertical scroll offset saved in trackInfoScrollY. It is posted so it
 * runs after layout.
 */
final class Radio48647TrackInfoScrollRunnable implements Runnable {
    final Radio48647 radio;
    final ScrollView scrollView;

    Radio48647TrackInfoScrollRunnable(Radio48647 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * trackInfoScrollY is read when the post runs, not when the runnable is built, so a later
     * change to it still applies.
     */
    @Override
    public final void run() {
        // The horizontal offset is always 0, because only vertical scrolling is kept.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
