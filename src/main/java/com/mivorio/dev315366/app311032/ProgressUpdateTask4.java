/*
 * Sets the elapsed time, and the seek bar when there is one, from the audio service's position.
 * While the service is playing it reposts radio.timeUpdater after 1000 ms, so updates repeat once
 * a second during playback and stop when it ends.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateTask4 implements Runnable
{
	final Radio48628 radio;

	ProgressUpdateTask4(Radio48628 context)
	{
		radio = context;
	}

	@Override
	public void run()
	{
		if(radio.audioService != null)
		{
			if(radio.seekBar != null)
			{
				int current = radio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the text shows 0:00.
				if(current != -1)
				{
					radio.seekBar.setProgress(current);
					radio.setElapsedTime(Radio48628.formatTime(current));
				}
				else
				{
					radio.seekBar.setProgress(current);
					radio.setElapsedTime("0:00");
				}

				// The task is rescheduled only while playing, so a pause or stop ends the loop
				// until something posts it again.
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
			}
			else
			{
				Radio48628.timeDisplayEnabled();
				int current = radio.audioService.getPosition();
				if(current != -1)
					radio.setElapsedTime(Radio48628.formatTime(current));
				else
					radio.setElapsedTime("0:00");

				if(radio.audioService.isPlaying())
					radio.timeCurrent.postDelayed(radio.timeUpdater, 1000);
			}

		}
	}
}
