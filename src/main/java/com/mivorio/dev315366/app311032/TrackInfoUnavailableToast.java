/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast (duration 1 is
 * Toast.LENGTH_LONG), with the Radio48648 as context.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class TrackInfoUnavailableToast implements Runnable {
	final Radio48648 radio;

	TrackInfoUnavailableToast(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
	}
}
