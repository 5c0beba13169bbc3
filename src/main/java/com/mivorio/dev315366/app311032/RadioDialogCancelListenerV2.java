/*
 * When the attached dialog is cancelled, clears the Radio48630 screen's showingTrackInfo flag, so
 * the info is no longer counted as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogCancelListenerV2 implements DialogInterface.OnCancelListener {
  final Radio48630 radio;

  RadioDialogCancelListenerV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.radio.showingTrackInfo = false;
  }
}
