/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY, using the value held when run
 * rather than when posted.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollToBottomRunnableAlt
    implements Runnable
{

    RadioScrollToBottomRunnableAlt(Radio48609 radio48609, ScrollView scrollview)
    {
        radio = radio48609;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio48609 radio;
    final ScrollView view;
}
