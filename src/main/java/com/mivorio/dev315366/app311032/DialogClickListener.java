/*
 * Clears the Radio48640 showingTrackInfo flag when any dialog button is pressed, whatever the
 * value of which.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Radio48640 radio;

	DialogClickListener(Radio48640 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
