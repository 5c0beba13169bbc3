package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Toggles the current time view each run to make it blink.
 */
final class Radio48654ProgressTimerListener implements Runnable {

	final Radio48654 radio;

	Radio48654ProgressTimerListener(final Radio48654 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no time view the flag is not flipped, so blinking resumes from the same phase once
		// the view exists.
		if (this.radio.timeCurrent != null) {
			if (this.radio.blinkVisible) {
				this.radio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// The flag flips after every run, so visible and invisible alternate on each call.
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
