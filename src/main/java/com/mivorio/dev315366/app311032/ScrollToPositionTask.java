/*
 * Scrolls the given view to the saved trackInfoScrollY offset with x fixed at 0, so running it
 * restores the saved vertical position.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Radio48619 radio;
	final ScrollView scrollView;

	ScrollToPositionTask(Radio48619 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
