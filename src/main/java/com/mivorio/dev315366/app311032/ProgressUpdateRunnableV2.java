package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and the time text. It posts itself again every 1000 ms while playback runs.
 */
final class ProgressUpdateRunnableV2 implements Runnable {
	private final Radio48624 radio;

	ProgressUpdateRunnableV2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentPos = radio.audioService.getPosition();
				// A position of -1 shows "0:00". The seek bar still gets -1.
				if (currentPos != -1) {
					radio.seekBar.setProgress(currentPos);
	            	radio.setTimeText(TimeFormatter.format(currentPos));
				} else {
					radio.seekBar.setProgress(currentPos);
	            	radio.setTimeText("0:00");
				}
				
				// Keep the loop running as long as playback is still running
				if (radio.audioService.isPlaying()) {
					// Once playback stops, the loop ends. It must be posted again to restart.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				int currentPos = radio.audioService.getPosition();
				if (currentPos != -1) {
	            	radio.setTimeText(TimeFormatter.format(currentPos));
				} else {
	            	radio.setTimeText("0:00");
				}
				
				// Keep the loop running as long as playback is still running
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
