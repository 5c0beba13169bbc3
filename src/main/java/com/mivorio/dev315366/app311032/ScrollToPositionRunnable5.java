/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY, with a horizontal offset
 * of 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
	
	final Radio48627 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable5(Radio48627 radio, ScrollView view) {
		this.radio = radio;
		scrollView = view;
	}

	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
