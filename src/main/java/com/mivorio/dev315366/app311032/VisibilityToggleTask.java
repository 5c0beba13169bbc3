package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Shows or hides the current-time view from blinkVisible, then flips the flag, so repeated
 * runs make the view blink.
 */
final class VisibilityToggleTask implements Runnable {
	final Radio48619 radio;

	VisibilityToggleTask(Radio48619 radio) {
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
