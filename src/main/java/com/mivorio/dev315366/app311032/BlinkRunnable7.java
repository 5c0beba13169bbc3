package com.mivorio.dev315366.app311032;

/**
 * Blinks the elapsed time view; blinkVisible holds the visibility to apply next.
 */
final class BlinkRunnable7
	implements Runnable
{
	final Radio48636 radio;
	
	BlinkRunnable7(Radio48636 arg1) {
		radio = arg1;
		}
	
	// Toggles the visibility of the current time view
	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space
				// while hidden.
				radio.timeCurrentView.setVisibility(0);
				}
			else {
				radio.timeCurrentView.setVisibility(4);
				}
			boolean localToggle = radio.blinkVisible;
			radio.blinkVisible = (!localToggle) ? true : false;
		}
	}
}
