/*
 * Updates Radio48627's seek bar and time text from the playback service's position, and reposts
 * progressRunnable after one second while playback continues. A position of -1 shows 0:00. Without
 * a seek bar, only the text is updated and the current-time view is used for posting. Nothing
 * happens while no service is bound.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateTask3 implements Runnable {
	
	final Radio48627 radio;
	
	ProgressUpdateTask3(Radio48627 radio) {
		super();
		
		this.radio = radio;
	}
	
	public void run() {
		if(this.radio.audioService == null) {
			return;
		}
		if (this.radio.seekBar != null) {
			final int postion = this.radio.audioService.getPosition();
			if (postion != -1) {
				this.radio.seekBar.setProgress(postion);
				this.radio.setTimeText(Radio48627.formatTime(postion));
			}
			else {
				this.radio.seekBar.setProgress(postion);
				this.radio.setTimeText("0:00");
			}

			if (this.radio.audioService.isPlaying()) {
				//poll again in a second while playing
				this.radio.seekBar.postDelayed(this.radio.progressRunnable, (long)1000);
			}
		}
		else {
			//update times

			final int postion = this.radio.audioService.getPosition();
			if (postion != -1) {
				this.radio.setTimeText(Radio48627.formatTime(postion));
			}
			else {
				this.radio.setTimeText("0:00");
			}

			if (this.radio.audioService.isPlaying()) {
				//poll again in a second while playing
				this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, (long)1000);
			}
		}
	}
	
}
