/*
 * On dialog cancel, cancels any running track-info task with interruption, clears the task and
 * pending item, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class AltTrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio48635 radio;

	AltTrackInfoCancelListener(Radio48635 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.clearTrackInfoTask();
			radio.clearPendingTrackItem();
			radio.removeDialog(3);
		}
	}
}
