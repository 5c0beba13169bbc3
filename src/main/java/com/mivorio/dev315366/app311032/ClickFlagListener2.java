/*
 * Clears showingTrackInfo when any button of its dialog is clicked, whatever the button id.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClickFlagListener2 implements DialogInterface.OnClickListener {
	final Radio48619 radio;

	ClickFlagListener2(Radio48619 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int id) {
		this.radio.showingTrackInfo = false;
	}
}
