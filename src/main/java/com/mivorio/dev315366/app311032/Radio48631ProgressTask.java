/*
 * Updates Radio48631's progress bar and time text, reposting positionUpdater after 1000 ms while
 * the service plays.
 */
package com.mivorio.dev315366.app311032;

final class Radio48631ProgressTask implements Runnable {

	final Radio48631 radio;

	Radio48631ProgressTask(Radio48631 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		
		if(radio.audioService != null) {
			
			if(radio.progressBar != null) {
				int position = radio.audioService.getPosition();
				
				// A position of -1 means none; the bar still gets -1 and the text reads 0:00.
				if(position != -1) {
					radio.progressBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.progressBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
				
				// Posting only while playing ends the cycle once playback pauses or stops.
				if(radio.audioService.isPlaying())
					radio.progressBar.postDelayed(radio.positionUpdater, 1000);
			} else {
				// currentTimeView must exist here, as it posts the repeat.
				int position = radio.audioService.getPosition();
				
				if(position != -1)
					radio.setCurrentTimeText(TimeFormatter.format(position));
				else
					radio.setCurrentTimeText("0:00");
				
				if(radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
			}
			
		}
		
	}

};
