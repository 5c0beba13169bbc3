/*
 * Each run shows or hides the Radio48648 current-time view according to blinkVisible, then flips
 * the flag so repeated runs alternate; with no view nothing changes.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	final Radio48648 radio;

	BlinkRunnable3(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.blinkVisible) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
