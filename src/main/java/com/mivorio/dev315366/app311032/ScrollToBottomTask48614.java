/*
 * Scrolls the view to x 0 and the radio's trackInfoScrollY. That value is read when the runnable
 * runs, not when it is built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToBottomTask48614 implements Runnable {

    final ScrollView view;
    final Radio48614 radio;

    ScrollToBottomTask48614(Radio48614 radio48614, ScrollView scrollview) {
        radio = radio48614;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
