/*
 * Toggles the current-time view between visible and invisible on each run, flipping
 * radio.blinkVisible so consecutive runs alternate; it does nothing while that view is null.
 */
package com.mivorio.dev315366.app311032;

final class BlinkRunnable8 implements Runnable {

   final Radio48639 radio;

   BlinkRunnable8(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      boolean nextFlag = false;
      if(this.radio.mCurrentTimeView != null) {
         if(this.radio.blinkVisible) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden label keeps its layout
            // space and nearby views do not shift.
            this.radio.mCurrentTimeView.setVisibility(0);
         } else {
            this.radio.mCurrentTimeView.setVisibility(4);
         }

         if(!this.radio.blinkVisible) {
            nextFlag = true;
         }

         this.radio.blinkVisible = nextFlag;
      }
   }
}
