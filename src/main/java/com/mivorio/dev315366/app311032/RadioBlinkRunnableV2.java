/*
 * Toggles the radio screen's current-time view between shown and hidden on each run, flipping the
 * shared blinkVisible flag so the next run does the opposite.
 */
package com.mivorio.dev315366.app311032;

final class RadioBlinkRunnableV2 implements Runnable {
  final Radio48630 radio;

  RadioBlinkRunnableV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.currentTimeView != null) {
      if (this.radio.blinkVisible)
        this.radio.currentTimeView.setVisibility(0);
      else {
        this.radio.currentTimeView.setVisibility(4);
      }
      this.radio.blinkVisible = (!this.radio.blinkVisible);
    }
  }
}
