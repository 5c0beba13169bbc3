package com.mivorio.dev315366.app311032;

/**
 * Updates the time display and reposts itself every 1000 ms only while playing. Pausing stops the
 * loop until it is posted again.
 */
final class Radio48653ProgressRunnable implements Runnable {

	final Radio48653 radio;

	Radio48653ProgressRunnable(Radio48653 radio48653) {
		radio = radio48653;
	}

	@Override
	public final void run() {
		// Returning without reposting ends the loop until the runnable is posted again.
		if (radio.audioService == null)
			return;
		int position = radio.audioService.getPosition();
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(position);
		}
		// A position of -1 means unknown and is shown as "0:00".
		if (position != -1)
			radio.setTimeText(TimeFormatter.format(position));
		else
			radio.setTimeText("0:00");
		// This reposts the progressRunnable field, so the loop continues with whatever instance
		// that field holds.
		if (radio.audioService.isPlaying() && radio.timeCurrentView != null)
			radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
	}
}
