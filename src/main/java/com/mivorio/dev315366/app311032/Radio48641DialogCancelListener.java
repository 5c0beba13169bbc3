/*
 * Clears the Radio48641 showingTrackInfo flag when the dialog is cancelled, for example by the
 * back button.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48641DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio48641 radio;

	Radio48641DialogCancelListener(Radio48641 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
