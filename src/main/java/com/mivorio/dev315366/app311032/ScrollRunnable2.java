/*
 * Scrolls the given view to x 0 and to the screen's trackInfoScrollY, which is read when the
 * runnable runs, so a value saved after posting still applies.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    final Radio48610 radio;
    final ScrollView scrollView;

    ScrollRunnable2(Radio48610 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
