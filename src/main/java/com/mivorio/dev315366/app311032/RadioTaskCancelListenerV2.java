/*
 * On cancel, interrupts and drops trackInfoTask, clears trackInfoItem and closes dialog 3; if no
 * task is set, nothing happens at all.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioTaskCancelListenerV2 implements DialogInterface.OnCancelListener {
  final Radio48630 radio;

  RadioTaskCancelListenerV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.radio.trackInfoTask != null) {
      this.radio.trackInfoTask.cancel(true);
      this.radio.trackInfoTask = null;
      this.radio.trackInfoItem = null;
      this.radio.removeDialog(3);
    }
  }
}
