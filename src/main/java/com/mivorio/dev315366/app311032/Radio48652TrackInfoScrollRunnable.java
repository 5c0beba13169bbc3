package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the track info dialog.
 */
final class Radio48652TrackInfoScrollRunnable implements Runnable {
    final Radio48652 radio;
    final ScrollView scrollView;

    Radio48652TrackInfoScrollRunnable(Radio48652 radio, ScrollView sv) {
        this.radio = radio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored, and the horizontal offset is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
