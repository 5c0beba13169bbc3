/*
 * Clears Radio48632's showingTrackInfo when the dialog is cancelled, so track info no longer
 * counts as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48632DismissListener implements DialogInterface.OnCancelListener {

	final Radio48632 radio;
	
	Radio48632DismissListener(Radio48632 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
		
}
