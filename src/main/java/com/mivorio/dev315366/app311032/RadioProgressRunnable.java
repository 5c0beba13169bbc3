/*
 * Updates the seek bar and time text from the service position and reposts radio.positionUpdater
 * after 1000 ms only while playing, so updates stop when playback does. With no service it returns
 * without reposting.
 */
package com.mivorio.dev315366.app311032;

final class RadioProgressRunnable
    implements Runnable
{

    RadioProgressRunnable(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void run()
    {
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int j = radio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, while the time text shows 0:00.
            if(j != -1)
            {
                radio.seekBar.setProgress(j);
                Radio48609.setCurrentTime(radio, TimeFormatter.format(j));
            } else
            {
                radio.seekBar.setProgress(j);
                Radio48609.setCurrentTime(radio, "0:00");
            }
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            return;
        }
        // Without a seek bar only the time text is updated, after a service state refresh.
        Radio48609.refreshServiceState();
        int i = radio.audioService.getPosition();
        if(i != -1)
            Radio48609.setCurrentTime(radio, TimeFormatter.format(i));
        else
            Radio48609.setCurrentTime(radio, "0:00");
        if(radio.audioService.isPlaying())
            radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
    }

    final Radio48609 radio;
}
