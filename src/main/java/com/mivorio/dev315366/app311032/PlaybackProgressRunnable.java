/*
 * Updates the seek bar and the time text from the audio service position. While playback
 * continues, it posts radio.progressRunnable again one second later, which keeps a once-per-second
 * update running until playback stops. Without a seek bar only the text is updated, and the repost
 * goes through timeCurrentView. A null service ends the cycle.
 */
package com.mivorio.dev315366.app311032;

final class PlaybackProgressRunnable implements Runnable {
    final Radio48621 radio;

    PlaybackProgressRunnable(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means none is known; the progress is still set to -1 and the
                // text shows 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Reschedule once a second while playback continues.
                if (radio.audioService.isPlaying()) {
                    // The runnable is posted to the seek bar's handler, so each update runs on the
                    // UI thread.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // This branch runs when there is no seek bar and mirrors the one above, but
                // updates only the text.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                // No repost once playback has stopped, so the next update needs a new post from
                // elsewhere.
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
