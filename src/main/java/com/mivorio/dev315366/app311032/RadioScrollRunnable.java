/*
 * Scrolls the given scroll view to the activity's saved vertical offset trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    RadioScrollRunnable(final Radio48611 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Radio48611 activity;
    final ScrollView scrollView;
}
