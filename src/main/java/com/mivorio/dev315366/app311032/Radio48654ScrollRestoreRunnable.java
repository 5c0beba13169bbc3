package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Posted after layout, which puts the saved scroll offset back.
 */
final class Radio48654ScrollRestoreRunnable implements Runnable {

	final ScrollView view;
	final Radio48654 radio;

	Radio48654ScrollRestoreRunnable(Radio48654 radio48654, ScrollView scrollview) {
		radio = radio48654;
		view = scrollview;
	}

	@Override
	public final void run() {
		// Horizontal offset is always 0; scrollY is read when this runs, not when it is posted.
		view.scrollTo(0, radio.scrollY);
	}
}
