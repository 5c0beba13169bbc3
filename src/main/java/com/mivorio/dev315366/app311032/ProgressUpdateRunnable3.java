/*
 * Updates the Radio48648 elapsed-time text, and its seek bar when present, from the audio service
 * position. While the service is playing it posts radio.progressRunnable again after 1000 ms, so
 * the refresh loop ends once playback stops. Without an audio service it does nothing.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable3 implements Runnable {
	final Radio48648 radio;

	ProgressUpdateRunnable3(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			int position;
			if (this.radio.seekBar != null) {
				position = this.radio.audioService.getPosition();
				// A position of -1 is shown as 0:00; any other value goes through TimeFormatter.
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(TimeFormatter.format(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
				}
			} else {
				position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.setTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
