/*
 * Refreshes the playback position display once from radio.audioService and does nothing while that
 * service is null. While the service reports playing, it posts radio.positionUpdater again after
 * 1000 ms, so updates repeat each second. With a seek bar, both the bar and the time label change
 * and the seek bar carries the post. Otherwise only the label changes and timeView carries it.
 */
package com.mivorio.dev315366.app311032;

final class AltProgressTicker implements Runnable
{
	final Radio48635 radio;

	AltProgressTicker(Radio48635 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int position = this.radio.audioService.getPosition();
				// A position of -1 shows "0:00", but the seek bar is still set to -1.
				if (position != -1)
				{
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(Radio48635.formatTime(position));
				} else
				{
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying())
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
			} else
			{
				int position = this.radio.audioService.getPosition();
				if (position != -1)
					this.radio.setTimeText(Radio48635.formatTime(position));
				else
					this.radio.setTimeText("0:00");
				if (this.radio.audioService.isPlaying())
					this.radio.timeView.postDelayed(this.radio.positionUpdater, 1000);
			}
		}
	}
}
