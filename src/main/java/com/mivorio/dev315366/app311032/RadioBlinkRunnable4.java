package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Blinks the elapsed time view; blinkVisible holds the visibility to apply next.
 */
final class RadioBlinkRunnable4
	implements Runnable
{
	final Radio48637 radio;
	
	RadioBlinkRunnable4(Radio48637 arg1)
	{
		radio = arg1;
	}
	
	// Toggles the visibility of the current time view
	@Override
	public void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.blinkVisible)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the layout from shifting.
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = (radio.blinkVisible) ? false : true;
		}
	}
}
