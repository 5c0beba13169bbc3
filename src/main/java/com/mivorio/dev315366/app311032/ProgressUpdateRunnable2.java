/*
 * Updates Radio48643's playback position display once a second while the service plays. Each run
 * reads the position, sets the seek bar when there is one, and writes the time text through
 * setTimeText. It posts radio.timeUpdater again on a view only while isPlaying holds, so the chain
 * stops once playback stops.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable2
    implements Runnable
{

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 means none is known: the bar still gets -1 and the text shows
                // 0:00.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else
            {
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setTimeText(TimeFormatter.format(j));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
            }
    }

    final Radio48643 radio;

    ProgressUpdateRunnable2(Radio48643 radio48643)
    {
        radio = radio48643;
    }
}
