/*
 * Posted runnable that scrolls the given ScrollView back to Radio48637's saved trackInfoScrollY,
 * with x always 0; TrackInfoCallback9 resets that value to 0 for new info.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Radio48637 radio;
    final ScrollView scrollView;

    ScrollToPositionTask2(final Radio48637 radio, final ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
