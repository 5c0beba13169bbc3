/*
 * Scrolls the given ScrollView to the Radio48644's trackInfoScrollY with x at 0. The offset is
 * read at run time, not at construction.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class Radio48644ScrollRunnable implements Runnable {
    final Radio48644 radio;
    final ScrollView scrollView;

    Radio48644ScrollRunnable(Radio48644 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

}
