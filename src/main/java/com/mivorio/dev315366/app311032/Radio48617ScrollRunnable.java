package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track-info view. It is posted so that it runs after
 * layout.
 */
final class Radio48617ScrollRunnable
  implements Runnable
{
  final Radio48617 radio;
  final ScrollView scrollView;

  Radio48617ScrollRunnable(Radio48617 paramRadio, ScrollView paramScrollView)
  {
    this.radio = paramRadio;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    // Only the vertical offset is restored and x is always 0. trackInfoScrollY is read when the
    // runnable runs, not when it is posted.
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
