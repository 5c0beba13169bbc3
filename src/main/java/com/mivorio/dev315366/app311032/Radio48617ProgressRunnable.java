/*
 * Updates the position display once, and while the service reports playing, posts the screen's
 * timeUpdateRunnable again one second later. With no service it returns at once. With a seek bar,
 * both the bar and the time text are set. Without one, only the text is set and the repost goes
 * through timeCurrentView.
 */
package com.mivorio.dev315366.app311032;

final class Radio48617ProgressRunnable
  implements Runnable
{
  final Radio48617 radio;

  Radio48617ProgressRunnable(Radio48617 paramRadio48617)
  {
    this.radio = paramRadio48617;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null)
    {
      int k = this.radio.audioService.getPosition();
      // A position of -1 means none is known; the bar still receives -1 and the text shows 0:00.
      if (k != -1)
      {
        this.radio.seekBar.setProgress(k);
        this.radio.setCurrentTime(TimeFormatter.format(k));
      }
      else
      {
        this.radio.seekBar.setProgress(k);
        this.radio.setCurrentTime("0:00");
      }
      // keep updating once per second while playback runs
      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.timeUpdateRunnable, 1000L);
    }
    else
    {
      // In this branch timeCurrentView must be non-null, because the repost below is posted on it.
      int i = this.radio.audioService.getPosition();
      if (i != -1)
        this.radio.setCurrentTime(TimeFormatter.format(i));
      else
        this.radio.setCurrentTime("0:00");
      // When playback stops, nothing is posted, so the update chain ends until something restarts
      // it.
      if (this.radio.audioService.isPlaying())
        this.radio.timeCurrentView.postDelayed(this.radio.timeUpdateRunnable, 1000L);
    }
  }
}
