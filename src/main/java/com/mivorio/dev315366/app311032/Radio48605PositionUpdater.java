package com.mivorio.dev315366.app311032;

/**
 * Updates the seek bar and the elapsed time, and reschedules itself every second while playing.
 */
final class Radio48605PositionUpdater implements Runnable
{
    Radio48605PositionUpdater(final Radio48605 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        // No bound service means no update and no repost.
        if (this.radio.audioService != null)
        {
            final int pos = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null)
            {
                // The bar takes the raw position, -1 included; only the text replaces it.
                this.radio.seekBar.setProgress(pos);
            }
            // A position of -1 means unknown and is shown as "0:00".
            if (pos != -1)
            {
                this.radio.setCurrentTime(TimeFormatter.format(pos));
            }
            else
            {
                this.radio.setCurrentTime("0:00");
            }
            // Rescheduling stops once playback stops, which ends the update loop.
            if (this.radio.audioService.isPlaying() && this.radio.currentTimeView != null)
            {
                // The repost needs currentTimeView; without it the loop stops after this run.
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio48605 radio;
}
