/*
 * Scrolls the given ScrollView to the vertical offset trackInfoScrollY stored on Radio48622,
 * always with a horizontal offset of 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {

	final Radio48622 radio;
	final ScrollView view;

	ScrollToPositionRunnable4(Radio48622 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}

}
