/*
 * When the dialog it is attached to is cancelled, this clears showingTrackInfo on Radio48616 and
 * does nothing else.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio48616 radio;

  RadioDialogCancelListener(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
