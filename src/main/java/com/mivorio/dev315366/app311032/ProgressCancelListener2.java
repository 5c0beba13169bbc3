package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the running lookup and clears its state.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
	final Radio48649 radio;

	ProgressCancelListener2(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Does nothing when no lookup is running.
		if (this.radio.trackInfoLoader != null) {
			// The loader and pending item are cleared, so a later request starts from nothing.
			this.radio.trackInfoLoader.cancel(true);
			this.radio.trackInfoLoader = null;
			this.radio.pendingTrackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
