/*
 * Removes dialog 3 and shows a toast, with duration 1 (LENGTH_LONG), saying the track info could
 * not be fetched.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class ToastErrorRunnable3
	implements Runnable
{
	final Radio48636 radio;
	
	ToastErrorRunnable3(Radio48636 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}
}
