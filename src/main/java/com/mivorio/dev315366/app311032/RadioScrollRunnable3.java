/*
 * Scrolls the given ScrollView to the vertical offset stored in the radio screen's
 * trackInfoScrollY, keeping the horizontal offset at 0.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class RadioScrollRunnable3 implements Runnable {
  final Radio48629 radio;
  final ScrollView scrollView;

  RadioScrollRunnable3(Radio48629 radio, ScrollView view) {
    this.radio = radio;
    this.scrollView = view;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
