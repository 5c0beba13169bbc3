/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with x fixed at 0. The
 * offset is read at run time, so the latest saved value is used.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV3 implements Runnable {
    final Radio48633 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableV3(Radio48633 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
