/*
 * Each run shows or hides timeCurrentView according to blinkVisible and then flips the flag, so
 * successive runs alternate. It does not reschedule itself and does nothing if the view is null.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class VisibilityBlinker implements Runnable  {
	
	final Radio48607 radio;
	
	VisibilityBlinker( final Radio48607 radio ) {
		this.radio = radio;
	}
	
  @Override
  public final void run() {
    if( this.radio.timeCurrentView != null ) {
    	if( this.radio.blinkVisible ) {
    		this.radio.timeCurrentView.setVisibility( View.VISIBLE );
    	}
    	else {
    		this.radio.timeCurrentView.setVisibility( View.INVISIBLE );
    	}
    	this.radio.blinkVisible = ! this.radio.blinkVisible;
    }
  }

}
