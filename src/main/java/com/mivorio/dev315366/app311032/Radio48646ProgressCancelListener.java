package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Does nothing when no task is stored. Otherwise it interrupts the task so that its callback does
 * not reopen the dialog after the user backed out.
 */
final class Radio48646ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Radio48646 radio;

	Radio48646ProgressCancelListener(Radio48646 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			// The task and the item are cleared together, so no item stays stored without its
			// task.
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
