/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message; no other state
 * changes.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class Radio48632UnableToGetInfoTask implements Runnable {

	final Radio48632 radio;

	Radio48632UnableToGetInfoTask(Radio48632 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}

};
