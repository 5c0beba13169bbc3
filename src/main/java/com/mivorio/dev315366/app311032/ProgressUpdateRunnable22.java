/*
 * Polls the playback service of Radio48623 for the position, shows it as remaining-time text, and
 * sets it on the seek bar when there is one. While the service reports playing, the runnable
 * reposts radio.positionUpdateTask one second later on the time view or seek bar. So the loop
 * stops by itself once playback stops, and does nothing at all without a service.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable22 implements Runnable {

   final Radio48623 radio;

   ProgressUpdateRunnable22(Radio48623 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      if(radio.audioService != null) {
         if(radio.seekBar == null) {
            radio.getLogTag();
            int position = radio.audioService.getPosition();
            // A position of -1 means none is known, and the text falls back to 0:00.
            if(position != -1) {
               String text = radio.formatRemainingTime(position);
               radio.setElapsedTimeText(text);
            }
            else {
               String text = "0:00";
               radio.setElapsedTimeText(text);
            }
            
            //Continue polling for time remaining as long as the media is still playing
            if(radio.audioService.isPlaying()) {
               // Reposting through the view runs the next update on the UI thread. This requires
               // timeCurrentView to be non-null whenever there is no seek bar.
               radio.timeCurrentView.postDelayed(radio.positionUpdateTask, 1000);
            }
         }
         else {
            int position = radio.audioService.getPosition();
            if(position != -1) {
               radio.seekBar.setProgress(position);
               String remaining = radio.formatRemainingTime(position);
               radio.setElapsedTimeText(remaining);
            }
            else {
               // The seek bar still receives -1 here, while the text shows 0:00.
               radio.seekBar.setProgress(position);
               radio.setElapsedTimeText("0:00");
            }
            
            //Continue polling for time remaining as long as the media is still playing
            if(radio.audioService.isPlaying()) {
               // One-second delay, so the display refreshes about once a second during playback.
               radio.seekBar.postDelayed(radio.positionUpdateTask, 1000);
            }
         }
      }
   }

}
