/*
 * Runnable that scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY, read when it
 * runs rather than when it is built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class AltScrollToPosition implements Runnable
{
	final Radio48635 radio;
	final ScrollView scrollView;

	AltScrollToPosition(Radio48635 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
