/*
 * Resets showingTrackInfo when a button of its dialog is clicked; the button id is ignored, so
 * every button has this effect.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogClickListenerV2 implements DialogInterface.OnClickListener {
	private final Radio48624 radio;

	DialogClickListenerV2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Reset the dialog box condition
		radio.showingTrackInfo = false;
	}
}
