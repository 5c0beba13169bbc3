package com.mivorio.dev315366.app311032;

/**
 * Updates the position display and reschedules itself every second while playing.
 */
final class UpdateProgressRunnable implements Runnable {
    final Radio48613 radio;

    UpdateProgressRunnable(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            // A position of -1 is shown as "0:00".
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                // The raw position goes to the bar even when it is -1. Only the label maps -1 to
                // "0:00".
                radio.seekBar.setProgress(position);
            }
            if (position != -1) {
                Radio48613.updateTimeText(radio, Radio48613.formatTime(position));
            } else {
                Radio48613.updateTimeText(radio, "0:00");
            }
            // The loop stops when playback stops; something else must post it again.
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    // Reposts on whichever view exists, so currentTimeView must be non-null when
                    // there is no seek bar.
                    radio.seekBar.postDelayed(radio.updateProgressTask, 1000L);
                } else {
                    radio.currentTimeView.postDelayed(radio.updateProgressTask, 1000L);
                }
            }
        }
    }
}
