package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and time label from the playback position and runs again each second while
 * playing.
 */
final class Radio48652PositionUpdateRunnable implements Runnable {
    final Radio48652 radio;

    Radio48652PositionUpdateRunnable(Radio48652 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without the audio service nothing is updated or reposted, so the loop ends until
        // something posts it again.
        if (radio.audioService != null) {
            int pos = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(pos);
            }
            // A position of -1 means unknown; the label then shows "0:00".
            if (pos != -1) {
                radio.setCurrentTime(TimeFormatter.format(pos));
            } else {
                radio.setCurrentTime("0:00");
            }
            // The update stops rescheduling once playback stops.
            if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
                // This posts radio.positionUpdater, not this, so the next tick runs whatever
                // instance that field holds.
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
