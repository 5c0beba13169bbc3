package com.mivorio.dev315366.app311032;

/**
 * Updates the time display and reposts itself every 1000 ms only while playing. Pausing stops the
 * loop until it is posted again.
 */
final class Radio48654ProgressUpdater implements Runnable {

	final Radio48654 radio;

	Radio48654ProgressUpdater(Radio48654 radio48654) {
		radio = radio48654;
	}

	@Override
	public final void run() {
		// With no service nothing is updated and no repost happens, so the loop ends here.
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
		// The time view is also the handler the task is posted to, so without it the loop stops.
		if (radio.audioService.isPlaying() && radio.timeCurrent != null)
			radio.timeCurrent.postDelayed(radio.progressTask, 1000L);
	}
}
