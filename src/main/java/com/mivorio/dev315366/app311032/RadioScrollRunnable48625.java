/*
 * Runnable that scrolls the given track info ScrollView to the activity's trackInfoScrollY with
 * the horizontal offset fixed at 0; a value of 0, as set for a new dialog, shows the top.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollRunnable48625 implements Runnable {
    final Radio48625 radio;
    final ScrollView scrollView;

    RadioScrollRunnable48625(Radio48625 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
