/*
 * Updates the Radio48629 time text, and its seek bar when present, from the audio service's
 * position. While playback continues it reposts progressRunnable every 1000 ms, using whichever
 * view exists to post.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateTaskB implements Runnable
{
	final Radio48629 radio;

	ProgressUpdateTaskB(Radio48629 context)
	{
		radio = context;
	}

	@Override
	public void run()
	{
		// Without a service nothing is updated and nothing is rescheduled.
		if(radio.audioService != null)
		{
			if(radio.seekBar != null)
			{
				int current = radio.audioService.getPosition();
				// A position of -1 shows as 0:00, but the raw value still goes to the seek bar.
				if(current != -1)
				{
					radio.seekBar.setProgress(current);
					radio.setTimeText(TimeFormatter.format(current));
				}
				else
				{
					radio.seekBar.setProgress(current);
					radio.setTimeText("0:00");
				}

				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressRunnable, 1000);
			}
			else
			{
				int current = radio.audioService.getPosition();
				if(current != -1)
					radio.setTimeText(TimeFormatter.format(current));
				else
					radio.setTimeText("0:00");

				if(radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
			}

		}
	}
}
