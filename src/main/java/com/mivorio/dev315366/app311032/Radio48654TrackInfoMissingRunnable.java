package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Radio48654TrackInfoMissingRunnable implements Runnable {

	final Radio48654 radio;

	Radio48654TrackInfoMissingRunnable(Radio48654 radio48654) {
		radio = radio48654;
	}

	@Override
	public final void run() {
		// The loading dialog goes first, so the toast is not shown over it.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
