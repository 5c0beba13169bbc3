package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and the elapsed time, and posts itself again every second while playing.
 */
final class TimeUpdater implements Runnable {

	final Radio48646 radio;

	TimeUpdater(Radio48646 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no service nothing is shown, and the loop is not reposted.
		if (radio.audioService == null)
			return;
		if (radio.seekBar != null) {
			int position = radio.audioService.getPosition();
			// A position of -1 means unknown and is shown as "0:00", while -1 is still passed to
			// setProgress.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setTimeText("0:00");
			}
			// Reposting stops when playback stops, so something else must post it again to resume.
			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
		} else {
			int position = radio.audioService.getPosition();
			if (position != -1)
				radio.setTimeText(TimeFormatter.format(position));
			else
				radio.setTimeText("0:00");
			if (radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
		}
	}
}
