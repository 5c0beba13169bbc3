/*
 * Scrolls the given ScrollView to the saved vertical offset radio.mTrackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.mivorio.dev315366.app311032;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {

   final Radio48639 radio;
   final ScrollView scrollView;

   ScrollToPositionTask3(Radio48639 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.mTrackInfoScrollY);
   }
}
