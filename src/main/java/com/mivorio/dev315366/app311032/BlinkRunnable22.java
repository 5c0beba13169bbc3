/*
 * Makes the current-time view of Radio48623 blink: each run applies the state held in the shared
 * blinkVisible flag, then flips the flag so the next run applies the opposite state.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnable22 implements Runnable {

   final Radio48623 radio;

   BlinkRunnable22(Radio48623 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      if(radio.timeCurrentView != null) {
         if(radio.blinkVisible) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         }
         else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         // The flag only flips when the view exists, so a null view leaves the blink phase as it
         // was.
         radio.blinkVisible = !radio.blinkVisible;
      }
   }

}
