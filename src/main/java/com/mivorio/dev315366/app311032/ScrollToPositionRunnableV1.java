/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY, reading the offset when run
 * rather than when built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV1 implements Runnable {
	private final ScrollView scrollView;
	private final Radio48623 radio;

	ScrollToPositionRunnableV1(Radio48623 r48623, ScrollView scroll) {
		radio = r48623;
		scrollView = scroll;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
