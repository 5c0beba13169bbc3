/*
 * Scrolls the track info view vertically to radio.trackInfoScrollY, read when run executes rather
 * than when the runnable was built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
	implements Runnable
{
	final Radio48636 radio;
	final ScrollView trackInfoView;
	
	ScrollToPositionRunnable7(Radio48636 arg1, ScrollView arg2) {
		this.radio = arg1;
		this.trackInfoView = arg2;
		}
	
	@Override
	public void run() {
		trackInfoView.scrollTo(0, this.radio.trackInfoScrollY);
		}
}
