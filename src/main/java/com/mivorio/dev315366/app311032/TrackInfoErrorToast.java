/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; the pending task
 * and info fields are not changed.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

   final Radio48639 radio;

   TrackInfoErrorToast(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
   }
}
