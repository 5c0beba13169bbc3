/*
 * Flips the Radio48629 current time view between visible and invisible on each run, then inverts
 * blinkVisible. Run again and again, this makes the time blink.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class VisibilityToggleTaskB implements Runnable
{
	final Radio48629 radio;

	VisibilityToggleTaskB(Radio48629 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		if(radio.currentTimeView != null)
		{
			if(radio.blinkVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);

			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
