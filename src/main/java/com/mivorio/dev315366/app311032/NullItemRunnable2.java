package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user the track info could not be read.
 */
final class NullItemRunnable2 implements Runnable {
	final Radio48649 radio;

	NullItemRunnable2(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// The progress dialog is removed rather than dismissed, so it is built afresh the next
		// time it is shown.
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
