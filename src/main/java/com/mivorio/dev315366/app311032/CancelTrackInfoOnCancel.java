/*
 * On dialog cancel, stops a pending track info task with interruption, drops it and the pending
 * item, and removes dialog 3; when no task is pending, nothing happens.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener {
	final Radio48648 radio;

	CancelTrackInfoOnCancel(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.pendingTrackItem = null;
			this.radio.removeDialog(3);
		}
	}
}
