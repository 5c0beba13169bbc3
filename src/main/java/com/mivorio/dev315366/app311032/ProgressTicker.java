package com.mivorio.dev315366.app311032;

/**
 * Repeating position tick for the radio screen. Each run updates the seek bar or time label and
 * reschedules itself once a second only while audio is playing.
 */
final class ProgressTicker implements Runnable {
	final Radio48634 radio;

	ProgressTicker(Radio48634 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int progress = this.radio.audioService.getCurrentPosition();
				// A position of -1 still goes to the seek bar, but the label shows "0:00" instead
				// of a formatted time.
				if (progress != -1) {
					this.radio.seekBar.setProgress(progress);
					Radio48634.showTime(this.radio, Radio48634.formatTime(progress));
				} else {
					this.radio.seekBar.setProgress(progress);
					Radio48634.showTime(this.radio, "0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
				}
			} else {
				// With no seek bar, only the time label is updated and the next tick is posted on
				// timeView instead.
				Radio48634.refreshState();
				int position = this.radio.audioService.getCurrentPosition();
				if (position != -1) {
					Radio48634.showTime(this.radio, Radio48634.formatTime(position));
				} else {
					Radio48634.showTime(this.radio, "0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeView.postDelayed(this.radio.positionUpdater, 1000);
				}
			}
		}
	}
}
