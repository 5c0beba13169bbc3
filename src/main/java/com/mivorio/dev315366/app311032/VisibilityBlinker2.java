/*
 * Each run sets currentTimeView visible or invisible from blinkVisible, then inverts the flag so
 * the next run does the opposite. It skips everything when the view is null and never reposts
 * itself.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class VisibilityBlinker2 implements Runnable  {
	
	final Radio48608 radio;
	
	VisibilityBlinker2( final Radio48608 radio ) {
		this.radio = radio;
	}
	
  @Override
  public final void run() {
    if( this.radio.currentTimeView != null ) {
    	if( this.radio.blinkVisible ) {
    		this.radio.currentTimeView.setVisibility( View.VISIBLE );
    	}
    	else {
    		this.radio.currentTimeView.setVisibility( View.INVISIBLE );
    	}
    	this.radio.blinkVisible = ! this.radio.blinkVisible;
    }
  }

}
