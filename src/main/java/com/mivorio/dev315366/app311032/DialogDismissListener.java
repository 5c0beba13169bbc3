/*
 * Clears radio.mShowingTrackInfo when a dialog button is clicked, the same reset
 * DialogCancelListener5 makes on cancel.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

   final Radio48639 radio;

   DialogDismissListener(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.mShowingTrackInfo = false;
   }
}
