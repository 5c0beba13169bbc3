/*
 * Each run shows timeView if blinkVisible is set and hides it otherwise, then inverts the flag. It
 * does nothing while timeView is null.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class VisibilityToggler implements Runnable
{
	final Radio48635 radio;

	VisibilityToggler(Radio48635 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.timeView != null) {
			if (radio.blinkVisible) {
				radio.timeView.setVisibility(View.VISIBLE);
			} else {
				radio.timeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
