/*
 * When its dialog is cancelled, interrupts any running track-info lookup, drops the pending item
 * and removes dialog id 3. With no task running it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Radio48619 radio;

	CancelTaskListener2(Radio48619 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if(this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
