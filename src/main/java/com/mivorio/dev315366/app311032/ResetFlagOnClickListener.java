/*
 * Clears showingTrackInfo when any button of the track-info dialog is clicked, whatever its index.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements android.content.DialogInterface.OnClickListener {
	
	final Radio48627 radio;

	ResetFlagOnClickListener(Radio48627 radio) {
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int i) {
		 radio.showingTrackInfo = false;
	}

}
