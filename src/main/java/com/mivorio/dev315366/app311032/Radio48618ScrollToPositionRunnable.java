package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Scrolls the track info view back to its saved offset once it is laid out.
 */
final class Radio48618ScrollToPositionRunnable implements Runnable {
    final Radio48618 radio;
    final ScrollView view;

    Radio48618ScrollToPositionRunnable(final Radio48618 activity, final ScrollView scrollView) {
        radio = activity;
        view = scrollView;
    }

    @Override public final void run() {
        // Only the vertical offset is restored. trackInfoScrollY is read when this runs, not when
        // it is posted.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
