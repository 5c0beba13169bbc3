package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the track info dialog is dismissed with back.
 */
final class Radio48649CancelListener implements DialogInterface.OnCancelListener {
	final Radio48649 radio;

	Radio48649CancelListener(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// This has the same effect as the button listener; both dismissal paths must reset the
		// flag.
		this.radio.showingTrackInfo = false;
	}
}
