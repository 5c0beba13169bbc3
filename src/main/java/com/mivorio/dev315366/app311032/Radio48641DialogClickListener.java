/*
 * Clears the Radio48641 showingTrackInfo flag when any dialog button is pressed, whatever the
 * value of which.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48641DialogClickListener implements DialogInterface.OnClickListener {
	final Radio48641 radio;

	Radio48641DialogClickListener(Radio48641 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
