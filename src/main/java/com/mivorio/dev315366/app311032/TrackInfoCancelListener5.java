package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog aborts the running lookup and tidies up.
 */
final class TrackInfoCancelListener5 implements DialogInterface.OnCancelListener
{
	final Radio48634 radio;

	TrackInfoCancelListener5(Radio48634 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// Nothing is done when no lookup task exists.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			Radio48634.resetTrackInfoState(radio);
			Radio48634.hideTrackInfoProgress(radio);
			radio.removeDialog(3);
		}
	}
}
