/*
 * Scrolls the given ScrollView to x 0 and to the y offset in Radio48640.trackInfoScrollY, read at
 * the moment run() executes.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
	final Radio48640 radio;
	final ScrollView scrollView;

	ScrollToBottomTask(Radio48640 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
