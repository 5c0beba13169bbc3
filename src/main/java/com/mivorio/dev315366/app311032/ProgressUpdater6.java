package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and elapsed time, and reposts itself every second while audio plays.
 */
final class ProgressUpdater6 implements Runnable {

   final Radio48639 radio;

   ProgressUpdater6(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 means unknown; the bar still gets -1 but the text reads "0:00".
            if(position != -1) {
               this.radio.seekBar.setProgress(position);
               Radio48639.displayElapsed(this.radio, Radio48639.formatElapsedTime(position));
            } else {
               this.radio.seekBar.setProgress(position);
               Radio48639.displayElapsed(this.radio, "0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               // Rescheduling stops once playback stops, ending the loop.
               this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
            }
         } else {
            // With no seek bar only the time text is updated, and that view is used to repost.
            Radio48639.ensureAudioService();
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               Radio48639.displayElapsed(this.radio, Radio48639.formatElapsedTime(position));
            } else {
               Radio48639.displayElapsed(this.radio, "0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
            }
         }
      }
   }
}
