/*
 * Clears radio.mShowingTrackInfo when the dialog it is attached to is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {

   final Radio48639 radio;

   DialogCancelListener5(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.mShowingTrackInfo = false;
   }
}
