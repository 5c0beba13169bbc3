package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and time display and reposts itself every 1000 ms only while playing.
 */
final class PositionUpdater48614 implements Runnable {

    final Radio48614 radio;

    PositionUpdater48614(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void run() {
        // Without a bound service the runnable returns at once and does not repost itself.
        if (radio.audioService == null)
            return;
        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means unknown and is shown as "0:00".
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime("0:00");
            }
            // The repost goes through the seek bar when there is one.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else {
            // Same position handling as above, without a seek bar to update.
            int position = radio.audioService.getPosition();
            if (position != -1)
                radio.setCurrentTime(TimeFormatter.format(position));
            else
                radio.setCurrentTime("0:00");
            // This path reposts through currentTimeView, which must then be non-null.
            if (radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
    }
}
