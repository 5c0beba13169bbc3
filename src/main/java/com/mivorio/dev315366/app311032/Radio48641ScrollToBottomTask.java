/*
 * Scrolls the given ScrollView to x 0 and to the y offset held in Radio48641.trackInfoScrollY at
 * the moment run() executes.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class Radio48641ScrollToBottomTask implements Runnable {
	final Radio48641 radio;
	final ScrollView scrollView;

	Radio48641ScrollToBottomTask(Radio48641 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
