package com.mivorio.dev315366.app311032;

/**
 * Updates the position display and reschedules itself every second while playing.
 */
final class Radio48647ProgressUpdateRunnable implements Runnable {

    final Radio48647 radio;

    Radio48647ProgressUpdateRunnable(Radio48647 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a bound service nothing is updated and the loop is not posted again.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio48647.formatTime(position));
                } else {
                    // The -1 is passed to the seek bar unchanged.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // The loop stops when playback stops; something else must post it again.
                if (radio.audioService.isPlaying()) {
                    // With one run per second, the display can trail the real position by up to a
                    // second.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, the time view is used to post the next run instead.
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(Radio48647.formatTime(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
