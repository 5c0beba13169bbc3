/*
 * Each run shows or hides Radio48632's timeText per its blinkVisible flag, then flips it.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class Radio48632BlinkTask implements Runnable {

	final Radio48632 radio;

	Radio48632BlinkTask(Radio48632 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		
		if(radio.timeText != null) {
			if(radio.blinkVisible)
				radio.timeText.setVisibility(View.VISIBLE);
			else
				radio.timeText.setVisibility(View.INVISIBLE);
			
			// Runs thus alternate; a null view leaves the flag unchanged.
			radio.blinkVisible = !radio.blinkVisible;
		}
		
	}

};
