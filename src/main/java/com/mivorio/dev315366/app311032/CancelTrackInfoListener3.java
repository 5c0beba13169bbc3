/*
 * When the loading dialog is cancelled, this cancels any pending track-info task, clears the task
 * and item, and removes dialog 3. With no task pending, it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTrackInfoListener3 implements DialogInterface.OnCancelListener {
	
	final Radio48627 radio;
	
	/**
	 * @param radio a reference to the main Radio48627 activity
	 */
	CancelTrackInfoListener3(Radio48627 radio) {
		super();
		
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		if(this.radio.trackInfoTask != null) {    	
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
	
}
