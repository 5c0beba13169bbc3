/*
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio48627 radio;

	ResetFlagOnCancelListener(Radio48627 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		 radio.showingTrackInfo = false;
	}

}
