/*
 * Updates the seek bar and the elapsed-time text from the audio service's position. It reposts
 * itself every 1000 ms while the service is playing; once playback stops the loop ends until the
 * runnable is posted again.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable48615 implements Runnable {

    final Radio48615 radio;

    ProgressUpdateRunnable48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void run() {
        if (radio.audioService == null)
            return;
        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A -1 position shows 0:00 as text, while the bar is still given -1.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        } else {
            // Without a seek bar, the time view does the reposting and must be non-null while
            // playing.
            int position = radio.audioService.getPosition();
            if (position != -1)
                radio.setTimeText(TimeFormatter.format(position));
            else
                radio.setTimeText("0:00");
            if (radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        }
    }
}
