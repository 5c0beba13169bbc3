package com.mivorio.dev315366.app311032;

/**
 * Blinks the current-time view: each run shows or hides it, then flips the flag.
 */
final class RadioBlinkRunnable3
  implements Runnable
{
  final Radio48616 radio;

  RadioBlinkRunnable3(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      // 0 is View.VISIBLE. 4 is View.INVISIBLE, which keeps the layout space.
      if (this.radio.blinkVisible)
        this.radio.currentTimeView.setVisibility(0);
      else
        this.radio.currentTimeView.setVisibility(4);
      Radio48616 localRadio = this.radio;
      localRadio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
