/*
 * Clears the Radio48640 showingTrackInfo flag when the dialog is cancelled, for example by the
 * back button.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio48640 radio;

	DialogCancelListener(Radio48640 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
