/*
 * Flips the Radio48628 current time view between visible and invisible on each run, then inverts
 * blinkVisible. Run again and again, this makes the time blink.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class VisibilityToggleTask2 implements Runnable
{
	final Radio48628 radio;

	VisibilityToggleTask2(Radio48628 context)
	{
		radio = context;
	}

	@Override
	public void run()
	{
		if(radio.timeCurrent != null)
		{
			if(radio.blinkVisible)
				radio.timeCurrent.setVisibility(View.VISIBLE);
			else
				radio.timeCurrent.setVisibility(View.INVISIBLE);

			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
