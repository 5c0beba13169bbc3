/*
 * Scrolls the track-info ScrollView to the saved vertical offset radio.trackInfoScrollY, with x
 * kept at 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio48642 radio;
    final ScrollView view;

    ScrollToRunnable(Radio48642 radio48642, ScrollView scrollview)
    {
        radio = radio48642;
        view = scrollview;
    }
}
