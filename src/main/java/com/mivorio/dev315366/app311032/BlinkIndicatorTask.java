/*
 * Each run toggles the visibility of Radio48627's current-time view and then flips blinkVisible,
 * so repeated runs make the time blink. Nothing happens while the view is null.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {
	
	final Radio48627 radio;
	
	BlinkIndicatorTask(Radio48627 radio){
		super();
		
		this.radio = radio;
	}

	@Override 
	public void run() {
		if(this.radio.currentTimeView != null){
			//should we update to visible?
			if(this.radio.blinkVisible) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			//we invert each time
			this.radio.blinkVisible = !this.radio.blinkVisible; 
		}   	
	}
	

}
