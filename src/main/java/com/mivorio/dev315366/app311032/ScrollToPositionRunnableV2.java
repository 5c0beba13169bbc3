/*
 * For Radio48624, moves the ScrollView to radio.trackInfoScrollY at x 0, using the value current
 * at run time.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2 implements Runnable {
	private final ScrollView scrollView;
	private final Radio48624 radio;

	ScrollToPositionRunnableV2(Radio48624 r48624, ScrollView scroll) {
		radio = r48624;
		scrollView = scroll;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
