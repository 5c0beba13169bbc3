/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, marking track
 * info as no longer shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Radio48619 radio;

	CancelFlagListener(Radio48619 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
