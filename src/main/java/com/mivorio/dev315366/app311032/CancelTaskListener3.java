/*
 * Cancelling the dialog while a track-info lookup is pending cancels that task with interruption,
 * clears the task and pending item, and removes dialog 3; with no pending task nothing happens.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

   final Radio48639 radio;

   CancelTaskListener3(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.mInfoTask != null) {
         this.radio.mInfoTask.cancel(true);
         this.radio.mInfoTask = null;
         this.radio.mPendingItem = null;
         this.radio.removeDialog(3);
      }
   }
}
