/*
 * When the attached dialog is cancelled, clears the Radio48629 screen's showingTrackInfo flag, so
 * the info no longer counts as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogCancelListener2 implements DialogInterface.OnCancelListener {
  final Radio48629 radio;

  RadioDialogCancelListener2(Radio48629 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.radio.showingTrackInfo = false;
  }
}
