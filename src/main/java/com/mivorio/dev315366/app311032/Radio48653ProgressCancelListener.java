package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Interrupts a running track-info task so that its callback cannot reopen the dialog. It does
 * nothing when none is stored.
 */
final class Radio48653ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Radio48653 radio;

	Radio48653ProgressCancelListener(Radio48653 radio48653) {
		radio = radio48653;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (radio.trackInfoTask != null) {
			// cancel(true) may interrupt the worker. Clearing the field afterwards makes a second
			// cancel do nothing.
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
