/*
 * When the dialog is cancelled while a track-info task is pending, cancels that task, clears the
 * task and item references, and removes dialog 3. With no task pending it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {

	final Radio48622 radio;

	TrackInfoCancelListener3(Radio48622 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}

}
