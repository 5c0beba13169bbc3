package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Posted to run after layout, which puts the scroll view back at the saved trackInfoScrollY
 * offset.
 */
final class ScrollToBottom implements Runnable {
    final Radio48613 radio;
    final ScrollView view;

    ScrollToBottom(Radio48613 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Horizontal offset is always 0; trackInfoScrollY is read when this runs, not when it is
        // posted.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
