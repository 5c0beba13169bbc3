/*
 * Scrolls the given scroll view to the radio's stored trackInfoScrollY, with the horizontal offset
 * fixed at 0. A stored value of 0 returns the view to its top.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable2 implements Runnable {
    final Radio48620 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable2(Radio48620 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
