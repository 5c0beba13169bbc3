/*
 * Reacts to the track-info progress dialog being cancelled. Only when a loader is pending does it
 * cancel the loader, clear the loader and its item, and remove dialog 3; otherwise it does
 * nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CacheTaskCancelListenerV2 implements DialogInterface.OnCancelListener {
	private final Radio48624 radio;

	CacheTaskCancelListenerV2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			
	   		// Drop the loader
	   		radio.trackInfoLoader = null;

			// Clear the pending item
	   		radio.trackInfoItem = null;

	   		// Close progress bar dialog
	   		radio.removeDialog(3);
		}
	}
}
