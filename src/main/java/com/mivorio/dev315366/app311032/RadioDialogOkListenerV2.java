/*
 * On any click this listener receives, clears the Radio48630 screen's showingTrackInfo flag; which
 * button was pressed is ignored.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogOkListenerV2 implements DialogInterface.OnClickListener {
  final Radio48630 radio;

  RadioDialogOkListenerV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.radio.showingTrackInfo = false;
  }
}
