/*
 * When the dialog is cancelled, aborts any running info load and drops its pending item and dialog
 * 3.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48631CancelTaskListener implements DialogInterface.OnCancelListener {

	final Radio48631 radio;
	
	Radio48631CancelTaskListener(Radio48631 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		
		// With no load running, cancelling does nothing.
		if(radio.infoLoadTask != null) {
			radio.infoLoadTask.cancel(true);
			radio.infoLoadTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
		
	}

}
