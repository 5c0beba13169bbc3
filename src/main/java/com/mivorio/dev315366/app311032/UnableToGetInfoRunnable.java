/*
 * Removes the loading dialog and shows a long toast saying track info could not be obtained,
 * without opening the info dialog.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
	
	final Radio48627 radio;

	UnableToGetInfoRunnable(Radio48627 radio) {
		this.radio = radio;
	}

	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
