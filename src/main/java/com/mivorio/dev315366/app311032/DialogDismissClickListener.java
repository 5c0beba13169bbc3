/*
 * For Radio48623, resets showingTrackInfo when any button of its dialog is clicked, whatever the
 * button id passed in.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	private final Radio48623 radio;

	DialogDismissClickListener(Radio48623 r48623) {
		radio = r48623;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Reset the dialog box condition
		radio.showingTrackInfo = false;
	}
}
