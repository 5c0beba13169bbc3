package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * The info dialog's button clears the showing flag.
 */
final class Radio48653TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Radio48653 radio;

	Radio48653TrackInfoOkListener(Radio48653 radio48653) {
		radio = radio48653;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// This mirrors the cancel listener, and the button id is not checked.
		radio.showingTrackInfo = false;
	}
}
