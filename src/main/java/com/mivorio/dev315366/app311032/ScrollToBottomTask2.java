/*
 * Restores a scroll view to the vertical offset saved in the activity's trackInfoScrollY, with the
 * horizontal offset kept at zero.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToBottomTask2 implements Runnable
{
	final Radio48628 radio;
	final ScrollView view;

	ScrollToBottomTask2(Radio48628 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	public void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
