package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * The info dialog's button clears the showing flag.
 */
final class Radio48654TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Radio48654 radio;

	Radio48654TrackInfoOkListener(Radio48654 radio48654) {
		radio = radio48654;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Same effect as cancelling, so either way of closing clears the flag.
		radio.showingTrackInfo = false;
	}
}
