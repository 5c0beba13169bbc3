/*
 * On dialog cancel, cancels any running track-info task with interruption, nulls the task and
 * item, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoCancelListener5 implements DialogInterface.OnCancelListener
{
	final Radio48634 radio;

	TrackInfoCancelListener5(Radio48634 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
