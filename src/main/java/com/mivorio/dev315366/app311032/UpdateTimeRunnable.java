package com.mivorio.dev315366.app311032;

/**
 * Shows the playback position and reposts itself every 1000 ms while the service plays.
 */
final class UpdateTimeRunnable implements Runnable {
    final Radio48618 radio;

    UpdateTimeRunnable(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void run() {
        // With no service there is no update and no repost, so the loop ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int pos = radio.audioService.getPosition();
                // A position of -1 means unknown; the label then shows "0:00".
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    // -1 still reaches setProgress; only the label is replaced.
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");
                }
                // The loop stops when playback stops, and something else must post it again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            } else {
                final int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, timeView carries the repost and must be non-null while
                    // playing.
                    radio.timeView.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            }
        }
    }
}
