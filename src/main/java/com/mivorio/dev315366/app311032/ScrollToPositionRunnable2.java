/*
 * Scrolls the given ScrollView down to the trackInfoScrollY offset stored on the Radio48605
 * screen, always at horizontal position 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
    ScrollToPositionRunnable2(final Radio48605 radio, final ScrollView view)
    {
        this.radio = radio;
        this.view = view;
    }

    public final void run()
    {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }

    final Radio48605 radio;
    final ScrollView view;

}
