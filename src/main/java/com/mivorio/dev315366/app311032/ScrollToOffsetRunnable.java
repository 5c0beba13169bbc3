/*
 * Scrolls the view to Radio48650's saved trackInfoScrollY, reading it at run time, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio48650 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Radio48650 radio, ScrollView sv) {
        this.radio = radio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
