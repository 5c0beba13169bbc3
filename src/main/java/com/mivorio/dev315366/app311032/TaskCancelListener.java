/*
 * When the dialog is cancelled while Radio48640 has a track-info task, cancels it, calls the
 * prepare helper and then the reset helper, and removes dialog 3.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio48640 radio;

	TaskCancelListener(Radio48640 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio48640.prepareTrackInfo(radio);
			Radio48640.resetTrackInfo(radio);
			radio.removeDialog(3);
		}
	}
}
