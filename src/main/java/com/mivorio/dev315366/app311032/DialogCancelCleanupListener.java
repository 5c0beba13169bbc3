/*
 * When the dialog is cancelled during a track info request, this cancels the task, clears the
 * pending item and removes dialog 3.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelCleanupListener
	implements DialogInterface.OnCancelListener
{
	final Radio48636 radio;
	
	DialogCancelCleanupListener(Radio48636 arg1) {
		this.radio = arg1;
		}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
