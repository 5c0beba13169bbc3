/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; no track-info fields
 * or flags change.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class AltUnableTrackInfoToast implements Runnable
{
	final Radio48635 radio;

	AltUnableTrackInfoToast(Radio48635 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
