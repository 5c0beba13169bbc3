/*
 * Meant to run repeatedly: it shows the view when blinkVisible is true and hides it otherwise,
 * then flips the flag so the next run does the opposite; a null currentTimeView leaves everything
 * unchanged.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Each run toggles currentTimeView between visible and invisible.
 */
final class BlinkVisibilityRunnableV3 implements Runnable {
	private final Radio48625 radio;

	BlinkVisibilityRunnableV3(Radio48625 r48625) {
		radio = r48625;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
