/*
 * Resets showingTrackInfo when its dialog is cancelled, undoing the flag set before showDialog(2)
 * in the track-info callbacks.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListenerV2 implements DialogInterface.OnCancelListener {
	private final Radio48624 radio;

	DialogCancelListenerV2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Reset the dialog box condition
		radio.showingTrackInfo = false;
	}
}
