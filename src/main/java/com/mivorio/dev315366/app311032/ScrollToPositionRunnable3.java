/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY. The value is read when run, not when
 * constructed.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable  {
	
	final Radio48607 radio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable3( final Radio48607 radio, final ScrollView scrollView ) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
  public final void run() {
		this.scrollView.scrollTo( 0, radio.trackInfoScrollY );
  }

}
