/*
 * Runnable that shows the audio service's position on Radio48637's seek bar and current time
 * label. It schedules itself again 1000 ms later only while the service is playing, posting
 * through seekBar or, without one, currentTimeView. Nothing happens when no service is bound.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdater5 implements Runnable {
    final Radio48637 radio;
    
    ProgressUpdater5(Radio48637 param) {
        super();
        this.radio = param;
    }
    
    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A -1 position shows 0:00 instead of a formatted time.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // progressUpdater is read from the activity, so the next run is whatever
                    // instance that field holds.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
            else {
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.radio.setCurrentTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
