/*
 * Polls the playback service of Radio48622 for the position, formats it with TimeFormatter as the
 * elapsed-time text, and sets it on the seek bar when there is one. While the service reports
 * playing, the runnable reposts radio.positionUpdater one second later, so polling stops by itself
 * when playback stops and never starts without a service.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable6 implements Runnable {

	final Radio48622 radio;

	ProgressUpdateRunnable6(Radio48622 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
      if(radio.audioService != null) {
         if(radio.seekBar == null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means none is known, and the text falls back to 0:00.
            if(position != -1) {
               String text = TimeFormatter.format(position);
               radio.setElapsedTime(text);
            }
            else {
               String text = "0:00";
               radio.setElapsedTime(text);
            }
            
            //Continue polling for time remaining as long as the media is still playing
            if(radio.audioService.isPlaying()) {
               // Requires elapsedTimeView to be non-null whenever there is no seek bar. Posting
               // through the view keeps the update on the UI thread.
               radio.elapsedTimeView.postDelayed(radio.positionUpdater, 1000);
            }
         }
         else {
            int position = radio.audioService.getPosition();
            if(position != -1) {
               radio.seekBar.setProgress(position);
               String remaining = TimeFormatter.format(position);
               radio.setElapsedTime(remaining);
            }
            else {
               // The seek bar still receives -1 here, while the text shows 0:00.
               radio.seekBar.setProgress(position);
               radio.setElapsedTime("0:00");
            }
            
            //Continue polling for time remaining as long as the media is still playing
            if(radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
         }
      }
	}

}
