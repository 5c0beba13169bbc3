/*
 * Removes dialog 3 and shows a long toast telling the user that track info could not be obtained.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable
{
	final Radio48628 radio;

	UnableToGetInfoTask(Radio48628 context)
	{
		radio = context;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
