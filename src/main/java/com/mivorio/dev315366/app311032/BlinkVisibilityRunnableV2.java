package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Each run toggles currentTimeView between visible and invisible, which makes it blink.
 */
final class BlinkVisibilityRunnableV2 implements Runnable {
	private final Radio48624 radio;

	BlinkVisibilityRunnableV2(Radio48624 r48624) {
		radio = r48624;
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
