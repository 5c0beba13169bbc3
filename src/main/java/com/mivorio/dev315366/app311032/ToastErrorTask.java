/*
 * Closes dialog id 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class ToastErrorTask implements Runnable {
	final Radio48619 radio;

	ToastErrorTask(Radio48619 radio) {
		this.radio = radio;
	}

	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
	}
}
