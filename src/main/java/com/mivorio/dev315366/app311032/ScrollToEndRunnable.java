/*
 * Scrolls the given view to the vertical offset saved in Radio48651's trackInfoScrollY, with the
 * horizontal position at 0. The offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Radio48651 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable(Radio48651 radio, ScrollView sv) {
        this.radio = radio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
