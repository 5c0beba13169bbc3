package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Sets the time view's visibility from blinkVisible, then inverts the flag, so successive runs
 * make the view blink.
 */
final class VisibilityToggleTaskAlt implements Runnable {
	final Radio48620 radio;

	VisibilityToggleTaskAlt(Radio48620 radio) {
		this.radio = radio;
	}

	public final void run() {
		boolean toggled;
		if(this.radio.timeCurrentView != null) {
			if(this.radio.blinkVisible) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			if(this.radio.blinkVisible) {
				toggled = false;
			}
			else {
				toggled = true;
			}

			this.radio.blinkVisible = toggled;
		}
	}
}
