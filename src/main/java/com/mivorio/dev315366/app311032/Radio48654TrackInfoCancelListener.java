package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the showing flag.
 */
final class Radio48654TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio48654 radio;

	Radio48654TrackInfoCancelListener(Radio48654 radio48654) {
		radio = radio48654;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		// Only the flag is cleared; the info fields keep their values.
		radio.showingTrackInfo = false;
	}
}
