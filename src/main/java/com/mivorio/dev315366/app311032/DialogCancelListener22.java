/*
 * When the dialog is cancelled, clears the showingTrackInfo flag of Radio48623 so the track info
 * is no longer marked as on screen.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {

   final Radio48623 radio;

   DialogCancelListener22(Radio48623 radio) {
      this.radio = radio;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }

}
