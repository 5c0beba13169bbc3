/*
 * Refreshes the elapsed time readout, and the seek bar when one exists, from the service position,
 * then reposts itself after 1000 ms while the service is playing. Once playback stops, the chain
 * ends until progressTick is posted again.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable8
	implements Runnable
{
	final Radio48636 radio;
	
	ProgressUpdateRunnable8(Radio48636 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void run()
	{
		if (radio.audioService != null)
		{
			int elapsed;
			
			if (radio.seekBar != null)
			{
				// Current playback position, -1 when unknown
				elapsed = radio.audioService.getPosition();
				
				// For -1 the readout is set to "0:00" rather than passed to TimeFormatter.
				if (elapsed != -1)
				{
					radio.seekBar.setProgress(elapsed);
					
					String elapsedTime = TimeFormatter.format(elapsed);
					radio.setElapsedTime(elapsedTime);
				}
				else
				{
					radio.seekBar.setProgress(elapsed);
					radio.setElapsedTime("0:00");
				}
				
				boolean playing = radio.audioService.isPlaying();
				if (playing)
				{
					radio.seekBar.postDelayed(radio.progressTick, 1000);
				}
			}
			else
			{
				elapsed = radio.audioService.getPosition();
				if (elapsed != -1)
				{
					String elapsedTime = TimeFormatter.format(elapsed);
					radio.setElapsedTime(elapsedTime);				
				}
				else
				{
					radio.setElapsedTime("0:00");
				}
				
				boolean playing = radio.audioService.isPlaying();
				if (playing)
				{
					// Posting through the time view keeps the tick on the UI thread when there is
					// no seek bar.
					radio.timeCurrentView.postDelayed(radio.progressTick, 1000);
				}
			}
		}
	}
}
