/*
 * Scrolls the given ScrollView to the Radio48648 trackInfoScrollY offset, reading the value when
 * run rather than when constructed.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Radio48648 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable(Radio48648 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
