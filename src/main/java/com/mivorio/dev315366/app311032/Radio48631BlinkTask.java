/*
 * Each run shows or hides currentTimeView per Radio48631's blinkVisible flag, then flips it.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class Radio48631BlinkTask implements Runnable {

	final Radio48631 radio;

	Radio48631BlinkTask(Radio48631 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		
		if(radio.currentTimeView != null) {
			if(radio.blinkVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			
			// Runs thus alternate; a null view leaves the flag unchanged.
			radio.blinkVisible = !radio.blinkVisible;
		}
		
	}

};
