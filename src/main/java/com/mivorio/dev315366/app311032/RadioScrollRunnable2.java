/*
 * Scrolls the given ScrollView to horizontal 0 and to the vertical offset trackInfoScrollY. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollRunnable2
  implements Runnable
{
  final Radio48616 radio;
  final ScrollView scrollView;

  RadioScrollRunnable2(Radio48616 paramRadio, ScrollView paramScrollView)
  {
    this.radio = paramRadio;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
