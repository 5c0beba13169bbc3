package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Toggles the time label each run, making it blink; blinkVisible holds the phase.
 */
final class BlinkTask implements Runnable {
	final Radio48641 radio;

	BlinkTask(Radio48641 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			// When blinkVisible is true the label is shown, then the flag flips for the next run.
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
