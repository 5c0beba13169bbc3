/*
 * Updates the elapsed-time text, and the seek bar when there is one, from the playback position.
 * While the service is playing, it posts the screen's progressUpdater again after 1000 ms, so the
 * updates stop once playback stops. Nothing happens while no playback service is set.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable5 implements Runnable
{
    ProgressUpdateRunnable5(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        if (this.radio.audioService != null)
        {
            if (this.radio.seekBar == null)
            {
                Radio48606.syncPlaybackState();
                final int pos = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (pos != -1)
                {
                    Radio48606.updateElapsedView(this.radio, TimeFormatter.format(pos));
                }
                else
                {
                    Radio48606.updateElapsedView(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying())
                {
                    // Without a seek bar, the time view does the repeat posting, so that view must
                    // not be null here.
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
            else
            {
                // With a seek bar, its progress is set from the same position before the text is
                // updated.
                final int pos = this.radio.audioService.getPosition();
                if (pos != -1)
                {
                    this.radio.seekBar.setProgress(pos);
                    Radio48606.updateElapsedView(this.radio, TimeFormatter.format(pos));
                }
                else
                {
                    this.radio.seekBar.setProgress(pos);
                    Radio48606.updateElapsedView(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying())
                {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }

    final Radio48606 radio;
}
