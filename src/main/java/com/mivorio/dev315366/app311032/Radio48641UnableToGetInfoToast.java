/*
 * Closes dialog 3 on a Radio48641 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class Radio48641UnableToGetInfoToast implements Runnable {
	final Radio48641 radio;

	Radio48641UnableToGetInfoToast(Radio48641 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
