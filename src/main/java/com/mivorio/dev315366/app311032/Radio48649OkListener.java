package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Clears the showing flag when a track info dialog button is pressed.
 */
final class Radio48649OkListener implements DialogInterface.OnClickListener {
	final Radio48649 radio;

	Radio48649OkListener(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The which argument is ignored, so any button clears the flag.
		this.radio.showingTrackInfo = false;
	}
}
