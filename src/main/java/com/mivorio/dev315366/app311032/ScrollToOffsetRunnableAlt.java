/*
 * Restores the vertical scroll position saved in the radio's trackInfoScrollY on the given scroll
 * view, with x fixed at 0. A value of 0 scrolls it to the top.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableAlt implements Runnable {
    final Radio48621 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnableAlt(Radio48621 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
