/*
 * Updates Radio48642's playback position display once a second while the service plays. Each run
 * reads the position and shows it on the seek bar, when there is one, and as text. It posts
 * radio.timeTicker again on a view only while isPlaying holds, so the chain stops once playback
 * stops.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable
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
                    Radio48642.setCurrentTime(radio, Radio48642.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio48642.setCurrentTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeTicker, 1000L);
            } else
            {
                // Without a seek bar the timers are updated first, and the next post goes on
                // currentTimeView.
                Radio48642.updateTimers();
                int j = radio.audioService.getPosition();
                if(j != -1)
                    Radio48642.setCurrentTime(radio, Radio48642.formatTime(j));
                else
                    Radio48642.setCurrentTime(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeTicker, 1000L);
            }
    }

    final Radio48642 radio;

    ProgressUpdateRunnable(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
