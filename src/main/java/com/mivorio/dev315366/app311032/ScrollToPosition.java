/*
 * Runnable that scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY, read at run
 * time.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable
{
	final Radio48634 radio;
	final ScrollView scrollView;

	ScrollToPosition(Radio48634 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
