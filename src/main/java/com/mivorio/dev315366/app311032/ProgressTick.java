package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Each run shows or hides the elapsed time, so repeated runs make it blink; blinkVisible holds the
 * phase.
 */
final class ProgressTick implements Runnable {

	final Radio48646 radio;

	ProgressTick(Radio48646 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			// The flag flips after the update, so the next run applies the opposite state. With no
			// view the flag stays unchanged.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
