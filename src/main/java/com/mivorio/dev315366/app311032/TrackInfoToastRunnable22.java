/*
 * Removes dialog 3 on Radio48623 and shows a long toast, using the activity as context, saying the
 * track info could not be fetched.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class TrackInfoToastRunnable22 implements Runnable {

   final Radio48623 radio;

   TrackInfoToastRunnable22(Radio48623 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

}
