/*
 * Updates the position display once, and while the service reports playing, posts the screen's
 * progressUpdater again one second later. With no service it returns at once. With a seek bar,
 * both the bar and the time text are set; without one, only the text, and the repost goes through
 * currentTimeView.
 */
package com.mivorio.dev315366.app311032;

final class RadioProgressRunnable2
  implements Runnable
{
  final Radio48616 radio;

  RadioProgressRunnable2(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null)
    {
      int j = this.radio.audioService.getPosition();
      // A position of -1 means none is known; the bar still receives -1 and the text shows 0:00.
      if (j != -1)
      {
        this.radio.seekBar.setProgress(j);
        Radio48616.showCurrentTime(this.radio, Radio48616.formatTime(j));
      }
      else
      {
        this.radio.seekBar.setProgress(j);
        Radio48616.showCurrentTime(this.radio, "0:00");
      }
      // keep updating once per second while playback runs
      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
    }
    else
    {
      // In this branch currentTimeView must be non-null, because the repost below is posted on it.
      Radio48616 localRadio1 = this.radio;
      Radio48616.isTimeShown();
      int i = this.radio.audioService.getPosition();
      if (i != -1)
        Radio48616.showCurrentTime(this.radio, Radio48616.formatTime(i));
      else
        Radio48616.showCurrentTime(this.radio, "0:00");
      // When playback stops, nothing is posted, so the update chain ends here.
      if (this.radio.audioService.isPlaying())
        this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
    }
  }
}
