package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when there is no item to get track info for.
 */
final class Radio48646NullItemRunnable implements Runnable {

	final Radio48646 radio;

	Radio48646NullItemRunnable(Radio48646 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// The showing flag, the stored task and the item are left unchanged here.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
