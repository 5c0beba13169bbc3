package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Restores the track info scroll offset; posted so it runs after the layout is done.
 */
final class ScrollRunnable implements Runnable {
	final Radio48649 radio;
	final ScrollView scrollView;

	ScrollRunnable(Radio48649 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Horizontal offset is always 0; trackInfoScrollY is read when this runs, not when it is
		// posted.
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
