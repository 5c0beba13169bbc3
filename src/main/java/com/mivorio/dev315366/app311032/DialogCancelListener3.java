/*
 * When the dialog is cancelled, clears the showingTrackInfo flag of Radio48622 so the track info
 * is no longer marked as on screen.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

	final Radio48622 radio;

	DialogCancelListener3(Radio48622 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
	}

}
