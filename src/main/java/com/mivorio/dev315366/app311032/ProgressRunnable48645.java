package com.mivorio.dev315366.app311032;

/**
 * Updates the shown position and reposts itself every 1000 ms while the service is playing.
 */
final class ProgressRunnable48645 implements Runnable {
    final Radio48645 radio;

    ProgressRunnable48645(Radio48645 radio) {
        this.radio = radio;
    }
    @Override
    public final void run() {
        // Without a bound service nothing updates and no repost is made, which ends the loop.
        if (this.radio.audioService != null) {
            int currentTime;
            if (this.radio.seekBar != null) {
                // The position is read fresh on each run, so a seek shows on the next tick.
                currentTime = this.radio.audioService.getPosition();
                // A position of -1 means unknown: the bar still receives -1 and the text shows
                // 0:00.
                if (currentTime != -1) {
                    this.radio.seekBar.setProgress(currentTime);
                    Radio48645.updateTimeText(this.radio, TimeFormatter.format(currentTime));
                } else {
                    this.radio.seekBar.setProgress(currentTime);
                    Radio48645.updateTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Stops rescheduling once playback stops, so the loop ends without outside
                    // removal.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text is updated, and the repost uses currentTimeView,
                // which must be non-null here.
                Radio48645.refreshStatus();
                // refreshStatus runs only on this path, before the position is read.
                currentTime = this.radio.audioService.getPosition();
                if (currentTime != -1) {
                    Radio48645.updateTimeText(this.radio, TimeFormatter.format(currentTime));
                } else {
                    Radio48645.updateTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Both paths post through a view, so the next run happens on the UI thread.
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }

}
