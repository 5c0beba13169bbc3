/*
 * Clears showingTrackInfo on Radio48648 when the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
	final Radio48648 radio;

	ResetFlagOnCancel(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.radio.showingTrackInfo = false;
	}
}
