/*
 * Updates Radio48632's seek bar and time text, reposting progressUpdater after 1000 ms while the
 * service plays.
 */
package com.mivorio.dev315366.app311032;

final class Radio48632ProgressTask implements Runnable {

	final Radio48632 radio;

	Radio48632ProgressTask(Radio48632 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		
		if(radio.audioService != null) {
			
			if(radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				
				// A position of -1 means none; the bar still gets -1 and the text reads 0:00.
				if(position != -1) {
					radio.seekBar.setProgress(position);
					Radio48632.updateTimeText(radio, Radio48632.formatTime(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio48632.updateTimeText(radio, "0:00");
				}
				
				// Posting only while playing ends the cycle once playback pauses or stops.
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			} else {
				// timeText must exist here, as it posts the repeat.
				int position = radio.audioService.getPosition();
				
				if(position != -1)
					Radio48632.updateTimeText(radio, Radio48632.formatTime(position));
				else
					Radio48632.updateTimeText(radio, "0:00");
				
				if(radio.audioService.isPlaying())
					radio.timeText.postDelayed(radio.progressUpdater, 1000);
			}
			
		}
		
	}

};
