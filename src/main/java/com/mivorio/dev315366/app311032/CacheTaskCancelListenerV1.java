package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * When the progress dialog is cancelled, this stops the running item task and clears the spinner,
 * the progress bar and dialog 3.
 */
final class CacheTaskCancelListenerV1 implements DialogInterface.OnCancelListener {
	private final Radio48623 radio;

	CacheTaskCancelListenerV1(Radio48623 r48623) {
		radio = r48623;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// If no task is running, nothing is done and dialog 3 stays as it is.
		if (radio.itemTask != null) {
			radio.itemTask.cancel(true);
			
			// Turn off the spinning icon
			radio.updateTrackInfoScroller();
	   		
	   		// Cancel the progress bar
	   		radio.clearTrackInfoTask();
	   		
	   		// Close progress bar dialog
	   		radio.removeDialog(3);
		}
	}
}
