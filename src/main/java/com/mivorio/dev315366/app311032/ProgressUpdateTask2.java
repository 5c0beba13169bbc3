/*
 * Sets the seek bar and time text from the audio service's position, showing 0:00 when the
 * position is -1. While playback continues it posts radio.positionUpdater again one second later,
 * so the updates stop on their own after playback ends.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateTask2 implements Runnable {
	final Radio48619 radio;

	ProgressUpdateTask2(Radio48619 radio) {
		this.radio = radio;
	}

	public final void run() {
		if(this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int current_position = this.radio.audioService.getPosition();
				if (current_position != -1) {
					this.radio.seekBar.setProgress(current_position);
					this.radio.setTimeText(TimeFormatter.format(current_position));
				} else {
					// The seek bar still receives -1 here, while the text shows 0:00.
					this.radio.seekBar.setProgress(current_position);
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
				}
			} else {
				int current_position = this.radio.audioService.getPosition();
				if (current_position != -1) {
					this.radio.setTimeText(TimeFormatter.format(current_position));
				} else {
					this.radio.setTimeText("0:00");
				}

				// Without a seek bar, the time view carries the delayed post instead.
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
				}
			}
		}
	}
}
