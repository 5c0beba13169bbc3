package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and time label, and posts itself again every second while playing.
 */
final class Radio48640ProgressUpdateTask implements Runnable {
	final Radio48640 radio;

	Radio48640ProgressUpdateTask(Radio48640 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		final int position;

		// With no service bound, the task neither updates the views nor posts itself again, so the
		// one-second chain ends here.
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// The position is read before isPlaying, so the last tick after playback stops
				// still shows the final position.
				position = radio.audioService.getPosition();
				// A position of -1 means unknown; the label then shows 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					// The bar still receives -1 here.
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					// Rescheduling stops once playback stops, so a new start has to post this task
					// again.
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				// Without a seek bar, the time view carries the timer.
				position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
