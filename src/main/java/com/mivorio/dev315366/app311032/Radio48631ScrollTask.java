/*
 * Scrolls the given ScrollView vertically to Radio48631's saved trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class Radio48631ScrollTask implements Runnable {

	final Radio48631 radio;
	final ScrollView scrollView;

	Radio48631ScrollTask(Radio48631 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

};
