package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and the elapsed time every second while audio plays.
 */
final class PositionRunnable implements Runnable {
	final Radio48649 radio;

	PositionRunnable(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no bound service nothing is updated and no repost is made, so the loop ends here.
		if (this.radio.audioService != null) {
			// The seek bar gets the raw position, -1 included; only the text substitutes 0:00.
			int position = this.radio.audioService.getPosition();
			if (this.radio.seekBar != null) {
				this.radio.seekBar.setProgress(position);
			}
			// A position of -1 means none is known, so the text shows "0:00".
			if (position != -1) {
				this.radio.setElapsedTime(TimeFormatter.format(position));
			} else {
				this.radio.setElapsedTime("0:00");
			}
			// Reposts itself only while playing; pausing or stopping ends the loop.
			if (this.radio.audioService.isPlaying() && this.radio.timeCurrentView != null) {
				this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
			}
		}
	}
}
