package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Moves the given scroll view to the Radio48612 screen's saved vertical offset trackInfoScrollY,
 * keeping x at 0.
 */
final class RadioServiceScrollRunnable implements Runnable {
    RadioServiceScrollRunnable(final Radio48612 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Radio48612 activity;
    final ScrollView scrollView;
}
