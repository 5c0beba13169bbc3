/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, read at run time, which
 * RadioMetadataCallback and RadioErrorTrackInfoTask reset to 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollToBottomRunnable
    implements Runnable
{

    RadioScrollToBottomRunnable(Radio48608 radio48608, ScrollView scrollview)
    {
        radio = radio48608;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio48608 radio;
    final ScrollView view;
}
