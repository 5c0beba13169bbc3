/*
 * Refreshes Radio48634's position display from the audio service and does nothing while that
 * service is null. While the service reports playing, it posts radio.progressTicker again after
 * 1000 ms, giving one update per second until playback stops.
 */
package com.mivorio.dev315366.app311032;

final class ProgressTicker implements Runnable {
	final Radio48634 radio;

	ProgressTicker(Radio48634 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int progress = this.radio.audioService.getPosition();
				// A position of -1 shows "0:00"; the seek bar is still set to -1.
				if (progress != -1) {
					this.radio.seekBar.setProgress(progress);
					this.radio.setTimeText(TimeFormatter.format(progress));
				} else {
					this.radio.seekBar.setProgress(progress);
					this.radio.setTimeText("0:00");
				}
				// Once isPlaying is false, no further tick is posted, so the loop ends until
				// something posts the runnable again.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.progressTicker, 1000);
				}
			} else {
				// With no seek bar, only the time label is updated and the next tick is posted on
				// timeCurrent instead.
				int position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.setTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrent.postDelayed(this.radio.progressTicker, 1000);
				}
			}
		}
	}
}
