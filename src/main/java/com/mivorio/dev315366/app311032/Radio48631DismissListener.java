/*
 * Clears Radio48631's showingTrackInfo when the dialog is cancelled, so the track info no longer
 * counts as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48631DismissListener implements DialogInterface.OnCancelListener {

	final Radio48631 radio;
	
	Radio48631DismissListener(Radio48631 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
		
}
