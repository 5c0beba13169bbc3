package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the showing flag.
 */
final class Radio48653TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio48653 radio;

	Radio48653TrackInfoCancelListener(Radio48653 radio48653) {
		radio = radio48653;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		// Cancel and the OK button both reset this flag, so either way of closing ends the state.
		radio.showingTrackInfo = false;
	}
}
