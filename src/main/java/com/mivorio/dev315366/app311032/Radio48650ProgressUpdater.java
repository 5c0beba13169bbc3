package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and time label from the playback position and runs again each second while
 * playing.
 */
final class Radio48650ProgressUpdater implements Runnable {
    final Radio48650 radio;

    Radio48650ProgressUpdater(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int pos = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                // A -1 position also reaches the seek bar unchanged.
                radio.seekBar.setProgress(pos);
            }
            // A position of -1 means unknown; the label then shows "0:00".
            if (pos != -1) {
                Radio48650.updateTimeText(radio, Radio48650.formatTime(pos));
            } else {
                Radio48650.updateTimeText(radio, "0:00");
            }
            // The update stops rescheduling once playback stops, so paused playback leaves the
            // display frozen.
            if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
                // The time view carries the next post, so without one the update runs only once.
                radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
