package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info dialog once it is laid out.
 */
final class ScrollToBottomRunnable implements Runnable {

	final Radio48653 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable(Radio48653 radio48653, ScrollView scrollview) {
		radio = radio48653;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		// Horizontal offset is always 0; trackInfoScrollY is read when this runs, not when it is
		// posted.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
