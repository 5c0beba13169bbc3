package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Any button on the track-info dialog marks it as no longer shown.
 */
final class Radio48617DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Radio48617 radio;

  Radio48617DialogClickListener(Radio48617 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The button index is ignored, so every button ends the track-info display the same way.
    this.radio.showingTrackInfo = false;
  }
}
