package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Radio48653NullItemRunnable implements Runnable {

	final Radio48653 radio;

	Radio48653NullItemRunnable(Radio48653 radio48653) {
		radio = radio48653;
	}

	@Override
	public final void run() {
		// Nothing else is reset, so showingTrackInfo and the stored track-info fields keep their
		// values.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
