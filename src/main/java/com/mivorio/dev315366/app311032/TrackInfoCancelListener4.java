/*
 * When the dialog is cancelled while an info load task exists, cancels that task with interruption
 * allowed, clears the loading state and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoCancelListener4 implements DialogInterface.OnCancelListener
{
	final Radio48628 radio;

	TrackInfoCancelListener4(Radio48628 context)
	{
		radio = context;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if(radio.infoLoadTask != null)
		{
			radio.infoLoadTask.cancel(true);

			Radio48628.clearInfoLoadTask(radio);
			Radio48628.clearGettingTrackInfo(radio);

			radio.removeDialog(3);
		}
	}
}
