/*
 * Scrolls the given ScrollView to the Radio48630 screen's stored trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollRunnableV2 implements Runnable {
  final Radio48630 radio;
  final ScrollView scrollView;

  RadioScrollRunnableV2(Radio48630 radio, ScrollView view) {
    this.radio = radio;
    this.scrollView = view;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
