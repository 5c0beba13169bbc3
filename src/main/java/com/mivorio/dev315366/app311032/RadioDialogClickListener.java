/*
 * Any click on the dialog it is attached to clears showingTrackInfo on Radio48616, whatever the
 * button index.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogClickListener
  implements DialogInterface.OnClickListener
{
  final Radio48616 radio;

  RadioDialogClickListener(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
