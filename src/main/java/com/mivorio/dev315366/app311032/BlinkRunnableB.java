/*
 * Each run sets the Radio48649 timeCurrentView visible when blinkVisible is true and invisible
 * otherwise, then inverts the flag so successive runs blink it; a null view leaves everything
 * untouched.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnableB implements Runnable {
	final Radio48649 radio;

	BlinkRunnableB(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			if (this.radio.blinkVisible) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
