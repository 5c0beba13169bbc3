package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a toast saying the track info cannot be loaded.
 */
final class ToastErrorRunnable2 implements Runnable {
	private final Radio48624 radio;

	ToastErrorRunnable2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void run() {
		// Close progress bar dialog 
		radio.removeDialog(3);
			    				
		// Show a toast that tells user it's not possible
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
