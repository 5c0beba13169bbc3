/*
 * Updates the seek bar and elapsed-time label from the audio service's position. While the service
 * is playing, it posts radio.progressRunnable again one second later, so the updates stop by
 * themselves once playback stops or pauses.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdater6 implements Runnable {

   final Radio48639 radio;

   ProgressUpdater6(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.mAudioService != null) {
         if(this.radio.mSeekBar != null) {
            int position = this.radio.mAudioService.getPosition();
            // getPosition() returning -1 means no position is available, and the label then shows
            // 0:00.
            if(position != -1) {
               this.radio.mSeekBar.setProgress(position);
               this.radio.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.radio.mSeekBar.setProgress(position);
               this.radio.setCurrentTime("0:00");
            }

            if(this.radio.mAudioService.isPlaying()) {
               // This reposts the shared progressRunnable, not this instance, so whatever the
               // activity holds there gets the next tick.
               this.radio.mSeekBar.postDelayed(this.radio.progressRunnable, 1000L);
            }
         } else {
            int position = this.radio.mAudioService.getPosition();
            if(position != -1) {
               this.radio.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.radio.setCurrentTime("0:00");
            }

            if(this.radio.mAudioService.isPlaying()) {
               this.radio.mCurrentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
            }
         }
      }
   }
}
