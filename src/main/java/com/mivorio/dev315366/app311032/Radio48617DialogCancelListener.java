package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Back or outside-tap on the track-info dialog marks it as no longer shown.
 */
final class Radio48617DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio48617 radio;

  Radio48617DialogCancelListener(Radio48617 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Back and outside taps never reach the button listener, so the flag has to be cleared here as
    // well.
    this.radio.showingTrackInfo = false;
  }
}
