/*
 * Scrolls the given ScrollView to the Radio48643's trackInfoScrollY with x at 0. The offset is
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class Radio48643ScrollRunnable implements Runnable {
    final Radio48643 radio;
    final ScrollView scrollView;

    Radio48643ScrollRunnable(Radio48643 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

}
