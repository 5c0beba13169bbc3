/*
 * Makes the elapsed-time view of Radio48622 blink: each run applies the state held in the shared
 * blinkVisible flag, then flips the flag so the next run applies the opposite state.
 */
package com.mivorio.dev315366.app311032;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

	final Radio48622 radio;

	BlinkRunnable6(Radio48622 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
      if(radio.elapsedTimeView != null) {
         if(radio.blinkVisible) {
            radio.elapsedTimeView.setVisibility(View.VISIBLE);
         }
         else {
            radio.elapsedTimeView.setVisibility(View.INVISIBLE);
         }
         // The flag only flips when the view exists, so a null view leaves the blink phase as it
         // was.
         radio.blinkVisible = !radio.blinkVisible;
      }
	}

}
