/*
 * On each run, shows the current-time view (0, VISIBLE) or hides it while keeping its space (4,
 * INVISIBLE), then flips blinkVisible. A null view does nothing, and nothing is rescheduled here.
 */
package com.mivorio.dev315366.app311032;

final class Radio48617BlinkRunnable
  implements Runnable
{
  final Radio48617 radio;

  Radio48617BlinkRunnable(Radio48617 paramRadio48617)
  {
    this.radio = paramRadio48617;
  }

  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
      Radio48617 localRadio48617 = this.radio;
      localRadio48617.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
