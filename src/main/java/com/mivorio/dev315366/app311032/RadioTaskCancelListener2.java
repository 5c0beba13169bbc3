/*
 * On cancel, interrupts and drops the running info task, forgets the pending item and closes
 * dialog 3; with no task set it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioTaskCancelListener2 implements DialogInterface.OnCancelListener {
  final Radio48629 radio;

  RadioTaskCancelListener2(Radio48629 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.radio.infoTask != null) {
      this.radio.infoTask.cancel(true);
      this.radio.infoTask = null;
      this.radio.pendingTrackItem = null;
      this.radio.removeDialog(3);
    }
  }
}
