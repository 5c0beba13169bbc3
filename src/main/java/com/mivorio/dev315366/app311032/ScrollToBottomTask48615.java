/*
 * Scrolls the given view to x 0 and trackInfoScrollY, taking the value at run time, so later
 * changes to the field count.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToBottomTask48615 implements Runnable {

    final ScrollView view;
    final Radio48615 radio;

    ScrollToBottomTask48615(Radio48615 radio48615, ScrollView scrollview) {
        radio = radio48615;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
